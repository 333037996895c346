/*
 * Subclasses pick the layout through getLayout and extend initContentViews. onCreateView inflates
 * the layout, then fills it, then applies the design, so view exists before any lookup. The POI is
 * resolved first, then the text views and the two buttons are set up. The fragment is also the
 * listener of its web view and loads in-page link calls into that same view.
 */
package fr.solrivo.smartguide.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.solrivo.lib.webview.SMAWebView;
import fr.solrivo.lib.webview.SMAWebViewListener;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.LongTextActivity;
import fr.solrivo.smartguide.activity.minor.MediaPagerActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.content.RestrictedTourPOI;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;

/**
 * Shows one POI: photo, title, subtitle and short text, with a "read more" button (when it has a
 * long text) and a gallery button (when it has additional images). The POI is the
 * RestrictedTourPOI of the arguments, else the poi_idx of the view controller.
 */
public abstract class POIFragment extends BaseFragment implements SMAWebViewListener {

    protected View view;
    protected POI poi;
    protected ViewControllerDescription viewController;
    protected View btnLongText, btnGallery;
    protected SMAWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayout can be overridden, so a subclass's layout is inflated here. That layout must
        // contain both button ids whenever the POI needs those buttons, because they are used
        // without a null check.
        view = inflater.inflate(getLayout(), container, false);
        initContentViews();
        initDesign(this.getClass().getName());
        return view;
    }

    protected int getLayout() {
        return R.layout.fragment_poi;
    }

    @Override
    protected void initContentViews() {
        Bundle b = getArguments();
        if (b != null) {
            // A RestrictedTourPOI in the arguments wins over the view controller's poi_idx.
            poi = (POI) b.getSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI);
            viewController = (ViewControllerDescription) b.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }
        // This fallback runs when the arguments hold no POI. poi_idx must then be set in the view
        // controller as an Integer, because the cast unboxes it.
        if (poi == null) {
            poi = appContent.getPOI((int) viewController.getDescription(RString(R.string.poi_idx)));
        }

        // Layouts hold only the views they need, so each one is optional.
        ImageView image = (ImageView) view.findViewById(R.id.poi_image);
        // The image stays as the layout sets it when the layout has no poi_image or the POI has no
        // main photo.
        if (image != null && poi.mainPhoto() != null) {
            image.setImageDrawable(assetManager.getDrawable(poi.mainPhoto().filename));
        }
        setText(R.id.poi_title, poi.title);
        setText(R.id.poi_subtitle, poi.subtitle);
        setText(R.id.poi_short_text, poi.short_text);

        btnLongText = view.findViewById(R.id.poi_btn_long_text);
        // A null or empty long text leaves the button as the layout has it, with no click
        // listener.
        if (poi.long_text != null && !poi.long_text.isEmpty()) {
            btnLongText.setVisibility(View.VISIBLE);
            btnLongText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The text and title travel as string extras. startActivitySmartGuide adds the
                    // session idx, so LongTextActivity reads the same guide.
                    bundle.putString(InitConfig.INTENT_EXTRA_TEMPLATE_HTML, poi.long_text);
                    bundle.putString(InitConfig.INTENT_EXTRA_TITLE, poi.title);
                    startActivitySmartGuide(LongTextActivity.class, bundle);
                }
            });
        }

        btnGallery = view.findViewById(R.id.poi_btn_gallery);
        // The gallery button is shown only when the POI reports at least one additional media.
        if (poi.additionalMediasCount() > 0) {
            btnGallery.setVisibility(View.VISIBLE);
            btnGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(InitConfig.INTENT_EXTRA_RESTRICTED_TOUR_POI,
                            poi instanceof RestrictedTourPOI ? poi : new RestrictedTourPOI(poi, 0));
                    // MediaPagerActivity receives the POI and the session idx through the same
                    // bundle.
                    startActivitySmartGuide(MediaPagerActivity.class, bundle);
                }
            });
        }
    }

    @Override
    protected void initDesign(String classPath) {
    }

    /**
     * Ids missing from the current layout are skipped, so subclass layouts can leave out any of
     * these text views.
     */
    protected void setText(int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Shows the layout's web view, which this fragment listens to.
     */
    protected SMAWebView showWebView() {
        // The web view is kept in the field because onUrlCall loads into it, so showWebView must
        // run before any link call arrives.
        webView = (SMAWebView) view.findViewById(R.id.poi_web_view);
        webView.setVisibility(View.VISIBLE);
        return webView;
    }

    @Override
    public void onUrlLoadProgress(int loadedYet, int total) {
    }

    /**
     * Each link call is loaded as a URL in the web view that showWebView stored.
     */
    @Override
    public void onUrlCall(String call) {
        // Links open in the same web view.
        webView.loadUrl(call);
    }
}

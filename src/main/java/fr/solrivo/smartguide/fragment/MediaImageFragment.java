/*
 * Reads the view controller from the arguments, looks up its media_idx in the session's content
 * and shows that media's file through the asset manager. Each tap reports the current flag and
 * then flips it, so successive taps report true, false, true and so on. The flag belongs to this
 * fragment instance alone.
 */
package fr.solrivo.smartguide.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.Media;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.base.BaseFragment;

/**
 * One image of the gallery: the media named by the view controller's media_idx. A tap tells the
 * hosting activity, when it is a MediaImageListener, whether the UI was visible.
 */
public class MediaImageFragment extends BaseFragment {

    public interface MediaImageListener {
        void onViewClicked(boolean isUIVisible);
    }

    protected View view;
    protected ViewControllerDescription viewController;
    protected ImageView imageView;
    protected boolean isUIVisible = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_media_image, container, false);
        initContentViews();
        initDesign(this.getClass().getName());
        return view;
    }

    @Override
    protected void initContentViews() {
        Bundle b = getArguments();
        if (b != null) {
            viewController = (ViewControllerDescription) b.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        imageView = (ImageView) view.findViewById(R.id.media_image);
        // The description value is unboxed, so media_idx must be present as an Integer. An idx
        // that matches no media leaves the image empty.
        Media media = appContent.getMedia((int) viewController.getDescription(RString(R.string.media_idx)));
        if (media != null) {
            imageView.setImageDrawable(assetManager.getDrawable(media.filename));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is checked on every tap. A host that is not a MediaImageListener is not
                // told, but the flag still flips.
                if (getActivity() instanceof MediaImageListener) {
                    ((MediaImageListener) getActivity()).onViewClicked(isUIVisible);
                }
                // The flag flips after the listener is called, so the listener always gets the
                // state from before the tap.
                isUIVisible = !isUIVisible;
            }
        });
    }

    @Override
    protected void initDesign(String classPath) {
    }
}

/*
 * Shows HTML or plain text from the intent in an SMAWebView under a title. Its colours and
 * background come from the style for this class, and it fades in on start and out on close.
 * initDesign runs before initContentViews so that styled colours are already in the colour fields
 * when plain text is wrapped into an HTML page. Link taps are handled in onUrlCall by prefix or
 * substring. Lexique lookups, POIs and web pages open in BackNavBarActivity with a built
 * controller; video links, phone numbers and mail addresses go to system intents. A confirmed
 * single tap on the text closes the activity, except right after a lookup link was tapped, which
 * isClickable records until the next onResume.
 */
package fr.solrivo.smartguide.activity.minor;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import fr.solrivo.lib.webview.SMAWebView;
import fr.solrivo.lib.webview.SMAWebViewListener;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.base.BaseActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.content.POI;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.widgetcontroller.text.SwitchTitleView;

/**
 * Implements the touch listener so that touches on the web view can be forwarded to this
 * activity's gesture detector.
 */
public class LongTextActivity extends BaseActivity implements View.OnTouchListener {

    //Log
    private String TAG = "LongTextActivity";

    //View
    protected FrameLayout animateLayout;

    //webView
    protected SMAWebView webView;

    //Gesture detector
    protected GestureDetector gestureDetector;

    //Data
    protected String title, templateHTML;
    /**
     * Set on the first closeAnimation call and never cleared, so the fade and finish are started
     * at most once.
     */
    private boolean closeAnimationProcessing = false;
    protected Bundle bundle;

    //DESIGN
    protected ClassStyleDescription classStyleDescription;
    /**
     * Defaults that initDesign may replace from the class style; they are used only when plain
     * text is wrapped into an HTML page.
     */
    protected String TEXT_COLOR = "#FFFFFF", LINK_COLOR = "#4f6e85", LINK_COLOR_VISITED = "#dbdbdb";

    //Small trick to know if the user previously clicked a lookup link
    private boolean isClickable = false;

    /**
     * Lets the anonymous web view listener pass the activity to StructureManager.
     */
    protected LongTextActivity getActivity(){
        return this;
    }

    //*********************************************************************************************
    //GENERAL EVENT
    //*********************************************************************************************
    //onCreate get intent and call init function
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_long_text);

        // Runs before initContentViews, because the colour fields it sets are read when the text
        // is wrapped.
        initDesign(this.getClass().getName());
        initContentViews();
        startAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back fades the content out and finishes when the fade ends, instead of finishing at
        // once.
        closeAnimation();
    }

    //*********************************************************************************************
    //INIT
    //*********************************************************************************************
    protected void initContentViews(){

        //Get Intent data
        bundle = getIntent().getExtras();
        // templateHTML and title stay null when there are no extras; then no web view is loaded
        // and no title is set.
        if(bundle != null) {
            templateHTML = bundle.getString(InitConfig.INTENT_EXTRA_TEMPLATE_HTML);
            title = bundle.getString(InitConfig.INTENT_EXTRA_TITLE);
        }

        if(templateHTML != null){
            webView = (SMAWebView)findViewById(R.id.long_text_web_view);
            if(webView != null){
                // Text missing either "<" or "/>" is treated as plain and wrapped in a page with
                // the text and link colours. For example, "Hello" is wrapped, "<b>Hi</b>" is also
                // wrapped because it has no "/>", and text containing "<br/>" is used as given.
                if(!templateHTML.contains("<") || !templateHTML.contains("/>")){
                    templateHTML = "<html><head><style type=\"text/css\">\n" +
                            "body{color: "+ TEXT_COLOR +";}\n" +
                            "a:link {color:" + LINK_COLOR + ";}\n" +
                            "a:visited {color:" + LINK_COLOR_VISITED + ";}\n" +
                            "</style>" +
                            "</head><body>" + templateHTML + "</body></html>";
                }

                //Init listener listening url call
                webView.loadTemplate(templateHTML, assetManager, new SMAWebViewListener() {
                    // Load progress is ignored; only URL calls are acted on.
                    @Override
                    public void onUrlLoadProgress(int loadedYet, int total) {

                    }

                    @Override
                    public void onUrlCall(String call) {
                        //Lexique lookup
                        if(call.startsWith("lookup")){

                            // Set before the lexique screen opens so that the tap-to-close gesture
                            // does nothing; onResume clears it again when the user comes back.
                            isClickable = true;

                            final Bundle b = new Bundle();
                            b.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getLexiqueViewController(getBaseContext(), call, appStructure));
                            startActivitySmartGuide(BackNavBarActivity.class, b);
                        }
                        //Video
                        else if(call.contains("youtube") || call.contains("embed") || call.contains("dailymotion")){
                            // These three words are matched anywhere in the call. Because this
                            // branch is tested before the http branch, a web address containing
                            // "embed" opens in an external viewer instead of the in-app page.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(call));
                            startActivity(intent);
                        }
                        //Call
                        else if(call.startsWith("tel:")){
                            // ACTION_DIAL only opens the dialer with the number filled in; it does
                            // not place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(call));
                            startActivity(intent);
                        }
                        //POI
                        else if(call.contains("poi://")){
                            try {
                                String[] poiCall = call.split("poi://");
                                int targetPOIIdx = Integer.parseInt(poiCall[1]);
                                POI targetPOI = appContent.getPOI(targetPOIIdx);

                                final Bundle bundle = new Bundle();
                                // Opens the POI screen with a controller built from the POI's
                                // title, player type and index.
                                bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getPOIViewController(getActivity(), targetPOI.title, targetPOI.player_type, 0, targetPOI.idx));
                                startActivitySmartGuide(BackNavBarActivity.class, bundle);
                            }
                            catch (NumberFormatException e){
                                Log.e(TAG, "parse exception : wrong format exception : " + call);
                            }
                        }
                        //Web
                        else if(call.startsWith("http")){
                            String url = "";
                            boolean isInternalURL = false;
                            if(call.startsWith("https://")){
                                url = call.replace("https://", "");
                                isInternalURL = true;
                            }
                            else if(call.startsWith("http://")){
                                url = call.replace("http://", "");
                                isInternalURL = true;
                            }

                            if(url.endsWith("/")){
                                url = url.substring(0, url.length() - 1);
                            }

                            final Bundle bundle = new Bundle();
                            // Both the full call and the shortened url are given to the web
                            // controller.
                            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER, StructureManager.getWebViewController(getBaseContext(), call, url, isInternalURL));
                            startActivitySmartGuide(BackNavBarActivity.class, bundle);
                        }
                        // EMAIL
                        else if(call.startsWith("mailto")){
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(call));
                            // The mailto URI goes through a chooser titled "Send Email", so the
                            // user picks the mail app.
                            startActivity(Intent.createChooser(intent, "Send Email"));
                        }
                    }
                });

                //Init gesture detector
                gestureDetector = new GestureDetector(this, new LongTextGestureDetector());
                // Web view touches go to onTouchEvent and from there to the gesture detector,
                // which turns a single tap into a close.
                webView.setOnTouchListener(this);
            }
        }

        //Set Text
        if(title != null){
            // The title is set only when the intent supplied one and the layout has a title view.
            switchTitleView = (SwitchTitleView)findViewById(R.id.title);
            if(switchTitleView != null){
                switchTitleView.initData(title, assetManager);
            }
        }
    }

    protected void initDesign(String classPath){
        //Init
        initCrossNavBar();
        initDesignNavBar();

        //Get Intent data
        Bundle bundle = getIntent().getExtras();

        // The style is looked up only when extras exist; without it the colours keep their
        // defaults and the background is left alone.
        if(bundle != null) {
            classStyleDescription = appStructure.getClassStyleDescription(classPath);
        }

        //set background
        if(classStyleDescription != null){
            webView = (SMAWebView)findViewById(R.id.long_text_web_view);
            if(webView != null) {
                if (classStyleDescription.getDescription(RString(R.string.long_text_background)) != null) {
                    // A value starting with "#" is parsed as a colour. Any other value is treated
                    // as a drawable name loaded by the asset manager, and the web view's
                    // background colour is then set to transparent.
                    if (classStyleDescription.getDescription(RString(R.string.long_text_background)).toString().startsWith("#")) {
                        webView.setBackgroundColor(Color.parseColor((String) classStyleDescription.getDescription(RString(R.string.long_text_background))));
                    } else {
                        webView.setBackground(assetManager.getDrawable((String) classStyleDescription.getDescription(RString(R.string.long_text_background))));
                        webView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }

                // Each colour replaces its default only when the style defines it; the others keep
                // the values above.
                if(classStyleDescription.getDescription(RString(R.string.long_text_color_text)) != null){
                    TEXT_COLOR =  (String)classStyleDescription.getDescription(RString(R.string.long_text_color_text));
                }
                if(classStyleDescription.getDescription(RString(R.string.long_text_color_link)) != null){
                    LINK_COLOR =  (String)classStyleDescription.getDescription(RString(R.string.long_text_color_link));
                }
                if(classStyleDescription.getDescription(RString(R.string.long_text_color_link_visited)) != null){
                    LINK_COLOR_VISITED =  (String)classStyleDescription.getDescription(RString(R.string.long_text_color_link_visited));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from any screen, including the lexique one, makes a single tap close this
        // activity again.
        isClickable = false;
    }

    /**
     * Fades the content to alpha 0 over animation_base_time while the nav bar closes, then hides
     * the layout, finishes and turns off the system transition.
     */
    protected void closeAnimation(){
        if(!closeAnimationProcessing) {
            closeAnimationProcessing = true;
            //get the current layout
            animateLayout = (FrameLayout)findViewById(R.id.animate_layout);
            if (animateLayout != null) {
                //animate and finish
                animateLayout.animate().alpha(0f).setDuration(getResources().getInteger(R.integer.animation_base_time)).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animateLayout.setVisibility(View.INVISIBLE);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }).start();
                closeNavBarAnimation();
            }
        }
        closeNavBarAnimation();
    }

    protected void startAnimation(){
        animateLayout = (FrameLayout)findViewById(R.id.animate_layout);
        // Starts fully transparent so the content fades in together with the nav bar's entry
        // animation.
        animateLayout.setAlpha(0f);
        animateLayout.animate().alpha(1f).setDuration(getResources().getInteger(R.integer.animation_base_time)).start();
        startNavBarAnimation();
    }

    //*********************************************************************************************
    //TOUCH EVENT
    //*********************************************************************************************
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector exists only when a template was loaded into a web view; otherwise touches
        // are not consumed.
        if(gestureDetector != null){
            return gestureDetector.onTouchEvent(event);
        }
        else{
            return false;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Sends web view touches down the same path as the activity's own touch events.
        return onTouchEvent(motionEvent);
    }

    //*********************************************************************************************
    //Gesture Detector
    //*********************************************************************************************

    /**
     * custom simple on gesture listener
     */
    class LongTextGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * Fires only for a single tap that is confirmed not to be the first half of a double tap,
         * so a double tap does not close the activity. It always returns true, so the tap is
         * consumed whether or not it closes.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if(!isClickable){
                onBackPressed();
            }
            return true;
        }
    }
}

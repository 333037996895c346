/*
 * Hosts a web-based game in an SMAWebView, with an optional audio bar that the page drives.
 * onCreateView inflates the layout, applies style through initDesign, and then initContentViews
 * reads the url and load mode from the arguments and starts loading. The web view reports back
 * through onUrlLoadProgress, which animates the donut progress, and onUrlCall, which routes
 * "selfie:", "action:" and "audio:" links and loads or opens any other url. An "audio:" link calls
 * initAudio, which builds one SMAAudioPlayer and wires the toggle button and seek bar to it.
 * Lifecycle and visibility callbacks then pause, resume or release that player.
 */
package fr.solrivo.smartguide.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nineoldandroids.animation.ObjectAnimator;

import fr.solrivo.lib.SMADrawable;
import fr.solrivo.lib.audio.SMAAudioPlayer;
import fr.solrivo.lib.audio.SMAAudioPlayerListener;
import fr.solrivo.lib.webview.SMAWebView;
import fr.solrivo.lib.webview.SMAWebViewListener;
import fr.solrivo.smartguide.R;
import fr.solrivo.smartguide.activity.minor.BackNavBarActivity;
import fr.solrivo.smartguide.activity.minor.GameWebViewActivity;
import fr.solrivo.smartguide.application.InitConfig;
import fr.solrivo.smartguide.data.structure.ClassStyleDescription;
import fr.solrivo.smartguide.data.structure.ViewControllerDescription;
import fr.solrivo.smartguide.fragment.base.BaseFragment;
import fr.solrivo.smartguide.utils.CalendarUtils;
import fr.solrivo.smartguide.utils.StructureManager;
import fr.solrivo.smartguide.utils.Utils;

public class GameWebViewFragment extends BaseFragment implements SMAWebViewListener {

    /**
     * Used in initContentViews to load asset paths, and read in onUrlCall to resolve relative
     * audio links against the page currently shown.
     */
    protected SMAWebView webView;
    protected String url;
    private String TAG = "GameWebViewFragment";
    /**
     * Inflated root in which initDesign, initContentViews and initAudio all look up their
     * children, so it must be set before any of them runs.
     */
    protected View view;
    // bundle
    protected Bundle bundle;
    /**
     * Screen description taken from the arguments; onUrlCall reads its title in the selfie branch
     * and its default title in the new-activity branch.
     */
    protected ViewControllerDescription viewController;
    /**
     * When true, followed links open in a new GameWebViewActivity instead of this web view, and
     * initAudio does not start playback by itself.
     */
    protected boolean loadNewActivityUrl = false;

    /**
     * initAudio releases the previous player before creating the next one, so only the newest
     * player is referenced; onDestroy releases the last one.
     */
    protected SMAAudioPlayer audioPlayer;
    /**
     * Defaults for the audio bar; initAudioDesign overwrites them from the style, and the new
     * values stay in place for later initAudio calls.
     */
    String FILE_PROGRESS_THUMB = "scrubber_control.png";
    String COLOR_BACKGROUND_PROGRESS = "#555555";
    String COLOR_PROGRESS = "#ffffff";
    String COLOR_FILTER_PROGRESS_THUMB = "#ffffff";

    // Audio
    protected FrameLayout audioLayout;
    protected ToggleButton btnAudio;
    protected TextView timeAudio;
    protected SeekBar seekBar;

    protected LinearLayout backgroundView;

    /**
     * Rewritten by both initDesign and initAudioDesign with the style found for this class name.
     */
    protected ClassStyleDescription classStyleDescription;

    protected DonutProgress progressView;

    public static GameWebViewFragment newInstance() {
        return new GameWebViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_game_web_view, container, false);

        // Must follow inflation, since initDesign looks its views up in view.
        initDesign(this.getClass().getName());

        initContentViews();
        return view;
    }

    @Override
    protected void initContentViews() {
        // Arguments may be null; then viewController and url stay null and nothing is loaded.
        bundle = getArguments();

        if (bundle != null) {
            viewController = (ViewControllerDescription) bundle.getSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER);
        }

        if (viewController != null) {
            if (viewController.getDescription(RString(R.string.webview_url)) != null) {
                url = (String) viewController.getDescription(RString(R.string.webview_url));
            }
            if (viewController.getDescription(RString(R.string.webiew_load_in_fragment)) != null) {
                loadNewActivityUrl = (Boolean) viewController.getDescription(RString(R.string.webiew_load_in_fragment));
            }
        }

        webView = (SMAWebView) view.findViewById(R.id.web_view);
        if (url != null) {
            if (url.startsWith("file:///android_asset/")) {
                url = url.replace("file:///android_asset/", "");
            }
            webView.loadPath(url, assetManager, this);
        }
        // The donut stays hidden at zero until the first onUrlLoadProgress call shows it.
        progressView = (DonutProgress) view.findViewById(R.id.donut_progress);
        progressView.setProgress(0);
        progressView.setVisibility(View.GONE);
    }

    @Override
    protected void initDesign(String classPath) {

        // Without a style, every view keeps its layout defaults. Color.parseColor throws
        // IllegalArgumentException on a malformed string, so style colors must be valid color
        // strings such as "#ffffff".
        classStyleDescription = appStructure.getClassStyleDescription(classPath);
        if (classStyleDescription != null) {
            progressView = (DonutProgress) view.findViewById(R.id.donut_progress);
            if (classStyleDescription.getDescription(RString(R.string.webview_color_progress_finish)) != null) {
                progressView.setFinishedStrokeColor(Color.parseColor((String) classStyleDescription.getDescription(RString(R.string.webview_color_progress_finish))));
            }
            if (classStyleDescription.getDescription(RString(R.string.webview_color_progress_unfinish)) != null) {
                progressView.setUnfinishedStrokeColor(Color.parseColor((String) classStyleDescription.getDescription(RString(R.string.webview_color_progress_unfinish))));
            }
            if (classStyleDescription.getDescription(RString(R.string.webview_color_progress_text)) != null) {
                progressView.setTextColor(Color.parseColor((String) classStyleDescription.getDescription(RString(R.string.webview_color_progress_text))));
            }

            backgroundView = (LinearLayout) view.findViewById(R.id.web_view_background);
            if (classStyleDescription.getDescription(RString(R.string.webview_bkg)) != null) {
                // A value starting with "#" is treated as a color; any other value is a drawable
                // file name resolved by the asset manager.
                if (classStyleDescription.getDescription(RString(R.string.webview_bkg)).toString().startsWith("#")) {
                    backgroundView.setBackground(assetManager.getColorDrawable((String) classStyleDescription.getDescription(RString(R.string.webview_bkg))));
                } else {
                    backgroundView.setBackground(assetManager.getDrawable((String) classStyleDescription.getDescription(RString(R.string.webview_bkg))));
                }
            }
        }
    }

    /**
     * Builds or rebuilds the audio bar for a sound url resolved by onUrlCall; onUrlCall passes ""
     * to hide the bar.
     */
    protected void initAudio(String url) {
        // Style is applied first because it replaces the color and thumb-file fields used further
        // down.
        initAudioDesign(this.getClass().getName());

        // Only package files (under android_asset/) can be played; any other location hides the
        // bar, as the empty url does.
        if (!url.equals("") && !url.contains("undefined") && url.contains("android_asset/")) {

            String urlToLoad = url.split("android_asset/")[1];

            audioLayout = (FrameLayout) view.findViewById(R.id.background_audio);
            audioLayout.setVisibility(View.VISIBLE);

            btnAudio = (ToggleButton) view.findViewById(R.id.btn_sound);
            if (btnAudio != null) {
                btnAudio.setTextOn("");
                btnAudio.setTextOff("");
                btnAudio.setText("");
                // --------------------- Audio ----------------
                if (audioPlayer != null) {
                    audioPlayer.release();
                }

                // The listener keeps the bar in step with the player: the seek bar max follows
                // totalProgress and the text shows what is left, so a total of 60000 with progress
                // 15000 passes 45000 to getFormattedTimeRemaining.
                audioPlayer = assetManager.getAudioPlayer(urlToLoad, getActivity(), new SMAAudioPlayerListener() {
                    @Override
                    public void onSongProgress(int progress, int totalProgress) {

                        if (seekBar == null) {
                            seekBar = (SeekBar) view.findViewById(R.id.seek_bar_sound);
                        }
                        if (seekBar != null) {
                            // Updating progress bar (samples)
                            if (seekBar.getMax() != totalProgress)
                                seekBar.setMax(totalProgress);
                        }

                        seekBar.setProgress(progress);

                        if (timeAudio == null) {
                            timeAudio = (TextView) view.findViewById(R.id.time_remaining);
                        }
                        if (timeAudio != null) {
                            timeAudio.setText(CalendarUtils.getFormattedTimeRemaining((totalProgress - progress)));
                        }

                    }

                    @Override
                    public void onSongFinish(int totalProgress) {
                    }
                });

                // Each tap toggles playback and then syncs the button's checked state with
                // isPlaying.
                btnAudio.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        playPauseAudio();
                        toggleSoundButton();

                    }
                });
            }
            seekBar = (SeekBar) view.findViewById(R.id.seek_bar_sound);
            // Track colors come from the fields that initAudioDesign may have overridden.
            seekBar.setProgressDrawable(
                    assetManager.getLayerDrawable()
                            .backgroundProgressColor(COLOR_BACKGROUND_PROGRESS)
                            .progressColor(COLOR_PROGRESS)
                            .getLayer()
            );

            float deviceDensity = Utils.getDp(getActivity());

            SMADrawable thumb;
            // The thumb gets a density step picked from the device density: below 2 uses 1,
            // exactly 2 uses 3, and anything above uses 5. For example, 1.5 gives 1 and 3.0 gives
            // 5.
            if (deviceDensity < 2) {
                thumb = assetManager.getDrawable(FILE_PROGRESS_THUMB)
                        .filter(COLOR_FILTER_PROGRESS_THUMB)
                        .density(1);
            } else if (deviceDensity == 2) {
                thumb = assetManager.getDrawable(FILE_PROGRESS_THUMB)
                        .filter(COLOR_FILTER_PROGRESS_THUMB)
                        .density(3);
            } else {
                thumb = assetManager.getDrawable(FILE_PROGRESS_THUMB)
                        .filter(COLOR_FILTER_PROGRESS_THUMB)
                        .density(5);
            }
            seekBar.setThumb(thumb);
            // Listening to seekbar touch event
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // Seeking happens only when the finger lifts, so dragging does not call seekTo on
                // every move; the progress is in the same units the player reports in
                // onSongProgress.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // currently playing position
                    audioPlayer.seekTo(seekBar.getProgress());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                }
            });

            timeAudio = (TextView) view.findViewById(R.id.time_remaining);
            // Until the first progress callback, the text shows the full length from
            // getMaxTimeMilli.
            timeAudio.setText(CalendarUtils.getFormattedTimeRemaining(audioPlayer.getMaxTimeMilli()));

            // Playback starts by itself only in in-place mode; when links open new activities, the
            // user starts the sound with the button.
            if (!loadNewActivityUrl) {
                playAudio();
                toggleSoundButton();
            }
        } else {
            // An empty, "undefined" or non-asset url hides the bar and leaves any earlier player
            // as it is.
            audioLayout = (FrameLayout) view.findViewById(R.id.background_audio);
            audioLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the audio-bar style for this class into the color and thumb-file fields, and applies
     * the text color, bar background and play/pause drawable directly.
     */
    protected void initAudioDesign(String classPath) {
        classStyleDescription = appStructure.getClassStyleDescription(classPath);
        if (classStyleDescription != null) {

            if (classStyleDescription.getDescription(RString(R.string.poi_color_progress_bar)) != null) {
                COLOR_PROGRESS = (String) classStyleDescription.getDescription(RString(R.string.poi_color_progress_bar));
            }

            if (classStyleDescription.getDescription(RString(R.string.poi_color_progress_bar_background)) != null) {
                COLOR_BACKGROUND_PROGRESS = (String) classStyleDescription.getDescription(RString(R.string.poi_color_progress_bar_background));
            }

            if (classStyleDescription.getDescription(RString(R.string.poi_color_filter_progress_bar_thumb)) != null) {
                COLOR_FILTER_PROGRESS_THUMB = (String) classStyleDescription.getDescription(RString(R.string.poi_color_filter_progress_bar_thumb));
            }

            if (classStyleDescription.getDescription(RString(R.string.poi_file_progress_thumb)) != null) {
                FILE_PROGRESS_THUMB = (String) classStyleDescription.getDescription(RString(R.string.poi_file_progress_thumb));
            }

            // TextTimer
            timeAudio = (TextView) view.findViewById(R.id.time_remaining);
            if (timeAudio != null) {
                if (classStyleDescription.getDescription(RString(R.string.poi_color_audio_text_time_remaining)) != null)
                    timeAudio.setTextColor(Color.parseColor((String) classStyleDescription.getDescription(RString(R.string.poi_color_audio_text_time_remaining))));
            }

            // ----------- Background Picker
            audioLayout = (FrameLayout) view.findViewById(R.id.background_audio);
            if (audioLayout != null) {
                if (classStyleDescription.getDescription(RString(R.string.poi_background_audio)) != null) {
                    // If Color
                    if (classStyleDescription.getDescription(RString(R.string.poi_background_audio)).toString().startsWith("#")) {
                        audioLayout.setBackground(assetManager.getColorDrawable((String) classStyleDescription.getDescription(RString(R.string.poi_background_audio))));
                    } else {
                        audioLayout.setBackground(assetManager.getDrawable((String) classStyleDescription.getDescription(RString(R.string.poi_background_audio))));
                    }
                }
            }
            // Play / Pause BUtton
            btnAudio = (ToggleButton) view.findViewById(R.id.btn_sound);
            // The state list pairs "btn_pause.png" with the checked state, which toggleSoundButton
            // sets while playing, and gives "btn_play.png" through inverse.
            btnAudio.setBackgroundDrawable(
                    assetManager.getStateListDrawable()
                            .checked("btn_pause.png")
                            .inverse("btn_play.png"));
        }
    }

    /**
     * Toggles between start and pause; without a player it does nothing, and the same holds for
     * playAudio and pauseAudio below.
     */
    protected void playPauseAudio() {
        if (audioPlayer != null) {
            if (!audioPlayer.isPlaying()) {
                audioPlayer.start();
            } else {
                audioPlayer.pause();
            }
        }
    }

    protected void playAudio() {
        if (audioPlayer != null) {
            if (!audioPlayer.isPlaying()) {
                audioPlayer.start();
            }
        }
    }

    protected void pauseAudio() {
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
            }
        }
    }

    /**
     * Mirrors the player state on the button; with no player, the button is unchecked.
     */
    protected void toggleSoundButton() {
        if (btnAudio != null) {
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                btnAudio.setChecked(true);
            } else {
                btnAudio.setChecked(false);
            }
        }
    }

    /**
     * Shows the donut and animates its "progress" property linearly to the new value over half the
     * base animation time, using integer division. totalProgress is not used, so values are taken
     * as already on the donut's scale.
     */
    @Override
    public void onUrlLoadProgress(int progress, int totalProgress) {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        // Skipped when the fragment is detached or has no activity, because getResources needs an
        // attached fragment.
        if (!isDetached() && getActivity() != null) {
            ObjectAnimator animation = ObjectAnimator.ofInt(progressView, "progress", progress);
            animation.setDuration(getResources().getInteger(R.integer.animation_base_time) / 2);
            animation.setInterpolator(new LinearInterpolator());
            animation.start();
        }
    }

    /**
     * Checks links in this order: "selfie:" opens the selfie screen titled after this one;
     * "action:" ending in "exit", such as "action:exit", finishes the activity; "audio:" ending in
     * ".player" plays a sound beside the current page. Any other url opens in a new
     * GameWebViewActivity or in this web view, depending on loadNewActivityUrl.
     */
    @Override
    public void onUrlCall(String url) {
        // Example selfie:
        String currentUrl = webView.getUrl();
        if (url != null && url.startsWith("selfie:")) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER,
                    StructureManager.getSelfieViewController(getActivity(), viewController.getTitle(getActivity())));
            startActivitySmartGuide(BackNavBarActivity.class, bundle);
        } else if (url != null && url.startsWith("action:") && url.endsWith("exit")) {
            getActivity().finish();
        }
        // Example use  audio:audio/sounds/banana1.player
        else if (url != null && url.startsWith("audio:") && url.endsWith(".player") && currentUrl != null && currentUrl.length() > 0) {

            String audioUrl = url.replace("audio:", "").replace(".player", "");
            String mUrl = currentUrl.substring(0, currentUrl.lastIndexOf("/") + 1);
            Uri audioURL = Uri.parse(mUrl + audioUrl);

            // Only .m4a and .mp3 files are played; any other extension hides the audio bar through
            // the empty url.
            if (audioURL.toString().endsWith(".m4a") || audioURL.toString().endsWith(".mp3")) {
                initAudio(audioURL.toString());
            } else {
                initAudio("");
            }

        } else if (loadNewActivityUrl) {
            Bundle bundle = new Bundle();
            // The new screen's description is built from the followed url and this screen's
            // default title.
            bundle.putSerializable(InitConfig.INTENT_EXTRA_VIEW_CONTROLLER,
                    StructureManager.getGameWebViewController(getActivity(), url, (String) viewController.getDescription(RString(R.string.default_title)), false));

            startActivitySmartGuide(GameWebViewActivity.class, bundle);
        } else { // Default behaviour: load the url in the current web view
            webView.loadUrl(url);
        }
    }

    /**
     * Playback is not restarted by this method's counterpart here; the button or
     * setUserVisibleHint(true) starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                toggleSoundButton();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    /**
     * When used in a pager, becoming visible starts the sound if a player exists and leaving
     * pauses it; the button is synced either way.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            playAudio();
            toggleSoundButton();
        } else {
            pauseAudio();
            toggleSoundButton();
        }
    }
}

// Replacement for the maker's fr.solrivo.lib library, which can't be had: reads the files of one
// guide package (a folder in the APK assets, or under the app's files dir in mode 3) as streams,
// bitmaps, colours, state lists, fonts and audio players.
package fr.solrivo.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.view.Gravity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import fr.solrivo.lib.audio.SMAAudioPlayer;
import fr.solrivo.lib.audio.SMAAudioPlayerListener;

/**
 * Reads one package's files by name: in mode 3 from the folder path under the app's files
 * directory, in any other mode from path inside the APK assets. Missing files do not throw in
 * getInputStream, which gives null, in getDrawable, which gives an empty drawable, or in
 * getTypeFace, which gives Typeface.DEFAULT. getAudioPlayer throws a RuntimeException instead, and
 * getColorDrawable lets Color.parseColor's exception through on a bad colour. The builders are
 * inner classes, so they resolve "#colour" strings and file names through this manager.
 * StateListColorBuilder only yields its list from inverse, which adds the default state last, so
 * an earlier selected entry wins when it matches.
 */
public class SMAAssetManager {

    protected Context context;
    protected String path;
    protected int mode;

    public SMAAssetManager(Context context, String path, int mode) {
        this.context = context;
        this.path = path;
        this.mode = mode;
    }

    public InputStream getInputStream(String file) {
        if (file == null || file.isEmpty()) {
            return null;
        }
        try {
            if (mode == 3) {
                return new FileInputStream(new File(folder(), file));
            }
            return context.getAssets().open(path + "/" + file);
        } catch (IOException e) {
            return null;
        }
    }

    // URL of a package file, for web views ("" gives the package folder)
    public String getFileUrl(String file) {
        if (mode == 3) {
            return "file://" + folder().getAbsolutePath() + "/" + file;
        }
        return "file:///android_asset/" + path + "/" + file;
    }

    // Empty (draws nothing) when the file is missing
    public SMADrawable getDrawable(String file) {
        InputStream stream = getInputStream(file);
        if (stream == null) {
            return new SMADrawable(context.getResources(), null);
        }
        SMADrawable drawable = new SMADrawable(context.getResources(), BitmapFactory.decodeStream(stream));
        close(stream);
        return drawable;
    }

    public Drawable getColorDrawable(String colour) {
        return new ColorDrawable(Color.parseColor(colour));
    }

    public StateListDrawableBuilder getStateListDrawable() {
        return new StateListDrawableBuilder();
    }

    public StateListColorBuilder getStateListColor() {
        return new StateListColorBuilder();
    }

    public LayerDrawableBuilder getLayerDrawable() {
        return new LayerDrawableBuilder();
    }

    public Typeface getTypeFace(String fontFile) {
        if (fontFile == null || fontFile.isEmpty()) {
            return Typeface.DEFAULT;
        }
        try {
            if (mode == 3) {
                return Typeface.createFromFile(new File(folder(), fontFile));
            }
            return Typeface.createFromAsset(context.getAssets(), path + "/" + fontFile);
        } catch (RuntimeException e) {
            // font missing
            return Typeface.DEFAULT;
        }
    }

    // file as the page URL gives it: the part after "android_asset/", a file of the package
    // (SMAWebView shows the package under file:///android_asset/)
    public SMAAudioPlayer getAudioPlayer(String file, Context context, SMAAudioPlayerListener listener) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            if (mode == 3) {
                mediaPlayer.setDataSource(new File(folder(), file).getAbsolutePath());
            } else {
                AssetFileDescriptor afd = this.context.getAssets().openFd(path + "/" + file);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            mediaPlayer.prepare();
        } catch (IOException e) {
            throw new RuntimeException("Cannot play " + file, e);
        }
        return new SMAAudioPlayer(mediaPlayer, context, listener);
    }

    protected File folder() {
        return new File(context.getFilesDir(), path);
    }

    protected void close(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    // "#colour" or an image file name of the package
    protected Drawable toDrawable(String value) {
        if (value != null && value.startsWith("#")) {
            return getColorDrawable(value);
        }
        return getDrawable(value);
    }

    // States are matched in the order they are added; inverse() adds the default state.
    public class StateListDrawableBuilder extends StateListDrawable {

        public StateListDrawableBuilder pressed(Object value) {
            return add(new int[]{android.R.attr.state_pressed}, value);
        }

        public StateListDrawableBuilder focused(Object value) {
            return add(new int[]{android.R.attr.state_focused}, value);
        }

        public StateListDrawableBuilder selected(Object value) {
            return add(new int[]{android.R.attr.state_selected}, value);
        }

        public StateListDrawableBuilder checked(Object value) {
            return add(new int[]{android.R.attr.state_checked}, value);
        }

        public StateListDrawableBuilder inverse(Object value) {
            return add(new int[]{}, value);
        }

        // value: a Drawable, or a "#colour" / image file name
        protected StateListDrawableBuilder add(int[] stateSet, Object value) {
            addState(stateSet, value instanceof Drawable ? (Drawable) value : toDrawable((String) value));
            return this;
        }
    }

    public class StateListColorBuilder {

        protected List<int[]> states = new ArrayList<>();
        protected List<Integer> colours = new ArrayList<>();

        public StateListColorBuilder selected(String colour) {
            states.add(new int[]{android.R.attr.state_selected});
            colours.add(Color.parseColor(colour));
            return this;
        }

        public ColorStateList inverse(String colour) {
            states.add(new int[]{});
            colours.add(Color.parseColor(colour));
            int[] values = new int[colours.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = colours.get(i);
            }
            return new ColorStateList(states.toArray(new int[0][]), values);
        }
    }

    // Seek bar track: a background colour under a clipped progress colour
    public class LayerDrawableBuilder {

        protected String backgroundColour;
        protected String progressColour;

        public LayerDrawableBuilder backgroundProgressColor(String colour) {
            backgroundColour = colour;
            return this;
        }

        public LayerDrawableBuilder progressColor(String colour) {
            progressColour = colour;
            return this;
        }

        public Drawable getLayer() {
            LayerDrawable layer = new LayerDrawable(new Drawable[]{
                    getColorDrawable(backgroundColour),
                    new ClipDrawable(getColorDrawable(progressColour), Gravity.LEFT, ClipDrawable.HORIZONTAL)});
            layer.setId(0, android.R.id.background);
            layer.setId(1, android.R.id.progress);
            return layer;
        }
    }
}

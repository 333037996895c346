// Replacement for the maker's fr.solrivo.lib library, which can't be had: a bitmap of a guide
// package as a Drawable, with chainable alpha, colour filter and density.
package fr.solrivo.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

public class SMADrawable extends BitmapDrawable {

    protected int screenDensity;
    protected float scale = 1;

    // bitmap null (file missing): draws nothing
    SMADrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
        screenDensity = resources.getDisplayMetrics().densityDpi;
    }

    public SMADrawable alpha(int alpha) {
        setAlpha(alpha);
        return this;
    }

    // paints the image's opaque pixels in the colour
    public SMADrawable filter(String colour) {
        setColorFilter(new PorterDuffColorFilter(Color.parseColor(colour), PorterDuff.Mode.SRC_IN));
        return this;
    }

    // the image is taken as drawn for n x 160 dpi and sized for the screen's density
    public SMADrawable density(int n) {
        scale = screenDensity / (float) (DisplayMetrics.DENSITY_MEDIUM * n);
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(super.getIntrinsicWidth() * scale);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(super.getIntrinsicHeight() * scale);
    }
}

// Replacement for the maker's fr.solrivo.commonlib library, which can't be had: a design TabLayout
// built from titles and icons, tied to a ViewPager.
package fr.solrivo.commonlib.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Builds one tab per title from values given through the chained setters before create, and icons
 * needs at least as many entries as titles. getTabView puts a 24dp icon above (VERTICAL) or beside
 * (HORIZONTAL) a single-line, ellipsized title; at density 2, for example, that is a 48px icon
 * with a 4px or 16px gap. With a ViewPager set, create links page and tab selection both ways.
 */
public class SMATabLayout extends TabLayout {
    protected List<String> titles;
    protected List<Drawable> icons;
    protected ColorStateList stateListColorTitle;
    protected ViewPager viewPager;
    protected int textSize = 12;
    protected Typeface typeFace;

    public SMATabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMATabLayout titles(List<String> titles) {
        this.titles = titles;
        return this;
    }

    public SMATabLayout icons(List<Drawable> icons) {
        this.icons = icons;
        return this;
    }

    public SMATabLayout stateListColorTitle(ColorStateList stateListColorTitle) {
        this.stateListColorTitle = stateListColorTitle;
        return this;
    }

    public SMATabLayout viewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        return this;
    }

    public SMATabLayout textSize(int sp) {
        this.textSize = sp;
        return this;
    }

    public SMATabLayout typeFace(Typeface typeFace) {
        this.typeFace = typeFace;
        return this;
    }

    // One tab per title. The custom view is set before addTab so the tab's selected state reaches
    // it; the text and icon on the Tab itself give the bar its icon-and-text height.
    public void create(SMATabMode mode) {
        removeAllTabs();
        for (int i = 0; i < titles.size(); i++) {
            addTab(newTab()
                    .setCustomView(getTabView(titles.get(i), icons.get(i), mode))
                    .setText(titles.get(i))
                    .setIcon(icons.get(i)));
        }
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new TabLayoutOnPageChangeListener(this));
            addOnTabSelectedListener(new ViewPagerOnTabSelectedListener(viewPager));
            if (viewPager.getCurrentItem() < getTabCount()) {
                getTabAt(viewPager.getCurrentItem()).select();
            }
        }
    }

    protected View getTabView(String title, Drawable icon, SMATabMode mode) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density));
        if (mode == SMATabMode.VERTICAL) {
            layout.setOrientation(LinearLayout.VERTICAL);
            iconParams.bottomMargin = (int) (2 * density);
        } else {
            layout.setOrientation(LinearLayout.HORIZONTAL);
            iconParams.rightMargin = (int) (8 * density);
        }
        ImageView iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setImageDrawable(icon);
        layout.addView(iconView, iconParams);

        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        if (stateListColorTitle != null) {
            titleView.setTextColor(stateListColorTitle);
        }
        if (typeFace != null) {
            titleView.setTypeface(typeFace);
        }
        layout.addView(titleView);
        return layout;
    }
}

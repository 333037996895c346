/*
 * A LinearLayout showing one centred, single-line, end-ellipsized 18sp title. Both initData
 * variants store the asset manager and then set the text. Every setText and every attach
 * re-applies colour and font from the public fields, so a field change takes effect at the next of
 * these calls.
 */
package fr.solrivo.smartguide.widgetcontroller.text;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.solrivo.lib.SMAAssetManager;
import fr.solrivo.smartguide.widgetcontroller.text.dataview.DataTitle;

import java.util.List;

/**
 * The title of the nav bar. The style fields are set by the activities, sometimes after initData,
 * so the style is applied again when the view is attached to its window.
 */
public class SwitchTitleView extends LinearLayout {
    public String TITLE_SWITCH_TEXT_COLOR = "#FFFFFF";
    public String TITLE_SWITCH_TEXT_FONT = "";
    public String DROP_DOWN_TITLE_COLOR = "#FFFFFF";
    public String BACKGROUND_DROPDOWN_COLOR = "#FFFFFF";
    public String DROP_DOWN_COLOR_DIVIDER = "#555555";
    public String DROP_DOWN_COLOR_VALIDATE = "#555555";
    public String COLOR_SPINNER_ON_OFF = "#555555";
    /**
     * Index into the list given to initData; the list must hold an entry at this index, or get
     * throws.
     */
    public int TITLE_SWITCH_FIRST_TITLE_SELECTED = 0;

    protected TextView titleView;
    protected SMAAssetManager assetManager;

    public SwitchTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(titleView);
    }

    public void initData(String title, SMAAssetManager assetManager) {
        this.assetManager = assetManager;
        setText(title);
    }

    // Shows the title at TITLE_SWITCH_FIRST_TITLE_SELECTED.
    public void initData(List<DataTitle> titles, SMAAssetManager assetManager) {
        this.assetManager = assetManager;
        setTitle(titles.get(TITLE_SWITCH_FIRST_TITLE_SELECTED));
    }

    public void setTitle(DataTitle title) {
        // A null title clears the text; anything else is shown through its toString.
        setText(title.title != null ? title.title.toString() : null);
    }

    public void setText(String text) {
        titleView.setText(text);
        applyStyle();
    }

    public String getText() {
        // TextView stores a cleared text as "", so this returns "" rather than null.
        return titleView.getText().toString();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyStyle();
    }

    protected void applyStyle() {
        // parseColor throws on a malformed colour string, and this runs on every setText.
        titleView.setTextColor(Color.parseColor(TITLE_SWITCH_TEXT_COLOR));
        // Without an asset manager, as before initData, only the colour is applied.
        if (assetManager != null) {
            titleView.setTypeface(assetManager.getTypeFace(TITLE_SWITCH_TEXT_FONT));
        }
    }
}

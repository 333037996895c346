/*
 * Describes one page of the guide: its idx, its action name and a map of description values. Each
 * getter looks up the map with a key read from a string resource, so the JSON keys must match
 * those resource strings, and a missing key gives null. The class is Serializable so a page can go
 * into a Bundle, which is how the fragments read it back.
 */
package fr.solrivo.smartguide.data.structure;

import android.content.Context;

import fr.solrivo.smartguide.R;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A page of the guide: the fragment class named by action and its description values.
 */
public class ViewControllerDescription implements Serializable {

    protected int idx;

    public String action;

    /**
     * Values are whatever the parser produced, and each getter casts them, so a getter that
     * returns String needs a String value stored under its key.
     */
    protected HashMap<String, Object> description = new HashMap<>();

    public ViewControllerDescription() {
    }

    public ViewControllerDescription(int idx, String action, HashMap<String, Object> description) {
        this.idx = idx;
        this.action = action;
        this.description = description;
    }

    public int getIdx() {
        return idx;
    }

    public String getAction() {
        return action;
    }

    public Object getDescription(String key) {
        return description.get(key);
    }

    public String getTitle(Context context) {
        return (String) getDescription(context.getString(R.string.default_title));
    }

    /**
     * default_tab_title, else the title.
     */
    public String getTabTitle(Context context) {
        // When default_tab_title is missing, the title is used, so a page without either gives
        // null.
        if (getDescription(context.getString(R.string.default_tab_title)) != null) {
            return (String) getDescription(context.getString(R.string.default_tab_title));
        }
        return getTitle(context);
    }

    public String getIconFile(Context context) {
        return (String) getDescription(context.getString(R.string.default_icon));
    }

    public String getSelectedIconFile(Context context) {
        return (String) getDescription(context.getString(R.string.default_selected_icon));
    }

    /**
     * The view controller whose idx right_action holds, or null.
     */
    public ViewControllerDescription getRightActionViewController(Context context, AppStructure appStructure) {
        Object rightAction = getDescription(context.getString(R.string.right_action));
        if (rightAction == null) {
            return null;
        }
        // The cast unboxes the Object, so right_action must hold an Integer. An idx that matches
        // no page in appStructure also gives null.
        return appStructure.getViewControllerDescription((int) rightAction);
    }
}

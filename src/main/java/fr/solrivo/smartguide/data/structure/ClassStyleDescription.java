package fr.solrivo.smartguide.data.structure;

import java.util.HashMap;

/**
 * Style values of one class, keyed by the style key strings.
 */
public class ClassStyleDescription {

    public String class_name;

    protected HashMap<String, Object> description = new HashMap<>();

    public Object getDescription(String key) {
        return description.get(key);
    }
}

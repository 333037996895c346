// Replacement for the maker's fr.solrivo.commonlib library, which can't be had: the data of one row
// of an SMAListView, with the layout the row inflates.
package fr.solrivo.commonlib.list;

import java.util.HashMap;
import java.util.Map;

public class SMADataView {
    public int resourceViewIdx;
    protected int id;
    protected String title;
    protected String subtitle;
    protected String image;
    protected Map<String, Object> data = new HashMap<>();

    public SMADataView(int layoutResId) {
        this.resourceViewIdx = layoutResId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Object get(String key) {
        return data.get(key);
    }

    public void set(String key, Object value) {
        data.put(key, value);
    }

    // 0 when nothing is stored under key.
    public int getInt(String key) {
        Integer value = (Integer) data.get(key);
        return value != null ? value : 0;
    }

    public void setInt(String key, int value) {
        data.put(key, value);
    }
}

package fr.solrivo.smartguide.widgetcontroller.text.dataview;

/**
 * One title a SwitchTitleView can show, with the id of what it names (e.g. a POI idx) and a type.
 */
public class DataTitle {
    public Object title;
    public int id;
    public int type;

    public DataTitle(Object title, int id, int type) {
        this.title = title;
        this.id = id;
        this.type = type;
    }
}

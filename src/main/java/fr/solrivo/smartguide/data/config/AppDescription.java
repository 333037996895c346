package fr.solrivo.smartguide.data.config;

/**
 * description.json of a guide.
 */
public class AppDescription {

    public String two_steps_url;

    // "n/a": no forced language
    public String language = "n/a";

    public String getLanguage() {
        return language;
    }
}

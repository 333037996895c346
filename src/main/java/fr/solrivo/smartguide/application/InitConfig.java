/*
 * Key strings that activities and fragments use to put and read extras and arguments. Sender and
 * receiver must use the same constant, or the read gets a default such as null or 0.
 */
package fr.solrivo.smartguide.application;

/**
 * Keys of the extras and fragment arguments passed between screens.
 */
public class InitConfig {

    public static final String INTENT_EXTRA_APP_SESSION_IDX = "app_session_idx";
    public static final String INTENT_EXTRA_VIEW_CONTROLLER = "view_controller";
    public static final String INTENT_EXTRA_TEMPLATE_HTML = "template_html";
    public static final String INTENT_EXTRA_TITLE = "title";
    public static final String INTENT_EXTRA_RESTRICTED_TOUR_POI = "restricted_tour_poi";
    public static final String INTENT_EXTRA_TOUR_IDX = "tour_idx";
}

/*
 * Collects the lowercase string keys for each kind of dashboard fragment, from "welcome" and
 * "list" to "yammer" and "image". Two of them, "list" and "shortcuts", equal the report type
 * strings that DashboardListFragment and DashboardShortcutsFragment return for their reports.
 */
package gr.mivilin.dashboard;

public class DashboardItemTypes {
    public static final String FRAGMENT_WELCOME = "welcome";
    public static final String FRAGMENT_LIST = "list";
    public static final String FRAGMENT_WEB = "web";
    public static final String FRAGMENT_GAUGE_BAR = "gaugebar";
    public static final String FRAGMENT_GAUGE_SPEEDOMETER = "gaugespeedometer";
    public static final String FRAGMENT_GAUGE_LIGHTS = "gaugelights";
    public static final String FRAGMENT_CHARTS = "charts";
    public static final String FRAGMENT_REPORT = "report";
    public static final String FRAGMENT_SPACE = "space";
    public static final String FRAGMENT_TEXT = "text";
    public static final String FRAGMENT_SHORTCUTS = "shortcuts";
    public static final String FRAGMENT_YAMMER = "yammer";
    public static final String FRAGMENT_IMAGE = "image";

}

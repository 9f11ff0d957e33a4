package gr.mivilin.mainmenu;

/**
 * Callback used to request a log out from the hosting activity.
 */
public interface LogOutCallback {
    /**
     * Called when the user picks log out; the implementer decides how to confirm it.
     */
    public void logOut();
}

/*
 * Entry point: install sets up the shared components and marks them ready. After that, a provider
 * built with an authority config hands out a new AlertDialogGuard for each action.
 */
package gr.jalrafen.guard;

import android.app.Application;

public class GuardProvider {

    private final AuthorityConfig mAuthorityConfiguration;
    private static boolean isInstalled;

    public static void install(Application application){
        AlertDialogGuard.install(application);

        isInstalled = true;
    }

    public GuardProvider(AuthorityConfig authorityConfiguration) {
        this.mAuthorityConfiguration = authorityConfiguration;
    }

    public IGuard of(String action, ActionParams params) {
        // The flag is static, so one install covers every provider.
        if (!isInstalled) {
            throw new RuntimeException("You must call Guard#install(Application) first");
        }

        requireNotNull("action", action);
        requireNotNull("authority configuration", mAuthorityConfiguration);

        // Missing params become an empty set, so the guard never receives null.
        if (params == null){
            params = new ActionParams();
        }

        return new AlertDialogGuard(action, params, mAuthorityConfiguration);
    }
    
    private <T> void requireNotNull(String object, T value) {
        if (value == null) {
            throw new NullPointerException(object + " can not be null!");
        }
    }
}

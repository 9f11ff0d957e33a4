/*
 * Resolves string resource ids through the application context from MerchandiseApp.
 */
package gr.mivilin.usecase.login;

import androidx.annotation.StringRes;

import gr.mivilin.merchandize.MerchandiseApp;

public abstract class Strings {

    public static String get(@StringRes int id) {
        return MerchandiseApp.getAppContext().getString(id);
    }

}

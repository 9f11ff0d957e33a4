/*
 * A named SimpleArrayMap subtype from User keys to LoginSettings values, adding no members.
 */
package gr.mivilin.extras;

import androidx.collection.SimpleArrayMap;

import gr.mivilin.usecase.login.models.LoginSettings;
import gr.mivilin.usecase.login.models.User;

public class SettingsSimpleArrayMap extends SimpleArrayMap<User, LoginSettings> {
}

/*
 * Shared string constants: file suffixes, the literal text null, names for the shared-preferences
 * and files groupings, and the name and pk keys.
 */
package gr.mivilin.debugtool.utils;

public final class Constants {

    private Constants() {
    }

    public static final String SQLITE_SUFFIX = ".sqlite";
    public static final String TXΤ_SUFFIX = ".txt";

    public static final String NULL = "null";

    public static final String APP_SHARED_PREFERENCES = "APP_SHARED_PREFERENCES";
    public static final String APP_FILES = "APP_FILES";

    public static final String NAME = "name";
    public static final String PK = "pk";

}

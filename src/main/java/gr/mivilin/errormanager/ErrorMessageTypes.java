/*
 * Integer message types numbered from info as 1 to fatal as 4. The SOURCE-retained annotation
 * marks int parameters that hold one of them.
 */
package gr.mivilin.errormanager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ErrorMessageTypes {
    public static final int TYPE_INFO = 1;
    public static final int TYPE_WARNING = 2;
    public static final int TYPE_ERROR = 3;
    public static final int TYPE_FATAL = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorMessageType {
    }

}

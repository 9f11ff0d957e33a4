/*
 * Integer codes for the steps of the login flow, from READY_TO_START through token retrieval, plus
 * FAILED and UPDATING_TOKEN.
 */
package gr.mivilin.usecase.login.state;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class LoginState {
    public static final int READY_TO_START=0;
    public static final int IDENTITY_SERVER_FOUND=1;
    public static final int PARTIAL_TOKEN_RETRIEVED=2;
    public static final int USERS_RETRIEVED=3;
    public static final int AUTHORIZATION_TOKEN_RETRIEVED=4;
    public static final int FAILED=5;
    public static final int UPDATING_TOKEN=6;

    /**
     * This source-only IntDef backs the manager and validator annotations. At runtime the values
     * are plain ints, so any int can be passed in, and the validator rejects values outside this
     * list.
     */
    @IntDef({
            READY_TO_START,
            IDENTITY_SERVER_FOUND,
            PARTIAL_TOKEN_RETRIEVED,
            USERS_RETRIEVED,
            AUTHORIZATION_TOKEN_RETRIEVED,
            FAILED,
            UPDATING_TOKEN
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginStateEnum {
    }
}

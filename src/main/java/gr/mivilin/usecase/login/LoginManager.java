/*
 * Runs login as a chain of asynchronous calls, each continued by an event handler on the single
 * shared instance. login asks for the identity server. onReceiveIdentityServer then asks for a
 * partial token, and onReceivePartialTokenEvent asks for the user list. onReceiveUsers either
 * fails, picks the only user, or hands several users to the listener, and the chosen user's token
 * arrives in onReceiveToken. Each step moves the login state manager forward. Credentials and the
 * chosen user are kept in mLoginSessionProperties between steps. When no listener is set, a result
 * is parked as a pending action and replayed once setLoginManagerListener receives one.
 */
package gr.mivilin.usecase.login;

import android.util.Log;

import gr.mivilin.merchandize.R;
import gr.mivilin.usecase.login.authorization.AuthorizationManagerFactory;
import gr.mivilin.usecase.login.authorization.IAuthorizationManager;
import gr.mivilin.usecase.login.events.EventBusLoginEventCreator;
import gr.mivilin.usecase.login.events.EventBusLoginEventFeeder;
import gr.mivilin.usecase.login.events.ILoginEventCreator;
import gr.mivilin.usecase.login.events.ILoginEventFeeder;
import gr.mivilin.usecase.login.events.ILoginEventListener;
import gr.mivilin.usecase.login.events.OnFailureEvent;
import gr.mivilin.usecase.login.events.OnReceiveIdentityServer;
import gr.mivilin.usecase.login.events.OnReceivePartialToken;
import gr.mivilin.usecase.login.events.OnReceiveToken;
import gr.mivilin.usecase.login.events.OnReceiveUsers;
import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.login.models.PartialToken;
import gr.mivilin.usecase.login.models.User;
import gr.mivilin.usecase.login.net.ILoginCalls;
import gr.mivilin.usecase.login.net.LoginCallsWithRetrofit;
import gr.mivilin.usecase.login.pendingActions.IPendingUserActionsManager;
import gr.mivilin.usecase.login.pendingActions.PendingFailureMessageDelivery;
import gr.mivilin.usecase.login.pendingActions.PendingTokenReception;
import gr.mivilin.usecase.login.pendingActions.PendingUserActionsManager;
import gr.mivilin.usecase.login.pendingActions.PendingUserSelection;
import gr.mivilin.usecase.login.state.ILoginStateManager;
import gr.mivilin.usecase.login.state.LoginState;
import gr.mivilin.usecase.login.state.LoginStateManager;

import java.util.ArrayList;

public class LoginManager implements ILoginManager, ILoginEventListener {

    // ================================ Constants =================================================
    private static final String NO_USER_MESSAGE = Strings.get(R.string.NoUserWasFound);

    // ------------------------------------ Possible events ---------------------------------------
    private static final int GET_TOKEN_MULTIPLE_USERS     = 1;
    /**
     * These codes only tag the action handed to the pending-actions manager. Each of the three
     * handlers that can defer a result passes its own code.
     */
    private static final int RETRIEVE_SELECTED_USER_TOKEN = 2;
    private static final int FAILURE                      = 3;

    // ================================ Fields ====================================================
    private LoginSessionProperties mLoginSessionProperties;
    /**
     * Null means nobody is listening. Results then become pending actions instead of calls.
     */
    private LoginManagerListener   mCallback;

    // ================================ Components =====================================================
    private final ILoginEventFeeder       mLoginEventFeeder      = new EventBusLoginEventFeeder();
    /**
     * Handed to each new login calls object, and also used directly by onReceiveUsers to raise a
     * failure. Either way the result reaches this class through the onReceive and onFailure
     * handlers.
     */
    private final ILoginEventCreator      mLoginEventCreator     = new EventBusLoginEventCreator();
    private final IPendingUserActionsManager mPendingUserActionsManager = new PendingUserActionsManager();
    private final ILoginStateManager mLoginStateManager = new LoginStateManager();
    /**
     * Receives the retrieved user list in onReceiveUsers and an empty list in onFailure.
     */
    private final IAuthorizationManager authorizationManager = AuthorizationManagerFactory.getManager();

    // ================================ Storing LoginManager instance ===================================
    // Everything that depends on LoginManager uses the same shared instance
    private ILoginCalls mLoginCalls;
    /**
     * Created lazily by newInstance and shared by every caller of LoginManagerFactory.
     */
    private static LoginManager sInstance;

    // ---------------------------------------------------------------------------------------------
    private LoginManager() {}

    // ---------------------------------------------------------------------------------------------
    protected static LoginManager newInstance() {
        // The first call creates the instance, and later calls return the same object, so the
        // state and pending actions carry over between users of the manager.
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    // ================================ Methods ====================================================
    @Override
    public void login(final String username, final String password) {

        // Every login replaces the calls object. Only this method assigns it, so updateToken and
        // selectUser need a login to have run first on this instance.
        mLoginCalls = new LoginCallsWithRetrofit();
        mLoginCalls.attachLoginEventCreator(mLoginEventCreator);

        mLoginStateManager.changeState(LoginState.READY_TO_START);
        // Registering before the first request puts the handlers in place before any response
        // event can be delivered.
        mLoginEventFeeder.register(this);

        // A fresh properties object drops any user chosen in an earlier session.
        mLoginSessionProperties = new LoginSessionProperties();
        mLoginSessionProperties.mUsername = username;
        mLoginSessionProperties.mPassword = password;
        // First network step. The chain continues in onReceiveIdentityServer.
        mLoginCalls.getIdentityServer();
        // Wait onReceiveIdentityServer event
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void updateToken(final String username, final String password, final User user) {
        // This path skips the identity server, partial token and user list steps and goes straight
        // to the token request, so the state jumps to UPDATING_TOKEN instead.
        mLoginStateManager.changeState(LoginState.UPDATING_TOKEN);

        mLoginEventFeeder.register(this);

        mLoginSessionProperties = new LoginSessionProperties();
        mLoginSessionProperties.mUsername = username;
        mLoginSessionProperties.mPassword = password;
        // Stored so onReceiveToken can pass this user to the listener together with the new token.
        mLoginSessionProperties.mUser     = user;
        mLoginCalls.getToken(username, password, user);
        // Wait onReceiveToken event
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void selectUser(final User user) {
        // The method only proceeds when getState returns exactly 3. Any other state throws before
        // the session is touched.
        if (mLoginStateManager.getState() != 3) {
            throw new RuntimeException("No users were retrieved yet");
        }

        // The user is saved before the request so that onReceiveToken reports the user who was
        // actually chosen. The username and password come from the earlier login call.
        mLoginSessionProperties.mUser = user;
        mLoginCalls.getToken(mLoginSessionProperties.mUsername, mLoginSessionProperties.mPassword, user);
        // Wait onReceiveToken event
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void setLoginManagerListener(final LoginManagerListener loginManagerListener) {
        // Null is stored as well, which turns delivery back into pending actions.
        mCallback = loginManagerListener;
        if (loginManagerListener != null) {
            // A result that arrived while no listener was set is handed to the new listener now.
            if (mPendingUserActionsManager.hasPendingAction()) {
                mPendingUserActionsManager.executePendingAction(loginManagerListener);
            }
        }
    }

    // ========================== onEvent methods =============================================
    @Override
    public void onReceiveIdentityServer(final OnReceiveIdentityServer event) {
        mLoginStateManager.changeState(LoginState.IDENTITY_SERVER_FOUND);

        final String identityServer = event.getIdentityServer();
        // Uses the credentials saved by login together with the server address carried by the
        // event.
        mLoginCalls.getPartialToken(mLoginSessionProperties.mUsername, mLoginSessionProperties.mPassword, identityServer);
        // Wait onReceivePartialTokenEvent event
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void onReceivePartialTokenEvent(final OnReceivePartialToken event) {
        // Short pause before requesting the users
        try {
            // An interrupt only cuts the pause short. The stack trace is printed, and the handler
            // still changes state and requests the users.
            Thread.sleep(800);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        mLoginStateManager.changeState(LoginState.PARTIAL_TOKEN_RETRIEVED);

        PartialToken partialToken = event.getPartialToken();
        mLoginCalls.requestUsers(partialToken);
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void onReceiveUsers(final OnReceiveUsers event) {
        mLoginStateManager.changeState(LoginState.USERS_RETRIEVED);

        ArrayList<User> users = event.getUsers();
        // The list is stored before branching, so the authorization manager holds it even when it
        // is empty.
        authorizationManager.setUsers(users);

        // Zero users raise a failure event that arrives in onFailure with NO_USER_MESSAGE. One
        // user is selected here without asking the listener. Two or more users go to the listener,
        // which is expected to call selectUser with its choice.
        if (users.size() == 0) {
            mLoginEventCreator.createOnFailureEvent(NO_USER_MESSAGE);
        } else if (users.size() == 1) {
            selectUser(users.get(0));
        } else {
            if (mCallback == null) {
                // Keeps the whole list so the selection can be offered to a listener that
                // registers later.
                PendingUserSelection pendingUserSelection = new PendingUserSelection(users);
                mPendingUserActionsManager.setPendingAction(GET_TOKEN_MULTIPLE_USERS, pendingUserSelection);
            } else {
                mCallback.onMultipleUsers(users);
            }
        }

    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void onReceiveToken(final OnReceiveToken event) {
        mLoginStateManager.changeState(LoginState.AUTHORIZATION_TOKEN_RETRIEVED);

        LoginToken loginToken = event.getLoginToken();
        // The user comes from the session, set by selectUser or updateToken, not from the event.
        User user = mLoginSessionProperties.mUser;
        if (mCallback == null) {
            // Keeps the token and user until a listener is set.
            PendingTokenReception pendingTokenReception = new PendingTokenReception(loginToken,
                                                                                    user);
            mPendingUserActionsManager.setPendingAction(RETRIEVE_SELECTED_USER_TOKEN,
                                                        pendingTokenReception);
        } else {
            mCallback.onTokenRetrieved(loginToken, user);
        }
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void onFailure(final OnFailureEvent event) {
        mLoginStateManager.changeState(LoginState.FAILED);

        // Clearing the users stops the authorization manager from keeping a list from a failed
        // attempt.
        authorizationManager.setUsers(new ArrayList<User>());
        String errorMessage = event.getErrorMessage();
        if (mCallback == null) {
            PendingFailureMessageDelivery failureMessageDelivery = new PendingFailureMessageDelivery(
                    errorMessage);
            // Only one pending action is set per result, tagged with the FAILURE code.
            mPendingUserActionsManager.setPendingAction(FAILURE, failureMessageDelivery);
        } else {
            mCallback.onFailure(errorMessage);
        }
    }

    // =================================== CLASSES ===================================================
    private final class LoginSessionProperties {

        /**
         * Written only by login, updateToken and selectUser, and read by the later handlers in the
         * chain.
         */
        private String mUsername, mPassword;
        private User mUser;
    }

    // ----------------------------------------------
    public static abstract class LoginManagerListener {

        /**
         * Each default method only logs at error level. Listeners override the events they handle,
         * and any event left to a default is just logged.
         */
        private static final String TAG = "LoginManagerListener";

        // =============================================
        public void onMultipleUsers(final ArrayList<User> users) {
            Log.e(TAG, "Consumed on multiple users event");
        }

        // --------------------------------------------
        public void onTokenRetrieved(final LoginToken loginToken, final User user) {
            Log.e(TAG, "Consumed on token retrieved event");
        }

        // --------------------------------------------
        public void onFailure(final String errorMessage) {
            Log.e(TAG, "Consumed on failure event");
        }
    }
}

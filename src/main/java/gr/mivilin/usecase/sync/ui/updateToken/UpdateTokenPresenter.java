/*
 * Drives the token refresh: updateToken first posts a UI action that hides errors and shows
 * progress, then asks the login manager to refresh the token for the last authorized user. The
 * manager answers through the listener registered in the constructor. On success the token is
 * stored and an action dismisses the dialog and posts a sticky OnTokenUpdatedEvent; on failure an
 * action shows the error and hides progress. Every UI change goes through post() with a UiAction
 * subclass instead of calling getUi() directly.
 */
package gr.mivilin.usecase.sync.ui.updateToken;

import com.lanlavio.mvp.Presenter;

import gr.mivilin.usecase.login.ILoginManager;
import gr.mivilin.usecase.login.LoginManager;
import gr.mivilin.usecase.login.LoginManagerFactory;
import gr.mivilin.usecase.login.authorization.AuthorizationManagerFactory;
import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.login.models.User;

import org.greenrobot.eventbus.EventBus;

public class UpdateTokenPresenter extends Presenter<UpdateTokenView> {
    private transient ILoginManager mLoginManager;

    public UpdateTokenPresenter() {
        super();

        mLoginManager = LoginManagerFactory.getLoginManager();
        // The listener field is set by its initializer before this constructor body runs, so a
        // non-null listener is registered here.
        mLoginManager.setLoginManagerListener(mLoginManagerListener);
    }

    public void updateToken(String username, String password) {
        // The progress state is posted before the request starts, so the UI shows loading even if
        // the manager answers at once.
        UpdateTokenAction action = new UpdateTokenAction();
        post(action);

        User lastAuthorizedUser = AuthorizationManagerFactory.getManager().getLastAuthorizedUser();
        mLoginManager.updateToken(username, password, lastAuthorizedUser);
    }

    private class UpdateTokenAction extends UiAction<UpdateTokenView> {
        @Override
        public void act() {
            getUi().hideErrorView();
            getUi().showProgressView();
        }
    }

    private class OnFailureAction extends UiAction<UpdateTokenView> {
        private final String mErrorMessage;

        OnFailureAction(String errorMessage) {
            super();
            mErrorMessage = errorMessage;
        }

        @Override
        public void act() {
            getUi().showErrorView(mErrorMessage);
            getUi().hideProgressView();
        }
    }

    private class OnSuccessfulUpdateAction extends UiAction<UpdateTokenView> {
        @Override
        public void act() {
            getUi().onSuccessfulUpdate();
            // Posting sticky lets subscribers that register later still receive the last update
            // event.
            EventBus.getDefault().postSticky(new OnTokenUpdatedEvent());
        }
    }

    private LoginManager.LoginManagerListener mLoginManagerListener = new LoginManager.LoginManagerListener() {
        @Override
        public void onTokenRetrieved(LoginToken token, User user) {
            //save token
            AuthorizationManagerFactory.getManager().storeToken(token, user);
            post(new OnSuccessfulUpdateAction());
        }

        @Override
        public void onFailure(String errorMessage) {
            post(new OnFailureAction(errorMessage));
        }
    };


}

/*
 * Ties token storage, a cached list of known users and token validation into one authorization
 * service. storeToken adds the user to the cached list when absent, then hands token and user to
 * the preferences-backed store. isAuthorized reads the last logged-in user from
 * SharedPreferencesManager, requires it to equal the given user, and passes the stored token to
 * the validator the factory returns. The token store and the user cache both go through
 * SharedPreferencesManager.getInstance().
 */
package gr.mivilin.usecase.login.authorization;

import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.usecase.login.authorization.store.ITokenStoreProcess;
import gr.mivilin.usecase.login.authorization.store.TokenStoreInPrefsProcess;
import gr.mivilin.usecase.login.authorization.validation.TokenValidationProcessFactory;
import gr.mivilin.usecase.login.cache.IUserCache;
import gr.mivilin.usecase.login.cache.UserCacheInPrefs;
import gr.mivilin.usecase.login.models.LoginToken;
import gr.mivilin.usecase.login.models.User;

import java.util.ArrayList;

class AuthorizationManager implements IAuthorizationManager{

    private final ITokenStoreProcess mTokenStoreProcess = new TokenStoreInPrefsProcess();
    private IUserCache mUserCache = new UserCacheInPrefs();

    AuthorizationManager() {
    }

    @Override
    public void storeToken(LoginToken token, User user) {
        ArrayList<User> users = mUserCache.getUsers();
        if(users == null || !users.contains(user)){
            // The list is copied and written back whole because setUsers replaces the full list.
            // For example, a cache of [A] plus B becomes [A, B]. Storing A again leaves the list
            // as it is, but its token is still stored.
            ArrayList<User> userList = users == null ? new ArrayList<User>() : new ArrayList<User>(users);
            userList.add(user);
            mUserCache.setUsers(userList);
        }
        // The token is stored whether or not the user was new. This also records the user as the
        // previous logged-in user.
        mTokenStoreProcess.store(token, user);
    }

    @Override
    public LoginToken getStoredToken(User user) {
        return mTokenStoreProcess.retrieve(user);
    }

    @Override
    public User getLastAuthorizedUser() {
        return SharedPreferencesManager.getInstance().getPreviousLoggedInUser();
    }

    @Override
    public boolean isAuthorized(User user) {
        User lastAuthorizedUser = getLastAuthorizedUser();
        //STEP 1 is there a previously authorized user
        if(lastAuthorizedUser == null)
            return false;
        //STEP 2 is provided and previously authorized users are the same
        if(!user.equals(lastAuthorizedUser))
            return false;
        //STEP 3 is the token present and is valid
        LoginToken token = mTokenStoreProcess.retrieve(user);
        // The validator is chosen on each call. With internet the token must not have expired.
        // Without it, any non-null token passes.
        return TokenValidationProcessFactory.get().isValid(token);
    }

    @Override
    public void removeAuthorization(User user) {
        if(user == null)
            return;
        // Authorization can only be removed for the same user, by equals, that preferences hold as
        // last logged in.
        if(!user.equals(getLastAuthorizedUser()))
            throw new RuntimeException("You can not remove authorization of another user");
        // Storing a null token overwrites the saved token. Then the whole user list is emptied,
        // not only this user's entry.
        storeToken(null, user);
        mUserCache.setUsers(new ArrayList<User>());
    }

    @Override
    public void setUsers(ArrayList<User> users) {
        mUserCache.setUsers(users);
    }

    @Override
    public ArrayList<User> getUsers() {
        return mUserCache.getUsers();
    }
}

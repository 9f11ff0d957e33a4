/*
 * Contract for starting a sync run from parameters and a login token, and for receiving its
 * events.
 */
package gr.mivilin.usecase.sync.process;

import gr.mivilin.usecase.login.models.LoginToken;

public interface ISyncManager {

    void synchronize(SyncParams params, LoginToken loginToken);

    void setListener(SyncManager.SyncCallback listener);

}

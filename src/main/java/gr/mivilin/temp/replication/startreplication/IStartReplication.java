package gr.mivilin.temp.replication.startreplication;

import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

public interface IStartReplication {

    /**
     * Interface constants are set once on first use, so later URL changes in preferences are not
     * picked up here.
     */
    String WEB_SERVICE_URL = SharedPreferencesManager.getInstance().getURL();

    HttpResponseResult       startReplication();

}

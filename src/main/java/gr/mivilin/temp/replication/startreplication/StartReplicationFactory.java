/*
 * Chooses which start-replication request to send, based on the web service version kept in the
 * shared preferences.
 */
package gr.mivilin.temp.replication.startreplication;

import gr.mivilin.merchandizeClasses.SynchronizationObject;
import gr.mivilin.temp.webservice.version.WebServiceVersionComparator;

public class StartReplicationFactory {

    public static IStartReplication getStartReplication(SynchronizationObject synchronizationObject) {

        // Only a stored version strictly newer than 1.0.2018.0112 gets the device-ID request; an
        // equal, older or badly formatted version falls back to the ExtraData2 request.
        if (WebServiceVersionComparator.currentIsNewerThan("1.0.2018.0112"))
            return new StartReplicationWithDeviceID(synchronizationObject);

        return new StartReplicationWithExtraData2(synchronizationObject);
    }

}

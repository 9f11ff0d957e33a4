/*
 * Single-call contract that starts a server replication and returns the HTTP result.
 */
package gr.mivilin.temp.replication.startreplication;

import gr.mivilin.databasecommunication.HttpResponseResult;

public interface IStartReplication {

    HttpResponseResult       startReplication();

}

package gr.jalrafen.pocketbiz.databaselayer.dao;

import gr.jalrafen.pocketbiz.databaselayer.gateway.IDbGateway;
import gr.mivilin.databasecommunication.DbResult;

/**
 * @param <P> type of the model that retrieve builds from the query's rows
 */
public interface IRetrieveDao<P> {

    DbResult executeRetrieveQuery(String query, IDbGateway dbGateway);

    String constructRetrieveQuery(Object... params);

    P retrieve(Object... params) throws Exception;
}

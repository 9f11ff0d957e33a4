package gr.jalrafen.pocketbiz.databaselayer.dao;

import gr.jalrafen.pocketbiz.databaselayer.gateway.IDbGateway;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.DeleteCommand;

public interface IDeleteDao {

    DbResult executeDeleteQuery(DeleteCommand[] commands, IDbGateway dbGateway);

    DeleteCommand[] constructDeleteQuery(Object... params);

    DbResult delete(Object... params) throws Exception;
}

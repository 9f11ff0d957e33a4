package gr.jalrafen.pocketbiz.databaselayer.dao;

import gr.jalrafen.pocketbiz.databaselayer.gateway.IDbGateway;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.UpdateCommand;

public interface IUpdateDao {

    DbResult executeUpdateQuery(UpdateCommand[] commands, IDbGateway dbGateway);

    UpdateCommand[] constructUpdateQuery(Object... params);

    DbResult update(Object... params) throws Exception;
}

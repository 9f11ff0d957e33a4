package gr.jalrafen.pocketbiz.databaselayer.dao;

import gr.jalrafen.pocketbiz.databaselayer.gateway.IDbGateway;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.InsertCommand;

public interface IInsertDao {

    DbResult executeInsertQuery(InsertCommand[] commands, IDbGateway dbGateway);

    InsertCommand[] constructInsertQuery(Object... params);

    DbResult insert(Object... params) throws Exception;
}

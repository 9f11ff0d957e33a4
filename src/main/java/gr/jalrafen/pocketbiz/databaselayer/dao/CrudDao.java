/*
 * Base DAO in which insert, update and delete each run a batch of commands inside one gateway
 * transaction and commit only when the returned DbResult reports no error. Retrieve passes the raw
 * query to the gateway with no transaction. Subclasses build the commands and implement the public
 * operations, with P as the type that retrieve returns.
 */
package gr.jalrafen.pocketbiz.databaselayer.dao;

import gr.jalrafen.pocketbiz.databaselayer.gateway.IDbGateway;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.DeleteCommand;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.databasecommunication.UpdateCommand;

public abstract class CrudDao<P> implements IDeleteDao, IInsertDao, IRetrieveDao<P>, IUpdateDao{

    @Override
    public DbResult executeInsertQuery(InsertCommand[] commands, IDbGateway dbGateway) {
        // Stays as the returned result only if executeInserts throws, so the error can still be
        // recorded.
        DbResult dbResult = new DbResult();
        dbGateway.beginTransaction();
        try {
            dbResult = dbGateway.executeInserts(commands);
            // When the gateway reports an error, the transaction ends without a commit.
            if (!dbResult.getErrorOccured())
                dbGateway.commitTransaction();
        }
        catch (Exception ex)
        {
            // If commitTransaction throws, the gateway's own result is marked as failed.
            dbResult.setErrorOccured(true);
            dbResult.setErrorMessage(ex.getMessage());
        }
        finally {
            // Runs on every path, after a commit and after a failure alike.
            dbGateway.endTransaction();
        }
        return dbResult;
    }

    @Override
    public DbResult executeRetrieveQuery(String query, IDbGateway dbGateway) {
        return dbGateway.executeRawQuery(query);
    }

    @Override
    public DbResult executeUpdateQuery(UpdateCommand[] commands, IDbGateway dbGateway) {
        // Same transaction pattern as executeInsertQuery, applied to update commands.
        DbResult dbResult = new DbResult();
        dbGateway.beginTransaction();
        try {
            dbResult = dbGateway.executeUpdates(commands);
            if (!dbResult.getErrorOccured())
                dbGateway.commitTransaction();
        }
        catch (Exception ex)
        {
            dbResult.setErrorOccured(true);
            dbResult.setErrorMessage(ex.getMessage());
        }
        finally {
            dbGateway.endTransaction();
        }
        return dbResult;
    }

    @Override
    public DbResult executeDeleteQuery(DeleteCommand[] commands, IDbGateway dbGateway) {
        // Same transaction pattern as executeInsertQuery, applied to delete commands.
        DbResult dbResult = new DbResult();
        dbGateway.beginTransaction();
        try {
            dbResult = dbGateway.executeDeletes(commands);
            if (!dbResult.getErrorOccured())
                dbGateway.commitTransaction();
        }
        catch (Exception ex)
        {
            dbResult.setErrorOccured(true);
            dbResult.setErrorMessage(ex.getMessage());
        }
        finally {
            dbGateway.endTransaction();
        }
        return dbResult;
    }

    /**
     * The abstract builders produce the command arrays that the execute methods run inside a
     * transaction.
     */
    @Override
    public abstract DeleteCommand[] constructDeleteQuery(Object... params);

    @Override
    public abstract InsertCommand[] constructInsertQuery(Object... params);

    @Override
    public abstract String constructRetrieveQuery(Object... params);

    @Override
    public abstract UpdateCommand[] constructUpdateQuery(Object... params);

    @Override
    public abstract DbResult delete(Object... params) throws Exception;

    @Override
    public abstract DbResult insert(Object... params) throws Exception;

    @Override
    public abstract P retrieve(Object... params) throws Exception;

    @Override
    public abstract DbResult update(Object... params) throws Exception;
}

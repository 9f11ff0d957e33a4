package gr.mivilin.databasecommunication;

import android.content.Context;

/**
 * Runs a set of commands on the local database in one transaction, whatever the application mode
 * is: either all of them take effect or none.
 */
public class DatabaseTransactionForLocalDb {

	private Context mContext;

	private DatabaseCommunicationProperties mDbProperties;

	private Command[] mCommands = new Command[0];

	public DatabaseTransactionForLocalDb(Context context, DatabaseCommunicationProperties dbProperties) {
		mContext = context;
		mDbProperties = dbProperties;
	}

	public void setCommands(Command[] commands) {
		mCommands = commands;
	}

	/**
	 * Runs the commands in their order. At the first failure the transaction is rolled back and
	 * the result holds the error.
	 */
	public DbResult executeTransaction() {
		DbResult result = new DbResult();
		LocalDbManager dbManager = new LocalDbManager(mContext, mDbProperties);
		dbManager.openDBWritable();
		dbManager.beginTransaction();
		try {
			for (Command command : mCommands) {
				switch (command.getCommandCode()) {
				case Command.INSERT_COMMAND:
					result = InteractingWithLocalDbManager.executeInsertsInLocalDB(dbManager, new InsertCommand[] { (InsertCommand) command });
					break;
				case Command.DELETE_COMMAND:
					result = InteractingWithLocalDbManager.executeDeletesInLocalDb(dbManager, new DeleteCommand[] { (DeleteCommand) command });
					break;
				default:
					result = InteractingWithLocalDbManager.executeUpdatesInLocalDb(dbManager, new UpdateCommand[] { (UpdateCommand) command });
					break;
				}
				if (result.getErrorOccured()) {
					return result;
				}
			}
			dbManager.commitTransaction();
		} finally {
			dbManager.endTransaction();
			dbManager.closeDB();
		}
		return result;
	}
}

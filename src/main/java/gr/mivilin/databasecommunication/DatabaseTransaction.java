/*
 * Collects insert, update and delete commands and runs them as one transaction, either on the
 * local database through LocalDbManager or as a single SQL batch sent to the web service. The mode
 * is fixed at construction from the offline/online code. Callers add commands and call
 * beginTransaction before executeTransaction. beginTransaction opens the local manager in offline
 * mode and starts the online SQL text. Offline, consecutive commands of the same kind and table
 * run as one batch. Every outcome is a JSONArray holding one object with "success" and
 * "description".
 */
package gr.mivilin.databasecommunication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;

public class DatabaseTransaction {
	/**
	 * Commands in the order they will run; offline batching keeps this order.
	 */
	private ArrayList<Command> 	commands 	= new ArrayList<Command>();
	private LocalDbManager 		dbManager;
	private Context 			context;
	private Activity 			activity;
	/**
	 * Set only by the constructor, so later property changes do not switch the mode.
	 */
	private boolean 			isOffline;
	private ProgressDialog 		activityDialog;
	/**
	 * Starts as null and is reset only by beginTransaction, so the online path needs
	 * beginTransaction before each run.
	 */
	private String 				onlineSql;
	private DatabaseCommunicationProperties dbProperties;
	
	public DatabaseTransaction(Activity current, ProgressDialog activityDialog, DatabaseCommunicationProperties dbProperties){
		// Delegates for mode and properties, then keeps the activity and dialog so that an online
		// run reports progress in that dialog.
		this(current, dbProperties);
		this.activity = current;
		this.activityDialog = activityDialog;
	}
	
	/**
	 * A transaction without an activity: online it is sent without a progress dialog.
	 */
	public DatabaseTransaction(Context current, DatabaseCommunicationProperties dbProperties){
		this.context = current;
		this.dbProperties = dbProperties;
		
		// Code 2 means offline; any other value means online.
		if (InteractingWithDatabaseManager.getOfflineOnlineCode(dbProperties)==2){
			isOffline = true;
		}else{
			isOffline = false;
		}
	}
	public void setCommands(Command[] _commands){
		// Replaces, rather than extends, the pending commands, keeping the array's order.
		commands.clear();
		for (int i = 0; i < _commands.length; i++){
			commands.add(_commands[i]);
		}
	}
	
	public int getNumberOfCommands(){
		return commands.size();
	}
	
	public void addCommandForTransaction(Command command){
		commands.add(command);
	}
	
	public void beginTransaction(DatabaseCommunicationProperties dbProperties){
		// Replaces the properties given at construction. Only offline mode creates the
		// LocalDbManager here.
		this.dbProperties = dbProperties;
		if (isOffline){
			dbManager = new LocalDbManager(this.context, dbProperties);
		}
		onlineSql="BEGIN TRANSACTION ";
	}
	
	/**
	 * Runs the commands on the local database whatever the application mode is.
	 */
	public JSONArray executeTransactionOffline(){
		// Creates the manager if beginTransaction did not, e.g. in online mode, so local execution
		// can be forced regardless of the mode.
		if (dbManager == null){
			dbManager = new LocalDbManager(this.context, this.dbProperties);
		}
		return executeTransaction(true);
	}
	
	/**
	 * Runs the commands on the local database (offline mode) or sends them to the web service in
	 * one transaction (online mode).
	 */
	public JSONArray executeTransaction(){
		return executeTransaction(isOffline);
	}
	
	private JSONArray executeTransaction(boolean offline){

		JSONArray jArray;
		// Without commands nothing is opened, and the error array is returned at once.
		if (commands.isEmpty()){
			return createErrorJsonArray("There are currently no inserted commands.", 2);
		}else{
			jArray = new JSONArray();
		}
		
		if (offline){
			// The database is opened writable before the transaction starts and closed on both the
			// success and the failure path.
			dbManager.openDBWritable();
			try {
				dbManager.beginTransaction(2);
				DeleteCommand[] toExecuteDeletes;
				InsertCommand[] toExecuteInserts;
				UpdateCommand[] toExecuteUpdates;
				
				// Pending batches, one list per kind. After each loop pass at most one list is
				// non-empty, because every other kind's list is flushed. Batches therefore run in
				// command order.
				ArrayList<DeleteCommand> deletes = new ArrayList<DeleteCommand>();
				ArrayList<UpdateCommand> updates = new ArrayList<UpdateCommand>();
				ArrayList<InsertCommand> inserts = new ArrayList<InsertCommand>();
				
				DbResult localResult;
				int length = commands.size();
				int i;
				// Trace for Ins(A), Ins(A), Upd(A), Ins(B): passes 0 and 1 fill inserts with two
				// commands. Pass 2 queues the update and flushes both inserts as one batch. Pass 3
				// flushes the update and queues Ins(B), which the code after the loop flushes.
				// Table names compare case-insensitively.
				for (int j = 0; j < length; j++){
					
					// command code 2: delete
					if (commands.get(j).getCommandCode() == Command.DELETE_COMMAND){
						if (deletes.size()!=0){
							if (deletes.get(deletes.size()-1).getTable().equalsIgnoreCase(commands.get(j).getTable())){
								deletes.add((DeleteCommand)commands.get(j));
							}else
							{
								toExecuteDeletes = new DeleteCommand[deletes.size()];
								for ( i = 0; i < toExecuteDeletes.length; i++){
									toExecuteDeletes[i] = deletes.get(i);
								}
								localResult = InteractingWithDatabaseManager.executeDeletesInLocalDb(dbManager, toExecuteDeletes, this.dbProperties);
								if (localResult.getErrorOccured()==true){
									// A failed batch throws, which skips every later batch and the
									// commit and lands in the catch below.
									throw new Exception("Error when executing the delete: " + localResult.getErrorMessage());
								}
								deletes.clear();
								deletes.add((DeleteCommand)commands.get(j));
							}
						}
						else{
							deletes.add((DeleteCommand)commands.get(j));
						}
					}else{
						if (deletes.size()!=0){
							toExecuteDeletes = new DeleteCommand[deletes.size()];
							for ( i = 0; i < toExecuteDeletes.length; i++){
								toExecuteDeletes[i] = deletes.get(i);
							}
							localResult = InteractingWithDatabaseManager.executeDeletesInLocalDb(dbManager, toExecuteDeletes, this.dbProperties);
							if (localResult.getErrorOccured()==true){
								throw new Exception("Error when executing the delete: " + localResult.getErrorMessage());
							}
							deletes.clear();
						}
					}
					
					// command code 3: update
					if (commands.get(j).getCommandCode() == Command.UPDATE_COMMAND){
						if (updates.size()!=0){
							if (updates.get(updates.size()-1).getTable().equalsIgnoreCase(commands.get(j).getTable())){
								updates.add((UpdateCommand)commands.get(j));
							}else
							{
								toExecuteUpdates = new UpdateCommand[updates.size()];
								for ( i = 0; i < toExecuteUpdates.length; i++){
									toExecuteUpdates[i] = updates.get(i);
								}
								localResult = InteractingWithDatabaseManager.executeUpdatesInLocalDb(dbManager, toExecuteUpdates, this.dbProperties);
								if (localResult.getErrorOccured()==true){
									throw new Exception("Error when executing the update: " + localResult.getErrorMessage());
								}
								updates.clear();
								updates.add((UpdateCommand)commands.get(j));
							}
						}
						else{
							updates.add((UpdateCommand)commands.get(j));
						}
					}else{
						if (updates.size()!=0){
							toExecuteUpdates = new UpdateCommand[updates.size()];
							for ( i = 0; i < toExecuteUpdates.length; i++){
								toExecuteUpdates[i] = updates.get(i);
							}
							localResult = InteractingWithDatabaseManager.executeUpdatesInLocalDb(dbManager, toExecuteUpdates, this.dbProperties);
							if (localResult.getErrorOccured()==true){
								throw new Exception("Error when executing the update: " + localResult.getErrorMessage());
							}
							updates.clear();
						}
					}
					
					// command code 1: insert
					if (commands.get(j).getCommandCode() == Command.INSERT_COMMAND){
						if (inserts.size()!=0){
							if (inserts.get(inserts.size()-1).getTable().equalsIgnoreCase(commands.get(j).getTable())){
								inserts.add((InsertCommand)commands.get(j));
							}else
							{
								toExecuteInserts = new InsertCommand[inserts.size()];
								for ( i = 0; i < toExecuteInserts.length; i++){
									toExecuteInserts[i] = inserts.get(i);
								}
								localResult = InteractingWithDatabaseManager.executeInsertsInLocalDB(dbManager, toExecuteInserts, this.dbProperties);
								if (localResult.getErrorOccured()==true){
									throw new Exception("Error when executing the insert: " + localResult.getErrorMessage());
								}
								inserts.clear();
								inserts.add((InsertCommand)commands.get(j));
							}
						}
						else{
							inserts.add((InsertCommand)commands.get(j));
						}
					}else{
						if (inserts.size()!=0){
							toExecuteInserts = new InsertCommand[inserts.size()];
							for ( i = 0; i < toExecuteInserts.length; i++){
								toExecuteInserts[i] = inserts.get(i);
							}
							localResult = InteractingWithDatabaseManager.executeInsertsInLocalDB(dbManager, toExecuteInserts, this.dbProperties);
							if (localResult.getErrorOccured()==true){
								throw new Exception("Error when executing the insert: " + localResult.getErrorMessage());
							}
							inserts.clear();
						}
					}
				}
				
				// Leftover batch from the last commands; at most one of these three lists can be
				// non-empty here.
				if (inserts.size()!=0){
					toExecuteInserts = new InsertCommand[inserts.size()];
					for ( i = 0; i < toExecuteInserts.length; i++){
						toExecuteInserts[i] = inserts.get(i);
					}
					localResult = InteractingWithDatabaseManager.executeInsertsInLocalDB(dbManager, toExecuteInserts, this.dbProperties);
					if (localResult.getErrorOccured()==true){
						throw new Exception("Error when executing the insert: " + localResult.getErrorMessage());
					}
					inserts.clear();
				}
				
				if (deletes.size()!=0){
					toExecuteDeletes = new DeleteCommand[deletes.size()];
					for ( i = 0; i < toExecuteDeletes.length; i++){
						toExecuteDeletes[i] = deletes.get(i);
					}
					localResult = InteractingWithDatabaseManager.executeDeletesInLocalDb(dbManager, toExecuteDeletes, this.dbProperties);
					if (localResult.getErrorOccured()==true){
						throw new Exception("Error when executing the delete: " + localResult.getErrorMessage());
					}
					deletes.clear();
				}
				
				if (updates.size()!=0){
					toExecuteUpdates = new UpdateCommand[updates.size()];
					for ( i = 0; i < toExecuteUpdates.length; i++){
						toExecuteUpdates[i] = updates.get(i);
					}
					localResult = InteractingWithDatabaseManager.executeUpdatesInLocalDb(dbManager, toExecuteUpdates, this.dbProperties);
					if (localResult.getErrorOccured()==true){
						throw new Exception("Error when executing the update: " + localResult.getErrorMessage());
					}
					updates.clear();
				}
				
				// Reached only if every batch succeeded.
				dbManager.commitTransaction();				
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure the transaction is ended without commit and the database closed;
				// the result carries the exception message.
				dbManager.endTransaction();
				dbManager.closeDB();
				return createErrorJsonArray(e.getMessage(), 1);
			}
			dbManager.endTransaction();
			// Success result: "success" true, an empty "description", and "jsonresult" holding the
			// text "[]" of an empty array.
			JSONObject obj = new JSONObject();
			
			try {
				obj.put("success", true);
				obj.put("description", "");
				obj.put("jsonresult", new JSONArray().toString());
			} catch (JSONException e) {
				e.printStackTrace();
				return createErrorJsonArray(e.getMessage(),2);
			}
			
			jArray.put(obj);
			
			dbManager.closeDB();
		}else{
			// Each command's SQL is appended in order, chosen by its class.
			for (int j = 0; j < commands.size(); j++){
				if (commands.get(j) instanceof InsertCommand){
					onlineSql = onlineSql + InteractingWithDatabaseManager.createInsertCommandForOnlineExecution((InsertCommand) commands.get(j), false);
				}
				if (commands.get(j) instanceof UpdateCommand){
					onlineSql = onlineSql + InteractingWithDatabaseManager.createUpdateCommandForOnlineExecution((UpdateCommand) commands.get(j));
				}
				if (commands.get(j)instanceof DeleteCommand){
					onlineSql = onlineSql + InteractingWithDatabaseManager.createDeleteCommandForOnlineExecution((DeleteCommand) commands.get(j));
				}
			}
			// Closes the batch with SQL Server syntax that commits when @@ERROR is 0 and rolls
			// back otherwise.
			onlineSql = onlineSql + "if @@ERROR=0 begin commit transaction end else begin rollback transaction end";
			// With an activity the web call shows the progress dialog; a context-only transaction
			// uses the call without a dialog.
			if (this.activity != null){
				jArray = InteractingWithDatabaseManager.executeWebServiceCommand(this.activity, onlineSql, 101, this.activityDialog, this.dbProperties);
			}else{
				jArray = InteractingWithDatabaseManager.executeWebServiceCommandWithoutDialog(this.context, onlineSql, 101, this.dbProperties);
			}
		}
		return jArray;
	}
	
	/**
	 * All three branches store the same description, and errorCode is not written out: ("x", 1)
	 * gives [{"success":false,"description":"x"}].
	 */
	private static JSONArray createErrorJsonArray (String description, int errorCode){
		
		JSONArray jArray = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.put("success", false);
			
			if (errorCode == 0){
				obj.put("description", description);
			}else if (errorCode == 1) {//local dbError
				obj.put("description", description);
			}else{
				obj.put("description", description);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		jArray.put(obj);
		return jArray;
		
	}
}

package gr.mivilin.merchandize;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.merchandizeAdapters.DatabaseExplorerTreeViewAdapter;
import gr.mivilin.merchandizeAdapters.DatabaseExplorerTreeViewItem;
import gr.mivilin.merchandizeAdapters.QueryAnalyzerListAdapter;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.ArrayList;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeViewList;

/**
 * 	This activity queries the local database and presents the results in a list.
 * 	It also offers an explorer of the database's tables and their columns.
 */
public class QueryAnalyzerActivity extends TabActivity
{
	// Context
	private Context context;

	//	Query analyzer parameters
	private final String QUERY_EDITOR_TAB_INDICATOR = "Query Editor";
	/**
	 * The tab tags also serve as the visible tab labels.
	 */
	private final String QUERY_RESULTS_TAB_INDICATOR = "Query Results";
	private final String DATABASE_EXPLORER_TAB_INDICATOR = "Database Explorer";
	/**
	 * Holds the last query to run, set by either execute button.
	 */
	private String query = "";
	private String errorMsg = "";
	
	//ISessionParams
	private ISessionParams mSessionParams = SessionParamsProvider.provide();

	private TabHost tabHost;
	private RelativeLayout tab1;
	private RelativeLayout tab2;
	private LinearLayout tab3;
	private DatabaseExplorerTreeViewAdapter treeAdapter;
	private ArrayList<DatabaseExplorerTreeViewItem> database_explorer_items;

	/**
	 * Removing dialog 17 makes the next showDialog(17) rebuild it with the current errorMsg
	 * instead of the cached message.
	 */
	protected DialogInterface.OnClickListener OKbtnError_Click = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			removeDialog(17);
		}
	};
	
	private View.OnClickListener tab1ExecuteButton_Click = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			//	Get the query from the query editor textfield and execute it
			EditText queryText = (EditText)findViewById(R.id.queryInputEditText);
			query = queryText.getText().toString();
			
			// Only an exactly empty string is rejected; whitespace-only text is sent to the
			// database.
			if(query.equalsIgnoreCase(""))	
			{
				Toast.makeText(context, R.string.QueryAnalyzerNoQueryInsertedToastMsg, Toast.LENGTH_SHORT).show();
			}
			else
			{
				getQueryResult();
			}
		}
	};
	
	private View.OnClickListener tab2ExecuteButton_Click = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			// null when no tree item is selected.
			DatabaseExplorerTreeViewItem table = treeAdapter.getSelectedItem();
			if(table == null)
			{
				return;
			}
			
			// An empty table name leaves nothing to query, so the click is ignored.
			if(table.getTableName().equalsIgnoreCase(""))
			{
				return;
			}
			else
			{
				query = "select * from " + table.getTableName();
			}
			
			if(query.equalsIgnoreCase(""))
			{
				Toast.makeText(context, R.string.QueryAnalyzerNoQueryInsertedToastMsg, Toast.LENGTH_SHORT).show();
			}
			else
			{
				getQueryResult();
			}	
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Resources res;		//	used for the icon drawables
		TabHost.TabSpec tab;
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.query_analyzer);
		
		context = this;
		
		((Button) findViewById(R.id.queryInputTab1ExcecuteButton)).setOnClickListener(tab1ExecuteButton_Click);
		// Starts disabled with the no-table label.
		Button executeElement2Button = (Button) findViewById(R.id.queryInputTab2ExcecuteButton);
		executeElement2Button.setText(R.string.QueryAnalyzerNoTableToExecuteButtonLabel);
		executeElement2Button.setEnabled(false);
		executeElement2Button.setOnClickListener(tab2ExecuteButton_Click);
		
		// Resources for icons
		res = getResources();
		
		tabHost = getTabHost();
		
		tab1 = (RelativeLayout) findViewById(R.id.DatabaseQueryTab1RelativeLayout);
		tab2 = (RelativeLayout) findViewById(R.id.DatabaseQueryTab2RelativeLayout);
		tab3 = (LinearLayout) findViewById(R.id.DatabaseQueryTab3LinearLayout);
		
		//Tab for Query Editor
		tab = tabHost.newTabSpec(QUERY_EDITOR_TAB_INDICATOR)
		.setIndicator(QUERY_EDITOR_TAB_INDICATOR,res.getDrawable(R.drawable.ic_tab_queryinput))
		.setContent(new TabHost.TabContentFactory(){
			// Each tab shows a layout already inflated from query_analyzer.
			public View createTabContent(String tag) {return tab1;}
		});
		tabHost.addTab(tab);
		
		//Tab for Database Explorer
		tab = tabHost.newTabSpec(DATABASE_EXPLORER_TAB_INDICATOR)
		.setIndicator(DATABASE_EXPLORER_TAB_INDICATOR,res.getDrawable(R.drawable.ic_tab_dbexplorer))
		.setContent(new TabHost.TabContentFactory(){
			public View createTabContent(String tag) {return tab2;}
		});
		tabHost.addTab(tab);
		
		//Tab for Query Results
		tab = tabHost.newTabSpec(QUERY_RESULTS_TAB_INDICATOR)
		.setIndicator(QUERY_RESULTS_TAB_INDICATOR,res.getDrawable(R.drawable.ic_tab_queryresult))
		.setContent(new TabHost.TabContentFactory(){
			public View createTabContent(String tag) {return tab3;}
		});
		tabHost.addTab(tab);
		
		// Tabs are indexed in the order added: 0 Query Editor, 1 Database Explorer, 2 Query
		// Results. Showing each tab once makes TabHost create all of their contents; the activity
		// opens on the Database Explorer.
		tabHost.setCurrentTab(1);
		tabHost.setCurrentTab(2);
		tabHost.setCurrentTab(0);
		tabHost.setCurrentTab(1);
		
		createTreeView();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		
		switch(id)
		{
			case 17:
					dialogBuilder.setCancelable(false);
					dialogBuilder.setTitle(R.string.MainAlertDialogTitle);
					dialogBuilder.setMessage(errorMsg);
					dialogBuilder.setNeutralButton( context.getString(R.string.OKAlertBtn), OKbtnError_Click);
					return dialogBuilder.create();
			default:
				return super.onCreateDialog(id);
		}
	}
	
	private void getQueryResult()
	{
		// The local database belongs to the current slm.
		String slmid = mSessionParams.getCurrentSlm().getSlmid();
		LocalDbManager localDb = new LocalDbManager(context, slmid);
		localDb.openDBReadable();
		DbResult<Cursor> queryResult;
		
		try 
		{
			// The text runs exactly as typed.
			queryResult = localDb.executeQueryInLocalDB(query);
			if(queryResult.getErrorOccured())
			{
				errorMsg = queryResult.getErrorMessage();
				showDialog(17);
			}
			else	//	showing the results on the results tab
			{
				createResultList(queryResult);
				// Index 2 is the Query Results tab.
				tabHost.setCurrentTab(2);
			}
			
		} 
		catch (Exception e) 
		{
			Toast.makeText(context, R.string.QueryAnalyzerErrorOccured, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		finally
		{
			localDb.closeDB();
		}
	}
	
	// We need a TreeStateManager to preserve the state of elements in the tree view (expanded, collapsed, not visible)
	private void createTreeView()
	{
		TreeBuilder<DatabaseExplorerTreeViewItem> treeBuilder;
		
		database_explorer_items = new ArrayList<DatabaseExplorerTreeViewItem>();

		// Database
		String slmid = mSessionParams.getCurrentSlm().getSlmid();
		LocalDbManager localDb = new LocalDbManager(context, slmid);
		// Tree levels: 0 is the database, 1 a table, 2 a column, 3 that column's info text.
		DatabaseExplorerTreeViewItem db = new DatabaseExplorerTreeViewItem(0, localDb.getDatabaseName(), "");
		database_explorer_items.add(db);
		
		localDb.openDBReadable();
		DbResult<Cursor> tablesCursor;
		try {
			// Lists the tables of the local database, one name per row.
			tablesCursor = localDb.executeQueryInLocalDB("select name from sqlite_master where type = 'table'");
			if(tablesCursor.getErrorOccured())
			{
				errorMsg = tablesCursor.getErrorMessage();
				showDialog(17);
			}
			else
			{
				//	Filling the content of database_explorer_items
				createDatabaseTables(tablesCursor);
			}
			
		} 
		catch (Exception e) 
		{
			Toast.makeText(context, R.string.QueryAnalyzerErrorOccured, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		finally
		{
			localDb.closeDB();
		}
		// Create in memory tree
		InMemoryTreeStateManager<DatabaseExplorerTreeViewItem> manager = new InMemoryTreeStateManager<DatabaseExplorerTreeViewItem>();
		// Initially we don't want any item to be expanded, so they are hidden by default
		manager.setVisibleByDefault(false);
		treeBuilder = new TreeBuilder<DatabaseExplorerTreeViewItem>(manager);
		
		// Adding nodes to the tree
		for(DatabaseExplorerTreeViewItem de: database_explorer_items)
		{
			// Nodes must arrive in pre-order. createDatabaseTables adds each table directly before
			// its columns, and each column directly before its info, which keeps that order.
			treeBuilder.sequentiallyAddNextNode(de, de.getLevel());
		}
		
		// Initialise the tree and tree adapter
		TreeViewList treeView = (TreeViewList) findViewById(R.id.DatabaseExplorerTreeViewList);
		treeAdapter = new DatabaseExplorerTreeViewAdapter(this, manager, 4);
		
		treeView.setAdapter(treeAdapter);
		treeView.setCollapsible(false);
		
		// Need to register the treeView for context menu
		registerForContextMenu(treeView);
	}
	
	/**
	 * 	Adds an explorer item for every table in the result, followed by the table's column info.
	 * @param result	the result of the query listing the table names.
	 */
	private void createDatabaseTables(DbResult result)
	{
		Cursor cursor;
		cursor = (Cursor) result.getResult();
		
		String tableName;
		String slmid = mSessionParams.getCurrentSlm().getSlmid();
		DatabaseExplorerTreeViewItem tableItem;
		
		// Adds one level-1 item per table, followed by that table's column items.
		for(int i = 0; i < cursor.getCount(); i++)
		{
			cursor.moveToPosition(i);
			
			// table name
			tableName = cursor.getString(0);
			tableItem = new DatabaseExplorerTreeViewItem(1, tableName, tableName);
			database_explorer_items.add(tableItem);
			
			//	Query database for table info, table's rows are returned as columns (check SQLite: PRAGMA command)
			String tableInfo = "PRAGMA table_info(" + tableName+ ");";
			
			// Execute query to the DB that will return table info
			LocalDbManager localDb = new LocalDbManager(context, slmid);
			DbResult<Cursor> tablesCursor;
			localDb.openDBReadable();
			try {
				tablesCursor = localDb.executeQueryInLocalDB(tableInfo);
				if(tablesCursor.getErrorOccured())
				{
					errorMsg = tablesCursor.getErrorMessage();
					showDialog(17);
				}
				else
				{
					createDatabaseTablesInfo(tablesCursor, tableName);
				}
				
			} 
			catch (Exception e) 
			{
				Toast.makeText(context, R.string.QueryAnalyzerErrorOccured, Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			finally
			{
				localDb.closeDB();
			}
			
		}
		
		// The cursor is closed only after every table has been read.
		cursor.close();
	}
	
	/**
	 * 	Adds an explorer item for every column of a table, followed by the column's info.
	 * @param result	the result of the table info query.
	 * @param tableName	the table the columns belong to.
	 */
	private void createDatabaseTablesInfo(DbResult result, String tableName)
	{
		Cursor cursor;
		cursor = (Cursor) result.getResult();
		
		String cell_data;
		DatabaseExplorerTreeViewItem tableItem;
		
		// Creating a table's info
		for(int i = 0; i < cursor.getCount(); i++)
		{
			cursor.moveToPosition(i);
			
			//	Table info
			cell_data = "";
			for(int table_info = 0; table_info < cursor.getColumnCount(); table_info++)
			{
				cell_data = cell_data + cursor.getColumnName(table_info) + ": "; 
				try
				{
					//	table columns names and result data will be separated by a newline
					if(cursor.getString(table_info).length() < 10000)
					{
						cell_data = cell_data + cursor.getString(table_info) + "\n";
					}
					else
					{
						cell_data = cell_data + cursor.getString(table_info).substring(0, 99).concat("...") + "\n";
					}
				}
				catch (NullPointerException e)
				{
					//	the cell holds no value
					cell_data = cell_data + "null\n";
				}
				catch (Exception e)
				{
					// Covers values that can't be read as text.
					cell_data = cell_data + "!!!unkown data format!!!\n";
				}
			}
			
			// Setting column name
			tableItem = new DatabaseExplorerTreeViewItem(2, cursor.getString(1), tableName);
			database_explorer_items.add(tableItem);
			
			// Setting table info
			tableItem = new DatabaseExplorerTreeViewItem(3, cell_data, tableName);
			database_explorer_items.add(tableItem);
		}
		
		cursor.close();
	}
	
	/**
	 * 	Shows the rows of the query result in the results list.
	 * @param result	the result of the executed query.
	 */
	private void createResultList(DbResult result)
	{
		ListView queryResultList;
		Cursor cursor;
		
		queryResultList = (ListView) findViewById(R.id.queryResultListView);
		
		cursor = (Cursor) result.getResult();
		
		// The adapter receives the open cursor; it isn't closed here.
		queryResultList.setAdapter(new QueryAnalyzerListAdapter(this, cursor));
	}
}

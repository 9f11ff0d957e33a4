/*
 * Debug screen with three controls: a web service URL field, a switch that starts or stops the
 * optional debug tool, and a switch that moves the SQLite database files between internal storage
 * and the SD card. onCreate wires the views and their click handlers, onResume syncs the debug
 * switch with the tool's actual running state, and the Done menu item saves the URL and closes the
 * screen. The URL manager is built once per activity from its factory and is used by both onCreate
 * and the Done handler.
 */
package gr.mivilin.merchandize;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Switch;

import com.reginald.editspinner.EditSpinner;

import gr.mivilin.actionbarlibrary.core.AbstractActivity;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.errormanager.ErrorManager;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.usecase.login.IWebServiceUrlManager;
import gr.mivilin.usecase.login.WebServiceUrlManagerFactory;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class DebugSettings extends AbstractActivity {
	Switch swchDebugTool ;
	Switch swchExternalDb ;
	ListAdapter adapter;
	EditSpinner esWebServices;
	boolean webServiceEditable;
	private WebServiceUrlManagerFactory mWebServiceUrlManagerFactory = new WebServiceUrlManagerFactory();
	private IWebServiceUrlManager mWebServiceUrlManager = mWebServiceUrlManagerFactory.create();
	
	@Override
	public void onCreate(Bundle icicle ) {
		super.onCreate(icicle) ;
		setContentView(R.layout.debug_settings);
		
		esWebServices = (EditSpinner) findViewById (R.id.edit_spinner);
		
		// When the manager reports the URL as not editable, the spinner is disabled and gets
		// neither drop-down choices nor the stored URL.
		webServiceEditable = mWebServiceUrlManager.isEditable();
		esWebServices.setEnabled(webServiceEditable);
		
		if(webServiceEditable){
			// The choices come from the web_services string array; the field then shows the stored
			// URL, which the user may keep, replace from the list or type over.
			adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item , getResources().getStringArray(R.array.web_services));
			esWebServices.setAdapter(((ArrayAdapter) adapter));
			esWebServices.setText(mWebServiceUrlManager.getWebServiceUrl());
		}
		
		// No checked state is set here; onResume runs after onCreate and sets it from the tool's
		// running state.
		swchDebugTool = (Switch) findViewById(R.id.sw_debugtool) ;
		swchDebugTool.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// By the time onClick runs the switch has already toggled, so isChecked is the
				// state the user asked for.
				if (swchDebugTool.isChecked()) {
					startDebugTool();
					swchDebugTool.setText(DebugTool.getDebugAddressLog());
				}
				else {
					DebugTool.shutDown();
					swchDebugTool.setText("DebugTool is stopped");
				}			
	
			}
		}) ;
		swchExternalDb = (Switch) findViewById(R.id.sw_extDb) ;
		swchExternalDb.setChecked(SharedPreferencesManager.getInstance().getSaveDatabaseInSdCard()) ;
		swchExternalDb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The switch stays disabled while files move and is re-enabled after both success
				// and failure.
				swchExternalDb.setEnabled(false) ;
				try {
			
					// isChecked already holds the new state, so fullPath is the folder for the new
					// location and fullPathDestination, built from the opposite flag, is the
					// folder the files sit in now; turning the switch on, for example, copies from
					// the internal path to the SD-card path.
					String fullPathDestination = Utils.getFullDatabasePath(!swchExternalDb.isChecked(), getApplicationContext());
					String fullPath = Utils.getFullDatabasePath(swchExternalDb.isChecked(), getApplicationContext());
					
					File source = new File(fullPathDestination);
				
					for (File f: source.listFiles()) {
			
						if (f.getName().endsWith(".sqlite")) {
			
							// Only files ending in .sqlite are copied, and each name is appended
							// directly to the folder path string.
							FileUtils.copyFile(new File(fullPathDestination+f.getName()), new File(fullPath+f.getName()));
						}
					}
					// Source files are deleted only after every copy has succeeded.
					for (File f: source.listFiles()) {
						if (f.getName().endsWith(".sqlite")) {
							new File(fullPathDestination+f.getName()).delete();
						}
						// Files ending in -journal are deleted from the old folder too, although
						// they are never copied.
						if (f.getName().endsWith("-journal")) {
			
							new File(fullPathDestination+f.getName()).delete();
						}
						
					}
					// Preferences change only after copying and deleting finish without an
					// exception, so a failure leaves the stored path and flag as they were.
					SharedPreferencesManager.getInstance().setFullDatabasePath(fullPath);
					SharedPreferencesManager.getInstance().setSaveDatabaseInSdCard(swchExternalDb.isChecked());
				}
				catch (Exception e) {
					// Any failure, including listFiles returning null for a folder it cannot list,
					// flips the switch back so it matches the location still stored in
					// preferences.
					swchExternalDb.setChecked(!swchExternalDb.isChecked()) ;
					ErrorManager.getInstance().showErrorMessage(e.getMessage());
				}
				swchExternalDb.setEnabled(true) ;
			}
		}) ;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The running state is read again each time the screen becomes visible, so the switch and
		// its label follow the tool rather than the last click.
		if (DebugTool.isDebugRunning()) {
			swchDebugTool.setChecked(true) ;
			swchDebugTool.setText(DebugTool.getDebugAddressLog());
		}
		else if (!DebugTool.isDebugRunning()) {
			swchDebugTool.setChecked(false) ;
			swchDebugTool.setText("DebugTool is stopped");
		}
	}
	
	@Override
	public void showCustomDialog(ShowDialogListener.ID id, Object[] params) {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		// The item's click is handled by its own listener, so no item id is needed.
		MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.done);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Whatever text the spinner holds is stored as the URL, then the activity
				// finishes.
				String webServiceUrl = esWebServices.getText().toString();
				mWebServiceUrlManager.storeWebServiceUrl(webServiceUrl);
				DebugSettings.this.finish();
				return true;
			}
		});
		return true;
	}
	
	public void startDebugTool() {
		//start debug tool
		DebugTool.start(getApplicationContext());
		// After initialization the tool is pointed at the SD-card database folder and limited to
		// the configured database name.
		DebugTool.setExternalPath(Utils.getFullDatabasePath(true, getApplicationContext()));
		DebugTool.setExternalDBNameFilter(SharedPreferencesManager.getInstance().getDatabaseName());
	}
	
}

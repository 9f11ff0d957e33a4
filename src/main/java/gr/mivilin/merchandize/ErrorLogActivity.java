/*
 * Shows one of two log files from the working folder in a list, chosen by the databaseQueries
 * intent extra. In query-log mode each line of DatabaseQuerries.txt becomes its own list entry,
 * filtered by a text field; otherwise the whole ErrorLog.stacktrace.txt becomes a single entry.
 * Each adapter is given its list before the file is read into that list. A missing or unreadable
 * file shows a toast and closes the activity.
 */
package gr.mivilin.merchandize;

import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import gr.mivilin.actionbarlibrary.core.ThemeListActivity;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeAdapters.DatabaseQueriesLogFileAdapter;
import gr.mivilin.merchandizeAdapters.ErrorLogAdapter;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ErrorLogActivity extends ThemeListActivity {

	private ErrorLogAdapter ela;
	private DatabaseQueriesLogFileAdapter dqlfa;
	private ArrayList<String> databaseQueries;
	private ArrayList<String> errorLogFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		databaseQueries = new ArrayList<String>();
		errorLogFile = new ArrayList<String>();

		Bundle extras = getIntent().getExtras();
		// Without extras, or with the flag absent or false, the error log is shown.
		boolean isDatabaseQueries = extras != null && extras.getBoolean("databaseQueries");

		if (isDatabaseQueries) {
			
			setContentView(R.layout.databasequerieslog);

			try {

				dqlfa = new DatabaseQueriesLogFileAdapter(this, databaseQueries);

				EditText et = (EditText) findViewById(R.id.databasequerieslogEditText);
				// searchFieldWatcher is set by a field initializer, so it already exists when
				// onCreate runs.
				et.addTextChangedListener(searchFieldWatcher);

				getListView().setAdapter(dqlfa);

				FileInputStream fis;
				BufferedInputStream bis;
				DataInputStream dis;

				File logDatabaseQueries = new File(Utils.getWorkingFolderAbsolutePath()
						+ "/DatabaseQuerries.txt");

				fis = new FileInputStream(logDatabaseQueries);
				bis = new BufferedInputStream(fis);
				dis = new DataInputStream(bis);

				// The stream is read until available reports zero; readLine drops the line
				// terminator, so a newline is added back to each entry.
				while (dis.available() != 0) {
					databaseQueries.add(dis.readLine() + "\n");
					
				}

				fis.close();
				bis.close();
				dis.close();

			} catch (FileNotFoundException e) {
				Toast.makeText(this,
						getString(R.string.DatabaseQueriesLogNotFound),
						Toast.LENGTH_LONG).show();
				// finish is called from onCreate, so the activity closes right after the toast.
				finish();
			} catch (IOException e) {
				Toast.makeText(
						this,
						getString(R.string.DatabaseQueriesRetrievalError),
						Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			
			setContentView(R.layout.show_log);

			try {
				ela = new ErrorLogAdapter(this, errorLogFile);
				
				FileInputStream fis;
				BufferedInputStream bis;
				DataInputStream dis;
				
				File logDatabaseQueries = new File(Utils.getWorkingFolderAbsolutePath()
						+ "/ErrorLog.stacktrace.txt");

				fis = new FileInputStream(logDatabaseQueries);
				bis = new BufferedInputStream(fis);
				dis = new DataInputStream(bis);
				getListView().setAdapter(ela);
				StringBuilder sb = new StringBuilder();
				
				while (dis.available() != 0) {
					sb.append(dis.readLine()+"\n");
				}
				
				// The whole stack trace file is joined into one string, so a successful read adds
				// exactly one item to errorLogFile.
				errorLogFile.add(sb.toString());
				

				fis.close();
				bis.close();
				dis.close();
			} catch (FileNotFoundException e) {
				Toast.makeText(this,
						getString(R.string.ErrorLogNotFound),
						Toast.LENGTH_LONG).show();
				finish();
			} catch (IOException e) {
				Toast.makeText(this,
						getString(R.string.ErrorLogRetrievalError),
						Toast.LENGTH_LONG).show();
				finish();
			}
		}

	}

	private TextWatcher searchFieldWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				// dqlfa exists only in query-log mode; the null check skips filtering otherwise.
				if (dqlfa == null) {

				} else {

					// Each text change runs the adapter's filter again with the full current text.
					dqlfa.getFilter().filter(s);
				}
			} catch (Exception e) {
				// Filtering errors are printed and otherwise ignored.
				e.printStackTrace();
			}
		}
	};
}

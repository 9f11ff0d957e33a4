/*
 * Base FragmentActivity that keeps a reference to itself in myActivityContext for subclasses and
 * holds the generalResult that dialog code fills. It passes its base context through
 * LocaleHelper.onAttach. It also defines a menu-click handler that marks pending local media rows
 * as downloaded.
 */
package gr.mivilin.core;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import gr.mivilin.customviews.SiebenLayoutInflater;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.LocaleHelper;
import gr.mivilin.merchandizeClasses.DownloadManagerMethods;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

public class ActivityWithContext extends FragmentActivity {

    protected IResult generalResult;
    protected Activity myActivityContext;
    private ISessionParams mSessionParams = SessionParamsProvider.provide();

    /**
     * Opens the local database for the current Slm and sets Downloaded to 1 on rows where
     * Downloaded = 0 and IsLocalFile = 1. On success it records the last download date for the
     * Media working folder; it returns false if the update failed.
     */
    private MenuItem.OnMenuItemClickListener updateTblMedia_Click = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Slm currentSlm = mSessionParams.getCurrentSlm();

            LocalDbManager ldbm = new LocalDbManager(myActivityContext, currentSlm.getSlmid());
            ldbm.openDBWritable();

            ContentValues cv = new ContentValues();
            cv.put("Downloaded", 1);

            DbResult dbResult = ldbm.makeUpdate("tblMedia", cv, "Downloaded = 0 And IsLocalFile = 1", null);

            ldbm.closeDB();

            if (dbResult.getErrorOccured())
                return false;
            else {

                DownloadManagerMethods.updateLastDownloadDate(Utils.getWorkingFolderAbsolutePath() + "/Media");
            }

            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // myActivityContext is assigned only after super.onCreate, so code that runs earlier sees
        // it as null.
        SiebenLayoutInflater.init(this);
        super.onCreate(savedInstanceState);
        myActivityContext = this;
    }

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}
}

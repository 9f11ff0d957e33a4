/*
 * Base fragment that first loads a dashboard report's definition from the local database and then
 * hands it to subclasses. initLoaderForDataFromReports asks the subclass for a report id, type and
 * columns, builds the lookup SQL and starts loader DASHBOARD_FRAGMENT_LOADER. onCreateLoader puts
 * the current customer into that SQL and runs it on the local database. When loading finishes,
 * parseResult copies the first row's columns into a map for onDataLoadedFromReports. Loaders with
 * other ids are created, delivered and reset through the subclass's abstract hooks, and errors
 * from every loader go to onLoaderResultError.
 */
package gr.mivilin.dashboard;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import gr.mivilin.CursorLoader.support.SiebenSQLiteCursorLoader;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.HashMap;

public abstract class AbstractDashboardFragment extends Fragment implements LoaderManager.LoaderCallbacks<DbResult> {

    private ISessionParams mSessionParams = SessionParamsProvider.provide();
    protected final static int DASHBOARD_FRAGMENT_LOADER = 5;

    protected static String TAG = "DashboardFragment";

    /**
     * To accept the values of the query from the Reports table.
     * Replaces the customer token in the SQL queries, local and server, with the current customer.
     */

    public void onDataLoadedFromReports(HashMap<String, String> dashboardValues) {

        // With no selected customer, $CUSID$ is replaced by an empty string rather than left in
        // the query.
        String customerCode = "";
        if (mSessionParams.getCustomerDetailsId() != null)
            customerCode = mSessionParams.getCustomerDetailsId();

        // Edits the given map in place, so the caller sees the substituted queries. A query the
        // report lacks (null) stays null.
        if (dashboardValues.get("SQLQuery") != null) {
            String SQLQuery = dashboardValues.get("SQLQuery");
            SQLQuery = SQLQuery.replace("$CUSID$", customerCode);
            dashboardValues.put("SQLQuery", SQLQuery);
        }
        if (dashboardValues.get("SQLServerQuery") != null) {
            dashboardValues.put("SQLServerQuery", dashboardValues.get("SQLServerQuery").replace("$CUSID$", customerCode));
        }
    }

    public abstract void onErrorLoadingDataFromReports(String msg);


    /**
     * Does nothing when prepareLoader yields null; initLoader reuses an already existing loader
     * with this id instead of creating a new one.
     */
    public void initLoaderForDataFromReports() {
        Bundle bundle = new Bundle();
        String sql = prepareLoader(getReportId());
        if (sql != null) {
            bundle.putString("select", sql);
            getLoaderManager().initLoader(DASHBOARD_FRAGMENT_LOADER, bundle, AbstractDashboardFragment.this);
        }

    }

    abstract public int getReportId();

    /**
     * An id of -1 skips the lookup and returns the bare text "select". Any other id asks
     * DatabaseFunctions for the SQL that reads the subclass's columns of that report id and type.
     */
    protected String prepareLoader(int id) {
        String sql = "select";
        if (id == -1)
            return sql;

        sql = DatabaseFunctions.getDashboardColumnFromReports(getActivity().getApplicationContext(), id, getReportColumn(), getReportType());
        return sql;

    }

    abstract public String getReportType();

    public abstract String[] getReportColumn();

    abstract public Loader<DbResult> createLoader(int id, Bundle b);

    @Override
    public Loader<DbResult> onCreateLoader(int id, Bundle bundle) {
        Loader<DbResult> mLoader = null;
        // Substitutes $CUSID$ in the lookup SQL itself; the queries that this SQL returns are
        // substituted separately in onDataLoadedFromReports.
        if (id == DASHBOARD_FRAGMENT_LOADER) {
            String select = bundle.getString("select");
            String customerCode = "";
            if (mSessionParams.getCustomerDetailsId() != null)
                customerCode = mSessionParams.getCustomerDetailsId();

            select = select.replace("$CUSID$", customerCode);
            mLoader = new SiebenSQLiteCursorLoader(getActivity(),
                    new LocalDbManager(getActivity(), mSessionParams.getCurrentSlm().getSlmid()).getDbHelper(),
                    select, null, new CoreDatabaseProperties(getActivity().getApplicationContext()));
        } else {
            mLoader = createLoader(id, bundle);
        }
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<DbResult> loader, DbResult dbResult) {
        // Errors are checked before the id, so a failed loader of any id goes to
        // onLoaderResultError and never reaches parseResult.
        if (dbResult.getErrorOccured()) {
            onLoaderResultError(loader, dbResult);
            return;
        }

        if (loader.getId() == DASHBOARD_FRAGMENT_LOADER) {
            parseResult(dbResult);
        } else {
            onLoaderCorrectResult(loader, dbResult);
        }

    }

    public abstract void onLoaderResultError(Loader<DbResult> loader, DbResult result);

    public abstract void onLoaderCorrectResult(Loader<DbResult> loader, DbResult result);

    abstract public void resetLoader(Loader<DbResult> loader);

    @Override
    public void onLoaderReset(Loader<DbResult> loader) {
        if (loader.getId() == DASHBOARD_FRAGMENT_LOADER)
            loader.reset();
        else
            resetLoader(loader);
    }


    protected void parseResult(DbResult dbResult) {
        // Assumes the result is a Cursor. A closed cursor ends here and neither callback is
        // called.
        Cursor mCursor = (Cursor) dbResult.getResult();
        if (mCursor.isClosed())
            return;
        String columns[] = getReportColumn();

        HashMap<String, String> dashboardMap = new HashMap<String, String>();

        {
            // Only the first row is read; an empty cursor skips the loop, so the map passed on is
            // empty. A column absent from the cursor is stored with a null value, so every
            // requested key is still present.
            mCursor.moveToFirst();
            if (!mCursor.isAfterLast()) {
                try {
                    for (String column : columns) {
                        String value = null;
                        int index = mCursor.getColumnIndex(column);
                        if (index != -1)
                            value = mCursor.getString(index);
                        dashboardMap.put(column, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // A read failure reports its message and returns before
                    // onDataLoadedFromReports.
                    onErrorLoadingDataFromReports(e.getMessage());
                    return;
                }
            }

            mCursor.close();

        }

        onDataLoadedFromReports(dashboardMap);


    }
}

/*
 * Loads the task list of a customer visit in the background and caches it for the loader
 * lifecycle. loadInBackground runs one of two DatabaseFunctions queries depending on
 * isSimpleVisit. A failed query is reported through the base class's error flag and message, and
 * null is returned. Otherwise the cursor is walked row by row into CustomerActionListItems,
 * reading only the columns present. The delivered list is kept in mData; getResult exposes it, and
 * onStartLoading redelivers it.
 */
package gr.mivilin.loaders;

import android.content.Context;
import android.database.Cursor;

import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.ErrorMessageFactory;
import gr.mivilin.extras.ErrorMessageFactoryCore;
import gr.mivilin.merchandizeAdapters.CustomerActionListItems;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;

import java.util.ArrayList;
import java.util.List;

public class SQLiteTaskListCursorLoader extends SQLiteCustomCursorLoaderWithErrorHandling<List<CustomerActionListItems>> {

    //task list vars
    private Cursor cursor;
    //loader's vars
    private List<CustomerActionListItems> mData;
    private boolean isSimpleVisit;
    private String slmid;
    private String selectedCusId;
    private String slmTaskListID;

    /**
     * Returns the last delivered list; null before the first delivery, after a failed query and
     * after a reset.
     */
    @Override
    public Object getResult() {
        return mData;
    }

    /**
     * Only stores the query arguments; nothing is read until loadInBackground runs.
     */
    public SQLiteTaskListCursorLoader(Context context, boolean isSimpleVisit, String slmid, String selectedCusId,
            String slmTaskListID) {
        super(context);
        this.isSimpleVisit = isSimpleVisit;
        this.slmid = slmid;
        this.selectedCusId = selectedCusId;
        this.slmTaskListID = slmTaskListID;
    }

    @Override
    public List<CustomerActionListItems> loadInBackground() {
        List<CustomerActionListItems> data = new ArrayList<CustomerActionListItems>();

        IResult tasksResult;
        if (isSimpleVisit)
            tasksResult = DatabaseFunctions.getCustomerTasksForSimpleVisitCursor(getContext(), slmid,
                    selectedCusId, slmTaskListID);
        else
            tasksResult = DatabaseFunctions.getCustomerTasksSql(getContext(), slmid, selectedCusId,
                    slmTaskListID);

        // The factory tags error messages with this class and method for both the query failure
        // and per-row failures.
        ErrorMessageFactory mErrorMessageFactory = new ErrorMessageFactoryCore(getContext())
            .setCallingActivity(SQLiteTaskListCursorLoader.class)
            .setCallingMethod("loadInBackground");
        if (tasksResult.getErrorOccured()) {
            setErrorOccured(true);
            setErrorMessage(mErrorMessageFactory.createErrorMessage(tasksResult.getErrorMessage()));
            // A null result is cached as mData, so the next onStartLoading forces another load.
            return null;
        }

        // The result is used as a Cursor when no error was flagged.
        cursor = (Cursor) tasksResult.getResult();
        CustomerActionListItems listItem;
        // On an empty cursor isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                listItem = new CustomerActionListItems();

                // getColumnIndex returns -1 for a missing column, so each field is optional and
                // keeps its default when the query does not select it.
                if (cursor.getColumnIndex("SLMTaskID") != -1)
                    listItem.setSLMTaskID(cursor.getInt(cursor.getColumnIndex("SLMTaskID")));

                if (cursor.getColumnIndex("Action") != -1)
                    listItem.setAction(cursor.getString(cursor.getColumnIndex("Action")));

                if (cursor.getColumnIndex("TaskDescription") != -1)
                    listItem.setTaskDescription(cursor.getString(cursor.getColumnIndex("TaskDescription")));

                if (cursor.getColumnIndex("MerchScenarioID") != -1)
                    listItem.setScenarioID(cursor.getInt(cursor.getColumnIndex("MerchScenarioID")));

                if (cursor.getColumnIndex("MerchCategoryID") != -1)
                    listItem.setMerchCategoryID(cursor.getInt(cursor.getColumnIndex("MerchCategoryID")));

                if (cursor.getColumnIndex("MerchCompanyID") != -1)
                    listItem.setMerchCompanyID(cursor.getInt(cursor.getColumnIndex("MerchCompanyID")));

                if (cursor.getColumnIndex("SurveyID") != -1)
                    listItem.setSurveyID(cursor.getInt(cursor.getColumnIndex("SurveyID")));

                // Only the value 1 counts as mandatory; any other number gives false.
                if (cursor.getColumnIndex("Mandatory") != -1)
                    listItem.setManadtory(cursor.getInt(cursor.getColumnIndex("Mandatory")) == 1 ? true : false);

                if (cursor.getColumnIndex("sdtid") != -1)
                    listItem.setSdtid(cursor.getInt(cursor.getColumnIndex("sdtid")));

                if (cursor.getColumnIndex("DamageRecordID") != -1)
                    listItem.setDamageRecordID(cursor.getString(cursor.getColumnIndex("DamageRecordID")));

                if (cursor.getColumnIndex("fdtid") != -1)
                    listItem.setFdtid(cursor.getString(cursor.getColumnIndex("fdtid")));

                if (cursor.getColumnIndex("UseMerchIntro") != -1)
                    listItem.setUseMerchIntro(cursor.getInt(cursor.getColumnIndex("UseMerchIntro")));

                if (cursor.getColumnIndex("Badge") != -1)
                    listItem.setBagde(cursor.getInt(cursor.getColumnIndex("Badge")));

                //Additional fields
                addAdditionalActionParameters(cursor, listItem);

                data.add(listItem);
            } catch (Exception ex) {
                // A failing row is skipped and the error flag is set, but later rows are still
                // read. The error message holds the last failure.
                ex.printStackTrace();
                setErrorOccured(true);
                setErrorMessage(mErrorMessageFactory.createErrorMessage(ex));
            }

            cursor.moveToNext();
        }
        cursor.close();

        return data;
    }

    /**
     * Reads ActionParameter1, ActionParameter2 and so on until the first missing index. For
     * example, columns ActionParameter1, ActionParameter2 and ActionParameter4 add two parameters,
     * because the gap at 3 stops the loop.
     */
    private void addAdditionalActionParameters(Cursor cursor, CustomerActionListItems listItem) {
        int columnIndex, count = 1;
        while ((columnIndex = cursor.getColumnIndex("ActionParameter" + count)) != -1) {
            listItem.addActionParameter(cursor.getString(columnIndex));
            count++;
        }
    }

    @Override
    public void deliverResult(List<CustomerActionListItems> data) {
        // DO NOT FORGET to close or release old data

        if (isReset()) {
            // The Loader is in a stopped or reseted state.
            // Release any resources if needed
            releaseResources(data);
            return;
        }

        List<CustomerActionListItems> oldData = mData;

        // This cached list is what getResult returns and what onStartLoading redelivers.
        mData = data;

        if (isStarted())
            super.deliverResult(data);

        // Call release on old data as we are done with it
        if (oldData != null && oldData != data)
            releaseResources(oldData);
    }

    @Override
    protected void onStartLoading() {
        // If we have data, deliver it
        if (mData != null)
            deliverResult(mData);

        // If there is a change on the data source or in case we do not have
        // cached data
        // we force a reload
        if (takeContentChanged() || mData == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // The Loader is not being started, tell it to stop
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Stop the loader
        onStopLoading();

        // Clearing the cache makes the next start run a fresh load and makes getResult return null
        // until then.
        if (mData != null) {
            releaseResources(mData);
            mData = null;
        }
    }

    @Override
    public void onCanceled(List<CustomerActionListItems> data) {
        super.onCanceled(data);

        // Release the resources
        releaseResources(data);
    }

    /*
     * Nothing to release for a plain list of items.
     */
    private void releaseResources(List<CustomerActionListItems> data) {
    }
}

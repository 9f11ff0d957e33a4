/*
 * Deletes the sales and merchandise documents kept as drafts as soon as the fragment is created,
 * on a background task. The two DatabaseFunctions calls run one after the other on the application
 * context, and the task then hands an empty result to the base GeneralAsyncTask handling.
 */
package gr.mivilin.headlessfragments.customerdetails;

import android.content.Context;
import android.os.Bundle;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;

public class DeleteSalesAndMerchandiseAsDraftTaskFragment extends TaskFragment {


    public static final String TAG = "DeleteSalesAndMerchandiseAsDraftTaskFragment";

    public static DeleteSalesAndMerchandiseAsDraftTaskFragment newInstance() {
        DeleteSalesAndMerchandiseAsDraftTaskFragment tf = new DeleteSalesAndMerchandiseAsDraftTaskFragment();
        return tf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentId = TaskCallBacks.FRAGMENT_ID.DELETE_SALES_AND_MERCHANDISE_ASDRAFT;
        new DeleteAsDraftTask().execute();
    }

    private class DeleteAsDraftTask extends TaskFragment.GeneralAsyncTask {

        /**
         * Captured when the task object is built inside onCreate, so doInBackground does not call
         * getContext() from the worker thread.
         */
        private final Context mAppContext = getContext().getApplicationContext();

        @Override
        protected IResult doInBackground(Object... params) {
            DatabaseFunctions.deleteSalesAsdraftDocuments(mAppContext);
            DatabaseFunctions.deleteMerchandiseAsdraftDocuments(mAppContext);
            DbResult result = new DbResult();
            // The result carries no data and the outcomes of the two deletes are not checked, so a
            // listener only learns that the task ended.
            result.setResult(null);
            return result;
        }

    }

}

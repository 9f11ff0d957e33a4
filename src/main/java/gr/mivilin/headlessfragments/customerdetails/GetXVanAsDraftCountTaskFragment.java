/*
 * Counts the draft XVan documents of one visit on a background task and hands back that count
 * together with the caller's mode. newInstance stores the mode and visit id as arguments, and
 * onCreate copies them into fields before starting the task, so doInBackground can read them.
 */
package gr.mivilin.headlessfragments.customerdetails;

import android.os.Bundle;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;

public class GetXVanAsDraftCountTaskFragment extends TaskFragment {
    private int mode;
    private String visitId;
    public static final String TAG="GetXVanAsDraftCountTaskFragment";

    public static final String ARGS_MODE="ARGS_MODE";
    public static final String ARGS_VISIT_ID="ARGS_VISIT_ID";


    /**
     * The mode is passed through unchanged in the result so the receiver can tell exiting from
     * canceling; nothing in this class branches on it.
     */
    public static final int MODE_EXITING=0;
    public static final int MODE_CANCELING=1;

    public static GetXVanAsDraftCountTaskFragment newInstance(int mode,String visitId) {
        Bundle args=new Bundle();
        args.putInt(ARGS_MODE,mode);
        args.putString(ARGS_VISIT_ID,visitId);
        GetXVanAsDraftCountTaskFragment f = new GetXVanAsDraftCountTaskFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode=getArguments().getInt(ARGS_MODE);
        visitId=getArguments().getString(ARGS_VISIT_ID);
        mFragmentId = TaskCallBacks.FRAGMENT_ID.GET_ASDRAFT_DOCUMENTS_COUNT;
        new GetXvanAsDraftCountTask().execute();
    }

    private class GetXvanAsDraftCountTask extends GeneralAsyncTask{

        @Override
        protected IResult doInBackground(Object... params) {
            int count = DatabaseFunctions.getXVanAsDraftDocumentsCount(mAppContext,visitId);
            DbResult<Object> dbResult = new DbResult<Object>();
            // Index 0 holds the mode and index 1 the count; no error flag is ever set here.
            dbResult.setResult(new Object[] {mode,count});
            return dbResult;
        }
    }
}

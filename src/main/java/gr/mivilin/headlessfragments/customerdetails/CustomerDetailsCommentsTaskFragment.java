/*
 * Saves one customer comment into the local database on a background task and reports the outcome
 * through the TaskFragment result path. A Comment comes either as the "comment" argument, in which
 * case onCreate starts the insert at once, or through insertCommentsInDB, which replaces the held
 * comment and starts a new insert. The background step passes the comment's cusid, slmid, text and
 * id to DatabaseFunctions.insertCommentToTblCusslm. onPostExecute reads the first row of the JSON
 * reply, marks failures on the result, and for a comment with a blank id writes the returned
 * "tempid" back onto the same Comment object.
 */
package gr.mivilin.headlessfragments.customerdetails;

import android.os.Bundle;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.ErrorMessageFactory;
import gr.mivilin.extras.ErrorMessageFactoryCore;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.Comment;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;

import org.json.JSONException;

public class CustomerDetailsCommentsTaskFragment extends TaskFragment {

    /**
     * Shared by the fragment, the background step and onPostExecute: doInBackground reads it and
     * onPostExecute may set its id, so replacing it while a task runs changes what that task works
     * on and updates.
     */
    private Comment commentsFromWs;

    /**
     * Only stores the comment; unlike insertCommentsInDB it starts no insert.
     */
    public void setComments(Comment comments) {
        this.commentsFromWs = comments;
    }

    public static CustomerDetailsCommentsTaskFragment newInstance(Comment comments) {
        CustomerDetailsCommentsTaskFragment tf = new CustomerDetailsCommentsTaskFragment();
        Bundle args = new Bundle();
        args.putParcelable("comment", comments);
        tf.setArguments(args);
        return tf;
    }

    /**
     * The bundle is set even though it is empty so that getArguments() in onCreate is non-null;
     * with no "comment" in it, no insert starts until insertCommentsInDB is called.
     */
    public static CustomerDetailsCommentsTaskFragment newInstance() {
        CustomerDetailsCommentsTaskFragment tf = new CustomerDetailsCommentsTaskFragment();
        Bundle args = new Bundle();
        tf.setArguments(args);
        return tf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentId = TaskCallBacks.FRAGMENT_ID.INSERT_COMMENTS_IN_DB_FRAGMENT_ID;
        // Only the factory that received a comment leads to an automatic insert here.
        if (getArguments().getParcelable("comment") != null) {
            commentsFromWs = getArguments().getParcelable("comment");
            new InsertCommentsInDBAsyncTask().execute();
        }
    }

    /**
     * Each call starts its own task, so two quick calls can run two inserts that both read and
     * update this one field.
     */
    public void insertCommentsInDB(Comment comments) {
        commentsFromWs = comments;
        new CustomerDetailsCommentsTaskFragment.InsertCommentsInDBAsyncTask().execute();
    }


    private class InsertCommentsInDBAsyncTask extends TaskFragment.GeneralAsyncTask {

        @Override
        protected IResult doInBackground(Object... params) {
            DbResult taskResult = new DbResult<>();

            taskResult.setResult(
                    DatabaseFunctions.insertCommentToTblCusslm(commentsFromWs.getCusid(),
                            commentsFromWs.getSlmid(),
                            commentsFromWs.getCommentText(),
                            mAppContext, commentsFromWs.getCommentID()
                    ));

            return taskResult;
        }

        @Override
        protected void onPostExecute(IResult dResult) {
            // The reply is read as an array whose first object carries "success", "description" on
            // failure, and "jsonresult", a string holding a nested array whose first object has
            // "tempid".
            JSONArray result = (JSONArray)dResult.getResult();
            ErrorMessageFactory errorMessageFactory = new ErrorMessageFactoryCore(getApplicationContext())
                    .setCallingActivity(CustomerDetailsCommentsTaskFragment.class).
                            setCallingMethod(InsertCommentsInDBAsyncTask.class);

            if (result != null) {
                try {
                    JSONObject jRowObject = result.getJSONObject(0);
                    //If sqlite insert fails, show message and return
                    if (!jRowObject.getBoolean("success")) {
                        dResult.setErrorOccured(true);
                        dResult.setErrorMessage(
                                errorMessageFactory
                                        .createErrorMessage(jRowObject.getString("description")));
                        super.onPostExecute(dResult);
                        return;
                    }
                    // Only a comment without an id gets one: with a blank id, the nested
                    // "jsonresult" is parsed and its "tempid" becomes the comment's id, while a
                    // comment that already has an id keeps it.
                    if (StringUtils.isBlank(commentsFromWs.getCommentID())) {
                        result = new JSONArray(jRowObject.getString("jsonresult"));
                        jRowObject = result.getJSONObject(0);
                        commentsFromWs.setCommentID(jRowObject.getString("tempid"));
                    }


                } catch (JSONException e) {
                    // Any parse problem, such as a missing key or an empty array with no row 0,
                    // becomes an error result instead of a success.
                    dResult.setErrorOccured(true);
                    dResult.setErrorMessage(
                            errorMessageFactory
                                    .createErrorMessage(e));
                    super.onPostExecute(dResult);
                    return;
                }
                // The caller gets a new id through the shared Comment object, not through this
                // result.
                dResult.setResult(new Object[0]);//empty array is returned on success
                super.onPostExecute(dResult);
            } else {
                // A null reply from the database call is turned into the generic retrieval error
                // string.
                dResult.setErrorOccured(true);
                dResult.setErrorMessage(
                        errorMessageFactory
                                .createErrorMessage(getString(R.string.ErrorRetrievingDataFromDatabase)));
                super.onPostExecute(dResult);
            }
        }



    }
}

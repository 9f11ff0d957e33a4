/*
 * Edits the visit comment for the current salesman and the customer id given in the extras. On
 * open, checkIfCommentsExistTask looks up that pair's comment for the current date in the
 * background. If a row is found, its text and visit id are stored in commentFromWs and the text is
 * shown for editing. On submit, the trimmed text is cut to 127 characters and compared with the
 * stored text. Unchanged text cancels the screen, while changed text is sent by visit id through
 * InsertCommentToWsTask, which ends with RESULT_OK on success. The UI listener and the lookup task
 * both update commentFromWs, each inside a `synchronized(locker)` block.
 */
package gr.mivilin.merchandize;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.DisplayToastMessage;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandizeClasses.Comment;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class InsertCommentActivity extends ThemeActivity {

    /**
     * Holds the comment as loaded from the database, along with the visit id used to save it. It
     * is created in checkIfCommentsExistForCustomer and later updated by both the lookup and the
     * submit.
     */
    private Comment commentFromWs;
    private ISessionParams mSessionParams = SessionParamsProvider.provide();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insert_visit_comment);

        final Bundle extras = getIntent().getExtras();

        // Without extras, no lookup runs and the submit button gets no listener.
        if (extras != null) {
            final Slm mSlm = mSessionParams.getCurrentSlm();
            final String mCusid = Utils.returnDefaultValueToNullString(extras.getString("cusid"), "");

            // check if we have any saved comments for this customer and load them
            checkIfCommentsExistForCustomer(mSlm.getSlmid(), mCusid);

            final Button InsertCommentSubmitBtn = (Button) findViewById(R.id.InsertCommentSubmitBtn);
            InsertCommentSubmitBtn.setOnClickListener(InsertCommentSubmitBtn_Click);
        }
    }


    private View.OnClickListener InsertCommentSubmitBtn_Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String comment = ((EditText) findViewById(R.id.InsertCommentEditText)).getText().toString().trim();
            // check if we have comments
            if (comment.length() > 0) {
                String commentToInsertToDB = comment;
                // Text longer than 127 characters is cut, so a 200-character entry keeps only its
                // first 127.
                if (commentToInsertToDB.length() > 127) {
                    commentToInsertToDB = commentToInsertToDB.substring(0, 127);
                }
                // If no earlier comment was found, the stored text is still the empty string, so
                // any non-empty entry counts as a change.
                if (commentFromWs.getCommentText().equals(commentToInsertToDB)) {
                    runOnUiThread(new DisplayToastMessage(myActivityContext, myActivityContext.getString(R.string.InsertVisitNoChangesDetected), Toast.LENGTH_SHORT));
                    // Unchanged text ends the screen with RESULT_CANCELED and sends nothing.
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    synchronized(locker) {
                        commentFromWs.setCommentText(commentToInsertToDB);
                    }
                    insertCommentToWs(commentFromWs);
                }
            } else {
                runOnUiThread(new DisplayToastMessage(myActivityContext, myActivityContext.getString(R.string.InsertVisitNoCommentsEntered), Toast.LENGTH_SHORT));
            }
        }
    };


    private void checkIfCommentsExistForCustomer(final String slmid, final String cusid) {
        // The comment starts with empty text. It keeps that text unless the lookup finds a row
        // with a visit id.
        final Comment comment = new Comment("", slmid, cusid);
        synchronized(locker) {
            commentFromWs = comment;
        }
        new checkIfCommentsExistTask().execute(comment);
    }

    private void insertCommentToWs(final Comment comm) {

        new InsertCommentToWsTask().execute(comm);
    }

    private class InsertCommentToWsTask extends AsyncTask<Comment, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.app_name), myActivityContext.getString(R.string.SendingData));
        }

        @Override
        protected JSONArray doInBackground(final Comment... params) {

            JSONArray arrayo = new JSONArray();


            if (params.length <= 0) {
                return null;
            }
            // The update is keyed by the comment id, which the lookup filled from the row's
            // visitid.
            arrayo = DatabaseFunctions.insertCommentToTblVisits(params[0].getCommentID(), params[0].getCommentText(), myActivityContext, activitysProgressDialog);
            return arrayo;
        }


        protected void onPostExecute(JSONArray result) {
            dismissActivitysProgressDialog();

            JSONObject arrayResultCode;

            if (result == null) {
                showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            } else {
                try {
                    arrayResultCode = result.getJSONObject(0);
                    if (!arrayResultCode.getBoolean("success")) {

                        showFatalMessage(arrayResultCode.getString("description"));

                    } else {
                        // Only a successful response sets RESULT_OK. Failures show a fatal message
                        // instead.
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    showFatalMessage(ex.getMessage());
                }
            }

        }
    }

    private class checkIfCommentsExistTask extends AsyncTask<Comment, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            activitysProgressDialog = ProgressDialog.show(myActivityContext, myActivityContext.getString(R.string.app_name), myActivityContext.getString(R.string.InsertVisitCommentCheckingIfCommentsxist));
        }

        @Override
        protected JSONArray doInBackground(final Comment... params) {

            JSONArray arrayo = new JSONArray();


            if (params.length <= 0) {
                return null;
            }
            // The lookup is limited to the current date for this salesman and customer.
            Date currDate = Calendar.getInstance().getTime();

            arrayo = DatabaseFunctions.selectCommentFromTblVisits(params[0].getSlmid(), params[0].getCusid(), currDate, myActivityContext, activitysProgressDialog);
            return arrayo;
        }


        protected void onPostExecute(JSONArray result) {
            dismissActivitysProgressDialog();

            JSONObject arrayResultCode;
            JSONArray dataArray;
            JSONObject dataArrayRow;

            if (result == null) {
                showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            } else {
                try {
                    arrayResultCode = result.getJSONObject(0);
                    if (!arrayResultCode.getBoolean("success")) {

                        showFatalMessage(arrayResultCode.getString("description"));

                    } else {
                        dataArray = arrayResultCode.getJSONArray("data");
                        // An empty data array leaves commentFromWs as created, with empty text.
                        if (dataArray.length() == 0) {
                            // if the array is empty, we don't have any comments
                        } else {
                            dataArrayRow = dataArray.getJSONObject(0);
                            // Rows without a visitid are ignored, so neither the stored comment
                            // nor the edit text changes.
                            if (!dataArrayRow.isNull("visitid")) {

                                String comments = "";
                                // A null column, or the text "null", is treated as no comment and
                                // stored as an empty string.
                                if (!dataArrayRow.isNull("comments") && !dataArrayRow.getString("comments").equalsIgnoreCase("null")) {
                                    comments = dataArrayRow.getString("comments");
                                }
                                final String visitid = dataArrayRow.optString("visitid");
                                // Text and visit id are updated together under the lock, so the
                                // submit handler reads a consistent pair.
                                synchronized(locker) {
                                    commentFromWs.setCommentText(comments);
                                    commentFromWs.setCommentID(visitid);
                                }
                                final EditText commentEditText = (EditText) findViewById(R.id.InsertCommentEditText);
                                // Pre-fills the editor with the saved text. Submitting it
                                // unchanged is detected by the equality check in the click
                                // handler.
                                commentEditText.setText(comments);
                            }

                        }
                    }
                } catch (JSONException ex) {
                    showFatalMessage(ex.getMessage());
                }
            }

        }
    }

}

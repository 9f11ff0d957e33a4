/*
 * Lets the user draw a signature and then either save it or record a refusal, and returns the
 * outcome to the activity that started it. Saving runs in SaveSignatureAsyncTask. It writes a
 * thresholded black-and-white PNG to the upload directory. Then, in one local-database
 * transaction, it deletes the earlier tblSignature row for the same visit and task (for surveys,
 * also the same signature ID) and inserts a new row with the image as Base64. A refusal runs in
 * DenySignatureAsyncTask and only deletes that row. Both tasks share the activity's progress
 * dialog, report failure through generalResult and dialog 2, and on success set shared-preference
 * flags, set RESULT_OK and finish.
 */
package gr.mivilin.merchandize.signature;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.DeleteCommand;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class NewSignatureActivity extends GraphicsActivity {
    private SignaturePad signaturePad;
    /**
     * Read from the "application" extra and defaults to "core". Only "core" requires a name before
     * saving. For "surveys" the refusal item is hidden, the signature count is stored as 0 and the
     * delete also matches signatureID.
     */
    private String application = "";
    /**
     * Comes from the "SIGNATURE_ID" extra and is empty by default. An empty value is replaced by a
     * random UUID when saving, and the final value is handed back to the caller in the result
     * intent.
     */
    private String signatureID = "";
    private final ISessionParams mSessionParams = SessionParamsProvider.provide();
    private final Configuration mConfiguration = Configuration.newInstance();

    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the layout is
        // inflated with it. A configured theme of 0 selects the dark theme; any other value keeps
        // the manifest theme.
        if (mConfiguration.getTheme() == 0)
            setTheme(R.style.PocketBizDarkTheme);

        super.onCreate(savedInstanceState);
        // The activity must be started with extras, because getExtras() is dereferenced directly
        // here and again in the save and refusal tasks.
        application = getIntent().getExtras().getString("application", "core");
        signatureID = getIntent().getExtras().getString("SIGNATURE_ID", "");
        setContentView(R.layout.newsignature);

        signaturePad = findViewById(R.id.signature_pad);

        // Runs after setContentView, since the pad view only exists once the layout has been
        // inflated.
        adjustSignatureSize(signaturePad);

    }


    // Sizes the pad to the full screen width with a 16:9 aspect ratio.
    private void adjustSignatureSize(SignaturePad signaturePad) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        // The multiplication happens before the integer division, so precision is lost only once.
        // For example, a width of 1080 gives 1080*9 = 9720, and 9720/16 = 607 pixels high.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * 9/16 );
        signaturePad.setLayoutParams(params);
    }

    /**
     * These IDs are the case labels in onMenuItemSelected: Menu.FIRST clears, FIRST+1 saves and
     * FIRST+2 refuses. They must stay distinct.
     */
    private static final int SAVE_SIGNATURE_MENU_ITEM = Menu.FIRST + 1;
    private static final int CLEAR_SIGNATURE_MENU_ITEM = Menu.FIRST;
    private static final int DENY_SIGNATURE_MENU_ITEM = Menu.FIRST + 2;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Save and clear are added only when a current slm exists. The save and refusal tasks call
        // getCurrentSlm().getSlmid(), and these menu items are the only path to them shown here.
        if (mSessionParams.getCurrentSlm() != null) {

            MenuItem saveSignatureMenuItem = menu.add(Menu.NONE, SAVE_SIGNATURE_MENU_ITEM, Menu.NONE, R.string.SignatureSaveText).setIcon(R.drawable.done_no_circle_icon);
            saveSignatureMenuItem.setAlphabeticShortcut('q');
            saveSignatureMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            MenuItem clearSignatureMenuItem = menu.add(Menu.NONE, CLEAR_SIGNATURE_MENU_ITEM, Menu.NONE, R.string.SignatureClearText).setIcon(R.drawable.remove_blue);
            clearSignatureMenuItem.setAlphabeticShortcut('e');
            clearSignatureMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        }

        // Refusal is offered only when a current slm exists, tblVisits has a SignatureRefusal
        // column and the caller is not "surveys".
        if (mSessionParams.getCurrentSlm() != null && SqlUtilities.FieldExists("tblVisits", "SignatureRefusal", "5", "121", "924", "1819", this, activitysProgressDialog) && (!application.equals("surveys"))) {

            MenuItem denyMenuItem = menu.add(Menu.NONE, DENY_SIGNATURE_MENU_ITEM, Menu.NONE, R.string.SignatureDenyText);
            denyMenuItem .setAlphabeticShortcut('d');
            // Unlike save and clear, this item carries no SHOW_AS_ACTION_IF_ROOM flag.
            denyMenuItem .setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        }

        // Returning true makes the menu visible even when no item was added.
        return true;
    }

    @Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Every selection is consumed by returning true, including IDs not handled in the switch.
		switch (item.getItemId()) {
			case SAVE_SIGNATURE_MENU_ITEM:
                saveSignature();
                break;
			case CLEAR_SIGNATURE_MENU_ITEM:
                signaturePad.clear();
                break;
            case DENY_SIGNATURE_MENU_ITEM:
                denySignature();
                break;
		}
		return true;
	}

    /**
     * Holds the result whose message dialogs 1 and 2 display. It must be assigned before
     * showDialog is called, because onCreateDialog reads getErrorMessage() from it.
     */
    private IResult generalResult;
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Both dialogs are non-cancellable and show the same title and message. Dialog 1's button
        // ends the activity with RESULT_CANCELED, while dialog 2's button only closes the dialog.
        switch(id) {
            case 1:
                builder.setCancelable(false);
                builder.setTitle(R.string.MainAlertDialogTitle);
                builder.setMessage(generalResult.getErrorMessage());
                builder.setNeutralButton(R.string.OKAlertBtn, OKbtnError_Click);
                dialog = builder.create();
                break;
            case 2:
                builder.setCancelable(false);
                builder.setTitle(R.string.MainAlertDialogTitle);
                builder.setMessage(generalResult.getErrorMessage());
                builder.setNeutralButton(R.string.OKAlertBtn, OKbtn_Click);
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    private DialogInterface.OnClickListener OKbtn_Click = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Managed dialogs are cached by ID. Removing the dialog forces the next showDialog(2)
            // to call onCreateDialog again and pick up the new message; without this, the first
            // message would be shown again.
            removeDialog(2);
        }
    };

    private DialogInterface.OnClickListener OKbtnError_Click = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            removeDialog(1);
            // The cancelled result is set before finish() so the caller receives it.
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    /**
     * Wraps the text in a DbResult flagged as an error so dialog 2 can read it from generalResult.
     * Posting through runOnUiThread lets callers on any thread show it.
     */
    protected void showInformativeMessage(final String message) {
        IResult result = new DbResult<Object>();
        result.setErrorOccured(true);
        result.setErrorMessage(message);
        generalResult = result;
        runOnUiThread(new Runnable() {
            public void run() {
                showDialog(2);
            }
        });
    }

    private ProgressDialog activitysProgressDialog;
    /**
     * The field is null until a task has started and may already be hidden. Any exception from
     * dismiss is printed and ignored, so the result handling that follows in onPostExecute still
     * runs.
     */
    private void dismissActivitysProgressDialog() {
        if (activitysProgressDialog != null) {
            if (activitysProgressDialog.isShowing()) {
                try {
                    activitysProgressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void saveSignature() {
    	// Only the "core" caller must enter a name. Other callers save straight away, and the name
    	// column may then be empty.
    	if (application.equals("core")) {
            if (nameIsCompleted()) {
                new SaveSignatureAsyncTask().execute();
            } else {
                showInformativeMessage(getString(R.string.SignatureEnterCustomerNameBeforSaving));
            }
    	} else {
            new SaveSignatureAsyncTask().execute();
    	}
    }

    private boolean nameIsCompleted() {
        EditText nameTextView = (EditText) findViewById(R.id.SignatureActivityNameEditText);
        String nametoString = nameTextView.getText().toString();
        // Only an empty field counts as missing. Spaces alone pass, so "  " returns true.
        return !nametoString.equalsIgnoreCase("");
    }

    private void denySignature() {
        new DenySignatureAsyncTask().execute();
    }

    /**
     * Runs the save off the UI thread. onPreExecute captures the name, doInBackground writes the
     * file and then the database row, and onPostExecute reports the outcome.
     */
    private class SaveSignatureAsyncTask extends AsyncTask<Void, Void, IResult> {
        private byte[] thumbnail_signature_data = null;

        /**
         * Assigned in createJPEGImageAndSave and read afterwards by saveSignatureInDB and
         * onPostExecute. onPostExecute reads it only on success, when it has been set.
         */
        private File signature = null;
        /**
         * Read on the UI thread in onPreExecute so the background work never touches the EditText.
         */
        private String name = null;

        @Override
        protected void onPreExecute() {
            // Stored in the shared activity field so onPostExecute can close it through
            // dismissActivitysProgressDialog.
            activitysProgressDialog = ProgressDialog.show(NewSignatureActivity.this, getString(R.string.CustomerListProgressDialogTitle), getString(R.string.SignatureSavingProgressDialog));

            EditText nameTextView = (EditText) findViewById(R.id.SignatureActivityNameEditText);
            name = nameTextView.getText().toString();
        }

        @Override
        protected IResult doInBackground(Void... voids) {
            return createJPEGImageAndSave();
        }

        @Override
        protected void onPostExecute(IResult result) {
            dismissActivitysProgressDialog();
            if (result.getErrorOccured()) {
                showInformativeMessage(result.getErrorMessage());
            } else {
            	// The refusal flag is cleared in both branches. Surveys record a signature count
            	// of 0, while every other caller records 1.
            	if (!(application.equals("surveys"))) {
	                SharedPreferencesManager mSharedPreferencesManager = SharedPreferencesManager.getInstance();
	                mSharedPreferencesManager.setSignatureRefusal(0);
		            mSharedPreferencesManager.setNumberOfSignatures(1);
            	} else {
            		SharedPreferencesManager mSharedPreferencesManager = SharedPreferencesManager.getInstance();
	                mSharedPreferencesManager.setSignatureRefusal(0);
		            mSharedPreferencesManager.setNumberOfSignatures(0);
            	}
                
                Toast.makeText(NewSignatureActivity.this, R.string.SignatureSaved, Toast.LENGTH_LONG).show();

                Intent dataIntent = new Intent();
                // The result intent carries the saved file's path, name and URI, the signature ID
                // (possibly newly generated), and the QUESTION_ID received from the incoming
                // intent, or -1 if that was absent.
                dataIntent.putExtra("ACCEPT_OR_DENY", 2);
                dataIntent.putExtra("SIGNATURE_FILEPATH", signature.getAbsolutePath());
                dataIntent.putExtra("SIGNATURE_ID", signatureID);
                dataIntent.putExtra("SIGNATURE_FULL_NAME", signature.getName());
                dataIntent.putExtra("SIGNATURE_URI", signature.toURI().toString());
                dataIntent.putExtra("QUESTION_ID", getIntent().getExtras().getInt("QUESTION_ID", -1));
                dataIntent.putExtra("SIGNATURE_THUMBNAIL", thumbnail_signature_data);
                setResult(RESULT_OK, dataIntent);

                finish();
            }
        }

        /**
         * Writes a PNG despite the method name. The file is written first and the database row
         * second, and both outcomes are merged into a single IResult.
         */
        private IResult createJPEGImageAndSave() {
            DbResult result = new DbResult<Object>();
            try {
                // The name is built from the current time in milliseconds, in the form
                // "PocketBiz_<millis>.png", inside the upload directory.
                String tempFileName = "PocketBiz_" + System.currentTimeMillis() + ".png";
                signature = new File(Utils.getUploadDirectoryPath(), tempFileName);

                FileOutputStream out = new FileOutputStream(signature.getPath());
                // The pad's bitmap is converted here and converted again in saveSignatureInDB. The
                // file and the database column therefore come from separate conversions of the
                // same drawing.
                Bitmap bitmap = createBlackAndWhite(signaturePad.getSignatureBitmap());
                // PNG is lossless, so Android ignores the quality value of 80 for this format.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                try {
                    out.close();
                } catch(IOException ioex){
                    ioex.printStackTrace();
                } catch(Exception ex){
                    ex.printStackTrace();
                }
                // Reached only when the file write did not throw. The database result then
                // replaces the placeholder result.
                result = (DbResult) saveSignatureInDB();
            } catch (OutOfMemoryError ooe) {
                ooe.printStackTrace();
                result.setErrorOccured(true);
                result.setErrorMessage(ooe.getMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
                result.setErrorOccured(true);
                result.setErrorMessage(ex.getMessage());
            }

            return result;
        }

        private IResult saveSignatureInDB() {
            LocalDbManager mDbManager = new LocalDbManager(NewSignatureActivity.this, mSessionParams.getCurrentSlm().getSlmid());
            mDbManager.openDBWritable();

            try {
                String slmID = mSessionParams.getCurrentSlm().getSlmid();
                String cusid = Utils.returnDefaultValueToNullString(getIntent().getExtras().getString("cusid"), "");
                String visitid = mSessionParams.getVisitID();
                int SLMTaskID = getIntent().getExtras().getInt("slmtaskid");
                // A UUID is generated only when the caller supplied no ID. It is stored back in
                // the field so the same value is written to the row and returned in the intent.
                if (signatureID.equals("")) {
                    signatureID = String.valueOf(UUID.randomUUID());
                }
                String[][] field;

                DateFormatter dateFormatter = new DateFormatter();

                // Each row is one column/value pair, with the name at [i][0] and the value at
                // [i][1]. The array size of 9 must match the number of pairs filled in below.
                field = new String[9][2];
                field[0][0] = "signatureID";
                field[0][1] = signatureID;
                field[1][0] = "createdon";
                field[1][1] = dateFormatter.formatCurrentDateTimeToDefaultTimeZone();
                field[2][0] = "cusid";
                field[2][1] = String.valueOf(cusid);
                field[3][0] = "visitid";
                field[3][1] = String.valueOf(visitid);
                field[4][0] = "SignatureImage";
                field[4][1] = bitmapToBase64String(createBlackAndWhite(signaturePad.getSignatureBitmap()), Bitmap.CompressFormat.PNG, 80);
                field[5][0] = "SLMTaskID";
                field[5][1] = String.valueOf(SLMTaskID);
                field[6][0] = "signatureFilename";
                field[6][1] = signature.getName();
                field[7][0] = "slmid";
                field[7][1] =  slmID;
                field[8][0] = "signatureComments";
                field[8][1] = name;

                InsertCommand command;
                command = new InsertCommand("tblSignature", field);
                // For visit "42" and task 7 this gives "visitid =42 And SLMTaskID =7". For
                // surveys, " And signatureID =" is appended with the ID quoted and escaped by
                // sqlEscapeString. The delete followed by the insert leaves one row per match.
                String where = "visitid =" + visitid + " And SLMTaskID =" + String.valueOf(SLMTaskID);
                if (application.equals("surveys")) {
                    where += " And signatureID =" + DatabaseUtils.sqlEscapeString(signatureID);
                }
                DeleteCommand deleteCommand = new DeleteCommand("tblSignature", where);

                // The delete and the insert share this transaction. commitTransaction is reached
                // only when both succeed; each failure path ends the transaction without
                // committing and closes the database.
                mDbManager.beginTransaction(2);

                DbResult deleteResult = InteractingWithDatabaseManager.executeDeletesInLocalDb(
                        NewSignatureActivity.this,
                        mDbManager,
                        new DeleteCommand[] { deleteCommand }
                );

                // A failed delete returns before the insert runs, so nothing new is written.
                if (deleteResult.getErrorOccured()) {
                    mDbManager.endTransaction();
                    mDbManager.closeDB();
                    return deleteResult;
                }

                DbResult insertResult = InteractingWithDatabaseManager.executeInsertsInLocalDB(
                        NewSignatureActivity.this,
                        mDbManager,
                        new InsertCommand[] { command }
                );

                if (insertResult.getErrorOccured()) {
                    mDbManager.endTransaction();
                    mDbManager.closeDB();
                    return insertResult;
                }

                mDbManager.commitTransaction();
                mDbManager.endTransaction();
                mDbManager.closeDB();
                return insertResult;

            } catch (OutOfMemoryError ooe) {
                // The database is closed on these paths too, and the error is wrapped in a fresh
                // result for onPostExecute to show.
                mDbManager.closeDB();
                IResult result = new DbResult<Object>();
                result.setErrorOccured(true);
                result.setErrorMessage(ooe.getMessage());
                return result;
            } catch (Exception ex) {
                mDbManager.closeDB();
                IResult result = new DbResult<Object>();
                result.setErrorOccured(true);
                result.setErrorMessage(ex.getMessage());
                return result;
            }
        }

        private IResult saveSignatureInLocalDB() {
            LocalDbManager mDbManager = new LocalDbManager(NewSignatureActivity.this, mSessionParams.getCurrentSlm().getSlmid());
            mDbManager.openDBWritable();

            try {
                String slmID = mSessionParams.getCurrentSlm().getSlmid();
                String cusid = Utils.returnDefaultValueToNullString(getIntent().getExtras().getString("cusid"), "");
                String visitid = mSessionParams.getVisitID();
                int SLMTaskID = getIntent().getExtras().getInt("slmtaskid");
                String[][] field;
                FileInputStream fis = new FileInputStream(signature);
                byte[] imageData = new byte[(int) signature.length()];
                fis.read(imageData, 0, (int) signature.length());
                try {
                    fis.close();
                } catch(IOException ioex){
                	ioex.printStackTrace();
                } catch(Exception ex){
                	ex.printStackTrace();
                }

                DateFormatter dateFormatter = new DateFormatter();

                field = new String[12][2];
                if (name != null) {
                    if (!name.trim().equalsIgnoreCase("")) {
                        field = new String[13][2];
                        field[12][0] = "ImageComments";
                        field[12][1] = name;
                    }
                }

                field[0][0] = "slmid";
                field[0][1] = String.valueOf(slmID);
                field[1][0] = "createdon";
                field[1][1] = dateFormatter.formatCurrentDateTimeToDefaultTimeZone();
                field[2][0] = "cusid";
                field[2][1] = String.valueOf(cusid);
                field[3][0] = "visitid";
                field[3][1] = String.valueOf(visitid);
                field[4][0] = "DocImage";
                field[4][1] = Base64.encodeToString(imageData, Base64.DEFAULT);
                field[5][0] = "ImageDescr";
                field[5][1] = signature.getName();
                field[6][0] = "DocType";
                field[6][1] = "1";
                field[7][0] = "isManual";
                field[7][1] = "0";
                field[8][0] = "SLMTaskID";
                field[8][1] = String.valueOf(SLMTaskID);
                field[9][0] = "DocImageFilename";
                field[9][1] = signature.getName();
                field[10][0] = "DocImageFilePath";
                field[10][1] = signature.getAbsolutePath();
                field[11][0] = "DocImageThumbnail";
                field[11][1] = Base64.encodeToString(thumbnail_signature_data, Base64.DEFAULT);

                InsertCommand command;
                command = new InsertCommand("tblDocImages", field);
                String where = "visitid =" + visitid + " And SLMTaskID =" + String.valueOf(SLMTaskID);
                DeleteCommand deleteCommand = new DeleteCommand("tblDocImages", where);

                mDbManager.beginTransaction(2);

                DbResult deleteResult = InteractingWithDatabaseManager.executeDeletesInLocalDb(
                        NewSignatureActivity.this,
                        mDbManager,
                        new DeleteCommand[] { deleteCommand }
                );

                if (deleteResult.getErrorOccured()) {
                    mDbManager.endTransaction();
                    mDbManager.closeDB();
                    return deleteResult;
                }

                DbResult insertResult = InteractingWithDatabaseManager.executeInsertsInLocalDB(
                        NewSignatureActivity.this,
                        mDbManager,
                        new InsertCommand[] { command }
                );

                if (insertResult.getErrorOccured()) {
                    mDbManager.endTransaction();
                    mDbManager.closeDB();
                    return insertResult;
                }

                mDbManager.commitTransaction();
                mDbManager.endTransaction();
                mDbManager.closeDB();
                return insertResult;

            } catch (OutOfMemoryError ooe) {
                mDbManager.closeDB();
                IResult result = new DbResult<Object>();
                result.setErrorOccured(true);
                result.setErrorMessage(ooe.getMessage());
                return result;
            } catch (Exception ex) {
                mDbManager.closeDB();
                IResult result = new DbResult<Object>();
                result.setErrorOccured(true);
                result.setErrorMessage(ex.getMessage());
                return result;
            }
        }
    }

    /**
     * A refusal removes the signature saved in tblSignature for this visit and task. It runs
     * without a transaction.
     */
    private class DenySignatureAsyncTask extends AsyncTask<Void, Void, IResult> {
        @Override
        protected void onPreExecute() {
            // Shares the activity's progress-dialog field with the save task, so
            // dismissActivitysProgressDialog closes whichever dialog was shown last.
            activitysProgressDialog = ProgressDialog.show(NewSignatureActivity.this, getString(R.string.CustomerListProgressDialogTitle), getString(R.string.SignatureSavingProgressDialog));
        }

        @Override
        protected IResult doInBackground(Void... voids) {
            return deleteSignature();
        }

        @Override
        protected void onPostExecute(IResult result) {
            dismissActivitysProgressDialog();
            if (result.getErrorOccured()) {
                showInformativeMessage(result.getErrorMessage());
            } else {
                SharedPreferencesManager mSharedPreferencesManager = SharedPreferencesManager.getInstance();
                // A refusal sets the refusal flag to 1 and the signature count to 1.
                mSharedPreferencesManager.setSignatureRefusal(1);
                mSharedPreferencesManager.setNumberOfSignatures(1);
                Toast.makeText(NewSignatureActivity.this, R.string.SignatureSaved, Toast.LENGTH_LONG).show();
                // No data intent is attached, so the caller receives RESULT_OK without the
                // signature extras that a save returns.
                NewSignatureActivity.this.setResult(RESULT_OK);
                finish();
            }
        }

        private IResult deleteSignature() {
            LocalDbManager mDbManager = new LocalDbManager(NewSignatureActivity.this, mSessionParams.getCurrentSlm().getSlmid());
            mDbManager.openDBWritable();

            String visitID = mSessionParams.getVisitID();
            int slmTaskID = getIntent().getExtras().getInt("slmtaskid");
            // Uses the same condition as a non-survey save, so a refusal removes the row a "core"
            // save wrote for this visit and task. signatureID plays no part here.
            String where = "visitid =" + visitID + " And SLMTaskID =" + String.valueOf(slmTaskID);
            DeleteCommand deleteCommand = new DeleteCommand("tblSignature", where);

            DbResult result =
                    InteractingWithDatabaseManager.executeDeletesInLocalDb(
                            NewSignatureActivity
                                .this,
                            mDbManager,
                            new DeleteCommand[] { deleteCommand }
                    );

            // The database is closed whatever the delete returned, and that result goes unchanged
            // to onPostExecute.
            mDbManager.closeDB();
            return result;
        }
    }

    /**
     * Compresses the bitmap into memory and Base64-encodes the bytes. With Base64.DEFAULT, the
     * output contains line breaks.
     */
    private String bitmapToBase64String(Bitmap bitempMap, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitempMap.compress(compressFormat, quality, os);
        return Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size as src, drawn through a colour-matrix
     * filter. src itself is left unchanged.
     */
    public Bitmap createBlackAndWhite(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();

        Bitmap bmpMonochrome = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmpMonochrome);
        Paint paint = new Paint();
        // Averages the channels and thresholds the result to pure black or white.
        float[] array =
                {
                        85, 85, 85, 0, -32640
                            , 85, 85, 85, 0, -32640
                            , 85, 85, 85, 0, -32640
                            , 0, 0, 0, 1, 0
                };
        ColorMatrix mc = new ColorMatrix(array);
        paint.setColorFilter(new ColorMatrixColorFilter(mc));
        // The source is drawn at the origin onto a canvas of identical size, so the filtered copy
        // covers every pixel of the source.
        canvas.drawBitmap(src, 0, 0, paint);
        return bmpMonochrome;
    }
}

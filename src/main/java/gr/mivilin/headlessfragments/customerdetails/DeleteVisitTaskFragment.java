/*
 * Deletes a visit and the rows tied to it from the local SQLite database, then removes the visit's
 * image files and runs a stock alignment. onCreate reads a VisitItemForDelete from the arguments
 * and starts DeleteVisitTask. That task first collects image file paths from tblDocImages, then
 * calls deleteVisitActions, which makes every delete and counter update in one transaction and
 * returns whether it committed. Files are removed and StockAlignmentManager.doJob is called only
 * when that method returns true, so a rolled-back delete leaves images and stock untouched; the
 * boolean is returned inside a one-element Object array.
 */
package gr.mivilin.headlessfragments.customerdetails;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandize.newcustomer.tempDatabaseFunctions;
import gr.mivilin.merchandizeClasses.VisitItemForDelete;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.LocalDbManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;
import gr.mivilin.stock.StockAlignmentManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteVisitTaskFragment extends TaskFragment {

    private static final String TBLFID_CHEQUES_TABLE_NAME = "tblFidCheques";
    private static final String TBLSLDPAYMENTS_TABLE_NAME = "tblSLDPayments";
    private static final String FID_TABLE_NAME = "FID";
    private static final String VISITS_TABLE_NAME = "tblVisits";
    private static final String FID_COLUMN_NAME = "fidid";
    /**
     * Supplies the current slm used to open the database, the simple-visit flag and the
     * pending-visit SOID used by the service order cleanup.
     */
    private final ISessionParams mSessionParams = SessionParamsProvider.provide();
    /**
     * Set in onCreate from the arguments; its counts and id arrays decide which tables
     * deleteVisitActions touches.
     */
    private VisitItemForDelete item;
    private static final String DOCIMAGES_TABLE_NAME = "tblDocImages";
    private static final String VISITID_COLUMN_NAME = "visitid";
    private static final String SURVEYDATAHEADER_TABLE_NAME = "tblSurveyDataHeader";
    private static final String SURVEYDATADETAIL_TABLE_NAME = "tblSurveyDataDetail";
    private static final String SURVEYDATAID_COLUMN_NAME = "SurveyData_ID";
    private static final String TBLSIGNATURE_TABLE_NAME = "tblSignature";
    private static final String MERCHDATA_TABLE_NAME = "tblMerchData";
    private static final String NEWMUSICUSES_TABLE_NAME = "MUMusicUses";
    private static final String MERCHDATAHEADER_TABLE_NAME = "tblMerchDataHeader";
    private static final String MERCHDATADETAIL_TABLE_NAME = "tblMerchDataDetail";
    private static final String MERCHDATADETAIL_COLUMN_NAME = "MerchDataHeaderID";
    private static final String INVMASTER_TABLE_NAME = "tblInvMaster";
    private static final String INVDETAIL_TABLE_NAME = "tblInvDetail";
    private static final String INVDETAIL_COLUMN_NAME = "invmasterid";
    private static final String SEN_TABLE_NAME = "SEN";
    private static final String SEN_ONLINE_TABLE_NAME = "localSEN";
    private static final String SEN_COLUMN_NAME = "dosid";
    /**
     * Built in the constructor; getFieldService() == 1 turns on the service order and damage
     * record cleanup.
     */
    private final Configuration mConfiguration;


    public static DeleteVisitTaskFragment newInstance(VisitItemForDelete item) {
        DeleteVisitTaskFragment tf = new DeleteVisitTaskFragment();
        Bundle args = new Bundle();
        args.putParcelable("visitItemForDelete", item);
        tf.setArguments(args);
        return tf;
    }

    public DeleteVisitTaskFragment() {
        mConfiguration = Configuration.newInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentId = TaskCallBacks.FRAGMENT_ID.DELETE_VISIT_FRAGMENT_ID;
        item = getArguments().getParcelable("visitItemForDelete");
        task = new DeleteVisitTask();
        task.execute();
    }

    /**
     * Runs on the worker thread and returns true only after setTransactionSuccessful; the finally
     * block's endTransaction commits or rolls back. A SQLiteException rolls back and returns
     * false, while any other exception, such as NumberFormatException from a non-numeric counter,
     * rolls back and passes up to the task. Child rows keyed by the visit or by related ids are
     * removed first and the tblVisits row last.
     */
    private boolean deleteVisitActions() {

        LocalDbManager dbm = new LocalDbManager(mAppContext, mSessionParams.getCurrentSlm().getSlmid());
        dbm.openDBWritable();
        dbm.beginTransaction();

        try {

            // Location rows are deleted only when the item reports location tasks.
            if (item.getNumOfLocationTasks() > 0) {
                SQLiteStatement stmt = dbm.compileStatement("DELETE FROM tblGPSPosition WHERE tblGPSPosition.visitid = (?)");
                stmt.bindString(1, item.getVisitId());
                stmt.execute();
                stmt.clearBindings();
            }
            if (item.getNumOfSurveys() > 0) {
                SQLiteStatement stmt3 = dbm.compileStatement("DELETE FROM tblSurveyDataHeader WHERE tblSurveyDataHeader.visitid= (?)");
                stmt3.bindString(1, item.getVisitId());
                stmt3.execute();
                stmt3.clearBindings();
                // Detail rows are keyed by SurveyData_ID, not by visit id, so each id in the
                // item's list is bound and deleted in turn with one compiled statement.
                if (item.getSurveysDataIDVtr() != null) {
                    SQLiteStatement stmt4 = dbm.compileStatement("DELETE FROM " + SURVEYDATADETAIL_TABLE_NAME + " WHERE " + SURVEYDATADETAIL_TABLE_NAME + ".SurveyData_ID =(?)");
                    for (int i = 0; i < item.getSurveysDataIDVtr().size(); i++) {
                        stmt4.bindString(1, item.getSurveysDataIDVtr().get(i));
                        stmt4.execute();
                        stmt4.clearBindings();
                    }
                    // Signature rows sit inside the survey branch, so they go only when the visit
                    // has surveys, the id list is non-null and FieldExists finds
                    // tblSignature.signatureID.
                    if (SqlUtilities.FieldExists(mAppContext, dbm.getDbHelper(), TBLSIGNATURE_TABLE_NAME, "signatureID", "0", "0", "0", "0")) {
                        SQLiteStatement stmt5 = dbm.compileStatement("DELETE FROM " + TBLSIGNATURE_TABLE_NAME + " WHERE " + TBLSIGNATURE_TABLE_NAME + ".visitid = (?)");
                        stmt5.bindString(1, item.getVisitId());
                        stmt5.execute();
                        stmt5.clearBindings();
                    }
                }
            }

            // Image rows are deleted for every visit; their file paths were already read by
            // deleteImagesFromStorage before this method ran.
            SQLiteStatement stmt6 = dbm.compileStatement("DELETE FROM " + DOCIMAGES_TABLE_NAME + " WHERE " + DOCIMAGES_TABLE_NAME + "." + VISITID_COLUMN_NAME + " = (?)");
            stmt6.bindString(1, item.getVisitId());
            stmt6.execute();
            stmt6.clearBindings();

            // tblMerchData is cleared only if that table exists.
            if (tempDatabaseFunctions.tableExists(getActivity(), MERCHDATA_TABLE_NAME)) {
                SQLiteStatement stmt11 = dbm.compileStatement("DELETE FROM tblMerchData WHERE tblMerchData.visitid = (?)");
                stmt11.bindString(1, item.getVisitId());
                stmt11.execute();
                stmt11.clearBindings();
            }

            // Headers go by visit id and details by each id in getMerchDataHeaderToDelete, so that
            // array must be non-null whenever the count is above zero.
            if (item.getNumOfNewMerch() > 0) {
                SQLiteStatement stmt7 = dbm.compileStatement("DELETE FROM " + MERCHDATAHEADER_TABLE_NAME + " WHERE " + MERCHDATAHEADER_TABLE_NAME + "." + VISITID_COLUMN_NAME + " = (?)");
                stmt7.bindString(1, item.getVisitId());
                stmt7.execute();
                stmt7.clearBindings();

                SQLiteStatement stmt8 = dbm.compileStatement("DELETE FROM " + MERCHDATADETAIL_TABLE_NAME + " WHERE " + MERCHDATADETAIL_TABLE_NAME + "." + MERCHDATADETAIL_COLUMN_NAME + " = (?)");
                for (int i = 0; i < item.getMerchDataHeaderToDelete().length; i++) {
                    stmt8.bindString(1, item.getMerchDataHeaderToDelete()[i]);
                    stmt8.execute();
                    stmt8.clearBindings();
                }
            }

            // Read as a three-row array: row 0 holds invmaster ids, row 1 dosid values and row 2
            // the current counter numbers as strings; the loops run over row 1's length, so rows 0
            // and 2 must be at least as long.
            if (item.getInvMasterToDelete() != null) {
                // Masters are removed only where the linked SDT row has sdtupdqty = 0, while the
                // detail loop below deletes details for every id in row 0.
                SQLiteStatement stmts = dbm.compileStatement("DELETE FROM tblInvMaster WHERE  (SELECT sdtupdqty FROM SDT WHERE sdtid=tblInvMaster.sdtid)=0 AND tblInvMaster.visitid = (?)");
                stmts.bindString(1, item.getVisitId());
                stmts.execute();
                stmts.clearBindings();

                SQLiteStatement stmt9 = dbm.compileStatement("DELETE FROM " + INVDETAIL_TABLE_NAME + " WHERE " + INVDETAIL_TABLE_NAME + "." + INVDETAIL_COLUMN_NAME + " = (?)");
                for (int i = 0; i < item.getInvMasterToDelete()[1].length; i++) {
                    stmt9.bindString(1, item.getInvMasterToDelete()[0][i]);
                    stmt9.execute();
                    stmt9.clearBindings();
                }

                String tableName = SEN_TABLE_NAME;

                // The counter table is SEN in offline mode and localSEN otherwise.
                if (InteractingWithDatabaseManager.getOfflineOnlineCode(mAppContext) == SharedPreferencesManager.MODE_OFFLINE) {
                    tableName = SEN_TABLE_NAME;
                } else {
                    tableName = SEN_ONLINE_TABLE_NAME;
                }
                SQLiteStatement stmt10 = dbm.compileStatement("UPDATE " + tableName + " SET number = (?) WHERE " + tableName + "." + SEN_COLUMN_NAME + " = (?)");
                for (int i = 0; i < item.getInvMasterToDelete()[1].length; i++) {
                    // Each document lowers its series counter by one: a stored "7" for a dosid
                    // becomes "6", "1" becomes "0", and "0" is left unchanged.
                    if (Integer.parseInt(item.getInvMasterToDelete()[2][i]) >= 1) {
                        stmt10.bindString(1, String.valueOf(Integer.parseInt(item.getInvMasterToDelete()[2][i]) - 1));
                        stmt10.bindString(2, item.getInvMasterToDelete()[1][i]);
                        stmt10.execute();
                        stmt10.clearBindings();
                    }
                }
            }

            // Service orders are cleaned up only for field service visits that are not simple
            // visits.
            if (mConfiguration.getFieldService() == 1 && !mSessionParams.isSimpleVisit()) {
                String soid = item.getSoid();

                // A pending visit deletion uses the session's pending SOID instead of the item's.
                if (mSessionParams.getPendingVisitToBeDeleted()) {
                    soid = mSessionParams.getPendingSOID();
                }

                // The stock update must run before tblDamageRecordsDetail is cleared, since it
                // reads qtyA from those rows for this SOID. For example, SalesQty 10 with qtyA 3
                // on the same stiid becomes 7; rows whose subquery yields 0 are skipped by the
                // WHERE clause. Both placeholders take the same soid.
                if (tblVehicleStockExists()) {
                    SQLiteStatement stmt14 = dbm.compileStatement("update tblVehicleStock set SalesQty=SalesQty - ifnull((select ifnull(qtyA,0) from tblDamageRecordsDetail " +
                            " inner join tblVehicleStock as a on a.stiid=tblDamageRecordsDetail.stiid  where  tblDamageRecordsDetail.SOID= (?) and tblVehicleStock.vehiclestockid = a.vehiclestockid GROUP BY tblDamageRecordsDetail.stiid),0) " +
                            " where ifnull((select ifnull(qtyA,0) from tblDamageRecordsDetail inner join tblVehicleStock as a on a.stiid=tblDamageRecordsDetail.stiid" +
                            "  where tblDamageRecordsDetail.SOID= (?) and tblVehicleStock.vehiclestockid = a.vehiclestockid GROUP BY tblDamageRecordsDetail.stiid),0)>0 ");
                    stmt14.bindString(1, soid);
                    stmt14.bindString(2, soid);
                    stmt14.execute();
                    stmt14.clearBindings();
                }


                SQLiteStatement stmt12 = dbm.compileStatement("DELETE FROM tblDamageRecordsDetail WHERE SOID = (?)");
                stmt12.bindString(1, soid);
                stmt12.execute();
                stmt12.clearBindings();


                SQLiteStatement stmt13 = dbm.compileStatement("DELETE FROM tblServiceOrders WHERE SOID = (?)");
                stmt13.bindString(1, soid);
                stmt13.execute();
                stmt13.clearBindings();
            }


            // FID rows go by visit id, while cheques and payments go by each fid id in row 0,
            // using the same three-row layout as the invoice array.
            if (item.getFidToDelete() != null) {

                SQLiteStatement stmt20 = dbm.compileStatement("DELETE FROM " + FID_TABLE_NAME + " WHERE " + FID_TABLE_NAME + "." +
                        VISITID_COLUMN_NAME + " = (?)");
                stmt20.bindString(1, item.getVisitId());
                stmt20.execute();
                stmt20.clearBindings();

                SQLiteStatement stmt21 = dbm.compileStatement("DELETE FROM " + TBLFID_CHEQUES_TABLE_NAME + " WHERE " +
                        TBLFID_CHEQUES_TABLE_NAME + "." + FID_COLUMN_NAME + " = (?)");
                for (int i = 0; i < item.getFidToDelete()[1].length; i++) {
                    stmt21.bindString(1, item.getFidToDelete()[0][i]);
                    stmt21.execute();
                    stmt21.clearBindings();
                }

                // tblSLDPayments is cleared only when FieldExists finds its paymentid column.
                if (SqlUtilities.FieldExists(mAppContext, dbm.getDbHelper(), TBLSLDPAYMENTS_TABLE_NAME, "paymentid", "0", "0", "0", "0")) {
                    SQLiteStatement stmt22 = dbm.compileStatement("DELETE FROM " + TBLSLDPAYMENTS_TABLE_NAME + " WHERE " +
                            TBLSLDPAYMENTS_TABLE_NAME + "." + FID_COLUMN_NAME + " = (?)");
                    for (int i = 0; i < item.getFidToDelete()[1].length; i++) {
                        stmt22.bindString(1, item.getFidToDelete()[0][i]);
                        stmt22.execute();
                        stmt22.clearBindings();
                    }
                }
                String tableName = SEN_TABLE_NAME;
                if (InteractingWithDatabaseManager.getOfflineOnlineCode(mAppContext) == SharedPreferencesManager.MODE_OFFLINE) {
                    tableName = SEN_TABLE_NAME;
                } else {
                    tableName = SEN_ONLINE_TABLE_NAME;
                }

                SQLiteStatement stmt10 = dbm.compileStatement("UPDATE " + tableName + " SET number = (?) WHERE " + tableName + "." + SEN_COLUMN_NAME + " = (?)");

                for (int i = 0; i < item.getFidToDelete()[1].length; i++) {
                    // For FID documents a counter above 1 is lowered by one, for example "4"
                    // becomes "3"; a null counter is skipped.
                    if (item.getFidToDelete()[2][i] != null && Integer.parseInt(item.getFidToDelete()[2][i]) > 1) {
                        stmt10.bindString(1, String.valueOf(Integer.parseInt(item.getFidToDelete()[2][i]) - 1));
                        stmt10.bindString(2, item.getFidToDelete()[1][i]);
                        stmt10.execute();
                        stmt10.clearBindings();
                    }
                }

                SQLiteStatement stmt101 = dbm.compileStatement("DELETE FROM " + tableName + " WHERE " + tableName + "." + SEN_COLUMN_NAME + " = (?)");

                for (int i = 0; i < item.getFidToDelete()[1].length; i++) {
                    // A counter of 1 or less deletes the SEN row instead, so each non-null dosid
                    // is either lowered by the loop above or deleted here, never both.
                    if (item.getFidToDelete()[2][i] != null && Integer.parseInt(item.getFidToDelete()[2][i]) <= 1) {
                        stmt101.bindString(1, item.getFidToDelete()[1][i]);
                        stmt101.execute();
                        stmt101.clearBindings();
                    }
                }
            }


            // Music use rows are deleted only when the item reports music use documents.
            if (item.getNumOfMusicUseDocuments() > 0) {
                SQLiteStatement stmt20 = dbm.compileStatement("DELETE FROM " + NEWMUSICUSES_TABLE_NAME + " WHERE " + NEWMUSICUSES_TABLE_NAME + ".visitid = (?)");
                stmt20.bindString(1, item.getVisitId());
                stmt20.execute();
                stmt20.clearBindings();
            }

            // The visit row goes last, after every table that references its visitid.
            SQLiteStatement stmt5 = dbm.compileStatement("DELETE FROM tblVisits WHERE tblVisits.visitid = (?)");
            stmt5.bindString(1, item.getVisitId());
            stmt5.execute();
            stmt5.clearBindings();

            dbm.getSQLiteDatabase().setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        } finally {
            dbm.getSQLiteDatabase().endTransaction();
        }
        return true;
    }

    private boolean tblVehicleStockExists() {
        // Gates the vehicle stock update on SqlUtilities.FieldExists for
        // tblVehicleStock.VehicleStockID, using the overload without a database helper.
        return SqlUtilities.FieldExists(mAppContext, "tblVehicleStock", "VehicleStockID", "5", "141", "1120", "2017");
    }

    private class DeleteVisitTask extends TaskFragment.GeneralAsyncTask {

        /**
         * Filled before the database rows are deleted, so the paths are still readable; the files
         * themselves are removed only after a commit.
         */
        private final List<File> mImageFiles = new ArrayList<>();

        @Override
        protected IResult doInBackground(Object... params) {
            DbResult result = new DbResult();

            deleteImagesFromStorage();

            Object[] resultArr = {deleteVisitActions()};
            result.setResult(resultArr);

            // File deletion and stock alignment run only after a committed transaction; the return
            // value of file.delete is not checked.
            if ((boolean) resultArr[0]) {
                for (File file : mImageFiles) {
                    file.delete();
                }
                StockAlignmentManager.doJob();
            }


            return result;
        }

        private void deleteImagesFromStorage() {
            // Reads DocImageFilePath for every image row of the visit, with the visit id written
            // straight into the SQL text; the cursor is closed in finally even if reading a row
            // fails.
            Cursor allimagescur = this.executeQuery("SELECT * FROM " + DOCIMAGES_TABLE_NAME + " WHERE " + DOCIMAGES_TABLE_NAME + ".visitid = " + item.getVisitId());
            try {
                while (allimagescur.moveToNext()) {
                    File file = new File(allimagescur.getString(allimagescur.getColumnIndex("DocImageFilePath")));
                    mImageFiles.add(file);
                }
            } finally {
                allimagescur.close();
            }
        }
    }
}

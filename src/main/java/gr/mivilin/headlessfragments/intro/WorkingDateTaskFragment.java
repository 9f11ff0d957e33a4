/*
 * Queries the unfinished working days and visits for the given slmId in the background, then sorts
 * the rows into today's open day, one visit kept for resuming, pending items from today or
 * earlier, and items dated after today. onCreate reads slmId from the arguments and starts
 * WorkingDateAsyncTask at once. doInBackground picks the field-service or regular query from
 * Configuration, and onPostExecute walks the cursor. While walking, it writes the kept day and
 * visit into the shared session parameters and the kept visit id into shared preferences, clearing
 * stale pending data when that id changes. The outcome is packed into a WorkingDateTaskData, or
 * null when no rows come back, and handed to the base class's onPostExecute.
 */
package gr.mivilin.headlessfragments.intro;

import android.database.Cursor;
import android.os.Bundle;

import gr.mivilin.CursorLoader.support.CursorCaseInsensitiveWrapper;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.headlessfragments.TaskCallBacks;
import gr.mivilin.headlessfragments.TaskFragment;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.fragments.CustomerVisitActionsFragmentFinal;
import gr.mivilin.merchandizeClasses.WorkingDateTaskData;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WorkingDateTaskFragment extends TaskFragment {

    public static final String WorkingDateTaskFragmentTag = "workingDateTaskFragment";
    /**
     * Set in onCreate from the "slmId" argument and passed to both query builders; newInstance is
     * the intended way to supply it.
     */
    private String slmId;
    /**
     * Session state shared with the rest of the app; onPostExecute writes the working date and the
     * pending customer, task list, service order and visit date here.
     */
    private final ISessionParams mSessionParams = SessionParamsProvider.provide();
    /**
     * Scratch value for the current row's visit date, parsed only when
     * Configuration.getDefineDate() is 1; setUpVisitData reads it, so it must be parsed for the
     * row before that call.
     */
    private Date tempVisitDate;
    /**
     * Scratch value for the current row's StartTime1 date at midnight local time; it is reset to
     * null at the start of every row.
     */
    private Date tempStartDate;
    private final Configuration mConfiguration = Configuration.newInstance();

    /**
     * Static factory method that creates a new instance of the
     * {@link WorkingDateTaskFragment} class.
     *
     * @return The newly created fragment instance.
     */
    public static WorkingDateTaskFragment newInstance(String slmId) {
        final WorkingDateTaskFragment fragment = new WorkingDateTaskFragment();
        final Bundle args = new Bundle();
        args.putString("slmId", slmId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was built without arguments, so creation must go through
        // newInstance.
        slmId = getArguments().getString("slmId");
        mFragmentId = TaskCallBacks.FRAGMENT_ID.WORKING_DATE_FRAGMENT_ID;
        // A new task is built and started on every onCreate, so its lists and flags always start
        // empty.
        task = new WorkingDateAsyncTask();
        task.execute();
    }


    private class WorkingDateAsyncTask extends GeneralAsyncTask {

        /**
         * visitid of the first working-day row dated today; a non-blank value means a day is
         * already open today and drives the button choice and the working date.
         */
        String TodayDayToKeepVisitid;
        /**
         * visitid of the single visit kept for resuming; once set, later rows for today go to the
         * pending lists instead, and after the loop it is blanked again if no day is open today.
         */
        String TodayVisitToKeepVisitid;
        private boolean isStartDateButtonShown, isEndDateButtonShown;
        ArrayList<String> PendingDays = new ArrayList<>();
        ArrayList<String> PendingVisits = new ArrayList<>();
        /**
         * Filled only by field-service rows, so it is not index-aligned with PendingVisits when
         * regular visit rows are also present.
         */
        ArrayList<String> PendingServiceOrders = new ArrayList<>();
        /**
         * Becomes true as soon as any row of any kind has a start date after today.
         */
        private boolean HasLaterDayOrVisit;
        /**
         * Marks that the kept visit came from the visit-date-before-start-date branch, which
         * protects it from being demoted to pending after the loop.
         */
        private boolean oldPendingVisitUsed=false;

        @Override
        protected IResult doInBackground(Object... arg0) {
            Cursor mPendingWorkingDays = null;
            IResult result = new DbResult();
            if (mConfiguration.getFieldService() == 1)
                mPendingWorkingDays = executeQuery(DatabaseFunctions.getPendingWorkingDaysAndVisitsForFieldServiceSQl(slmId, mAppContext));
            else
                mPendingWorkingDays = executeQuery(DatabaseFunctions.getPendingWorkingDaysAndVisitsSQL(slmId, mAppContext));

            // executeQuery reports failure through hasError and getErrorMsg instead of throwing,
            // so the error is copied into the result here.
            if (hasError()) {
                result.setErrorOccured(true);
                result.setErrorMessage(getErrorMsg());
                return result;
            } else {
                result.setResult(mPendingWorkingDays);
                return result;
            }
        }

        @Override
        protected void onPostExecute(IResult result) {
            if (result.getErrorOccured()) {
                super.onPostExecute(result);
                return;
            }
            // On success the result holds the cursor built in doInBackground; every path below
            // closes it.
            final Cursor mPendingWorkingDays = (Cursor) result.getResult();
            CursorCaseInsensitiveWrapper mPendingCursor;
            // Cleared before the scan so that the working date is set only when a row opens a day
            // today.
            mSessionParams.setWorkingDate(null);
            if (mPendingWorkingDays.getCount() > 0) {
                SharedPreferencesManager mPrefs = SharedPreferencesManager.getInstance();
                try {
                    tempStartDate = null;
                    tempVisitDate = null;
                    DateFormatter formatter = new DateFormatter();
                    // The wrapper cast gives optString and getString by column name; a cursor of
                    // another type throws here and ends in the catch block.
                    mPendingCursor = (CursorCaseInsensitiveWrapper) mPendingWorkingDays;
                    mPendingWorkingDays.moveToFirst();

                    // Each iteration must reach moveToNext, either through a continue or at the
                    // bottom, or the loop never ends.
                    while (!mPendingWorkingDays.isAfterLast()) {
                        tempStartDate = null;
                        // Rows with no StartTime1 column, a null value or the literal text "null"
                        // carry no start date and are skipped.
                        if (mPendingWorkingDays.getColumnIndex("StartTime1") == -1
                                || mPendingWorkingDays.getString(mPendingWorkingDays
                                .getColumnIndex("StartTime1")) == null
                                || mPendingWorkingDays.getString(mPendingWorkingDays
                                .getColumnIndex("StartTime1")).equalsIgnoreCase("null"))

                        {
                            mPendingWorkingDays.moveToNext();
                            continue;
                        }
                        String startTime1 = mPendingWorkingDays.getString(mPendingWorkingDays.getColumnIndex("StartTime1"));
                        //taking startTime1 & parsing it while considering time zone differences
                        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        tempStartDate = format.parse(startTime1);
                        // The parsed date is formatted into the default time zone and parsed again
                        // at yyyy-MM-dd, so the value is a midnight date that the comparisons with
                        // today treat as a whole day.
                        tempStartDate = formatter.parseDateFromString(formatter.formatDateToDefaultTimeZone(tempStartDate), "yyyy-MM-dd");


                        if (mConfiguration.getDefineDate() == 1) {
                            // rows without a visit date are skipped
                            final String visit = mPendingWorkingDays.getColumnIndex("visitTime") != -1
                                    ? mPendingWorkingDays.getString(mPendingWorkingDays.getColumnIndex("visitTime"))
                                    : null;
                            if (visit == null || visit.equalsIgnoreCase("null")) {
                                mPendingWorkingDays.moveToNext();
                                continue;
                            }

                            // The visit date goes through the same parse-and-normalise steps as
                            // the start date, so the two can be compared day against day.
                            final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                            tempVisitDate = fmt.parse(visit);
                            tempVisitDate = formatter.parseDateFromString(formatter.formatDateToDefaultTimeZone(tempVisitDate), "yyyy-MM-dd");
                        }
                        // Rows with an SOID are field service visits
                        if (mPendingWorkingDays.getColumnIndex("SOID") != -1 && mPendingWorkingDays.getString(mPendingWorkingDays.getColumnIndex("SOID")) != null && !mPendingWorkingDays.getString(mPendingWorkingDays.getColumnIndex("SOID")).equalsIgnoreCase("null")) {

                            // Today is recomputed in each comparison; a row dated after today only
                            // raises the later flag. Example: a field-service row dated tomorrow
                            // sets HasLaterDayOrVisit and nothing else.
                            if (tempStartDate.compareTo(formatter.parseDateFromString(formatter.formatCurrentDateToDefaultTimeZone(), "yyyy-MM-dd")) > 0) {
                                HasLaterDayOrVisit = true;
                            } else if (tempStartDate.compareTo(formatter.parseDateFromString(formatter.formatCurrentDateToDefaultTimeZone(), "yyyy-MM-dd")) == 0 && StringUtils.isBlank(TodayVisitToKeepVisitid)) {
                                // The first field-service row dated today becomes the kept visit.
                                TodayVisitToKeepVisitid = mPendingCursor.optString("visitid");
                                // Keep today's visit as the pending one, clearing stale pending data if it changed
                                if (StringUtils.isNotBlank(mPrefs.getPendingVisitID())) {
                                    // A stored pending id that differs from the kept one is stale,
                                    // so its data is cleared before the new id is stored; a
                                    // matching id is left as it is.
                                    if (!mPrefs.getPendingVisitID().trim().equalsIgnoreCase(TodayVisitToKeepVisitid)) {
                                        CustomerVisitActionsFragmentFinal.clearPendingPreferencesAndData();
                                        commitToPreferences(TodayVisitToKeepVisitid);
                                    }
                                    setUpFieldServiceData(mPendingCursor);
                                } else {
                                    commitToPreferences(TodayVisitToKeepVisitid);
                                    setUpFieldServiceData(mPendingCursor);
                                }

                            } else if (tempStartDate.compareTo(formatter.parseDateFromString(formatter.formatCurrentDateToDefaultTimeZone(), "yyyy-MM-dd")) == 0) {
                                // Further field-service rows dated today, like older ones, are
                                // listed as pending together with their SOID.
                                PendingVisits.add(mPendingCursor.optString("visitid"));
                                PendingServiceOrders.add(mPendingCursor.getString("SOID"));
                            } else if (tempStartDate.compareTo(formatter.parseDateFromString(formatter.formatCurrentDateToDefaultTimeZone(), "yyyy-MM-dd")) < 0) {
                                PendingVisits.add(mPendingCursor.optString("visitid"));
                                PendingServiceOrders.add(mPendingCursor.getString("SOID"));
                            }
                        } else if (mPendingWorkingDays.getColumnIndex("cusid") == -1 || (mPendingWorkingDays.getString(mPendingWorkingDays.getColumnIndex("cusid")) != null && mPendingWorkingDays.getString(mPendingWorkingDays.getColumnIndex("cusid")).equalsIgnoreCase("null") == false)) {
                            // Rows with no cusid column, or with a real cusid, are visit rows.
                            // With visit dates on, the first visit dated before its start date
                            // wins over any visit dated today, because TodayVisitToKeepVisitid is
                            // then no longer blank.
                            if (mConfiguration.getDefineDate() == 1 && tempVisitDate.compareTo(tempStartDate) < 0 && StringUtils.isBlank(TodayVisitToKeepVisitid)) {
                                // A visit dated before its start date is resumed as the pending visit
                                TodayVisitToKeepVisitid = mPendingCursor.optString("visitid");
                                if (StringUtils.isNotBlank(mPrefs.getPendingVisitID())) {
                                    if (!mPrefs.getPendingVisitID().trim().equalsIgnoreCase(TodayVisitToKeepVisitid)) {
                                        CustomerVisitActionsFragmentFinal.clearPendingPreferencesAndData();
                                        commitToPreferences(TodayVisitToKeepVisitid);
                                    }
                                    setUpVisitData(mPendingCursor);
                                } else {
                                    commitToPreferences(TodayVisitToKeepVisitid);
                                    setUpVisitData(mPendingCursor);
                                }
                                oldPendingVisitUsed=true;
                            } else if (tempStartDate.compareTo(formatter.parseDateFromString(formatter.formatCurrentDateToDefaultTimeZone(), "yyyy-MM-dd")) > 0) {
                                // A visit dated after today only raises the later flag.
                                HasLaterDayOrVisit = true;
                            } else if (tempStartDate.compareTo(formatter.parseDateFromString(formatter.formatCurrentDateToDefaultTimeZone(), "yyyy-MM-dd")) == 0 && StringUtils.isBlank(TodayVisitToKeepVisitid)) {
                                // The first visit dated today becomes the kept visit when no
                                // earlier branch has already claimed one.
                                TodayVisitToKeepVisitid = mPendingCursor.optString("visitid");

                                if (StringUtils.isNotBlank(mPrefs.getPendingVisitID())) {

                                    if (!mPrefs.getPendingVisitID().trim().equalsIgnoreCase(TodayVisitToKeepVisitid)) {
                                        CustomerVisitActionsFragmentFinal.clearPendingPreferencesAndData();
                                        commitToPreferences(TodayVisitToKeepVisitid);

                                    }
                                    // Unlike setUpVisitData, this branch sets no visit date,
                                    // because the visit date is only parsed when visit dates are
                                    // enabled.
                                    mSessionParams.setPendingCusID(mPendingCursor.optString("cusid"));
                                    mSessionParams.setPendingVisitTaskListID(mPendingCursor.getString("slmtasklistid"));
                                } else {
                                    commitToPreferences(TodayVisitToKeepVisitid);
                                    mSessionParams.setPendingCusID(mPendingCursor.optString("cusid"));
                                    mSessionParams.setPendingVisitTaskListID(mPendingCursor.getString("slmtasklistid"));

                                }
                            } else if (tempStartDate.compareTo(formatter.parseDateFromString(formatter.formatCurrentDateToDefaultTimeZone(), "yyyy-MM-dd")) == 0) {
                                // Any further visits dated today are listed as pending.
                                PendingVisits.add(mPendingCursor.optString("visitid"));
                                /*
                                Pending visits σήμερα.
                                */

                            } else if (tempStartDate.compareTo(formatter.parseDateFromString(formatter.formatCurrentDateToDefaultTimeZone(), "yyyy-MM-dd")) < 0) {
                                PendingVisits.add(mPendingCursor.optString("visitid"));
									/*
									 * Pending Visits από προηγούμενες ημέρες
									 */
                            }
                        } else if (tempStartDate.compareTo(formatter.parseDateFromString(formatter.formatCurrentDateToDefaultTimeZone(), "yyyy-MM-dd")) > 0) {
                            // What is left are working-day rows: the cusid column exists but holds
                            // null or "null".
                            HasLaterDayOrVisit = true;
                        } else if (tempStartDate.compareTo(formatter.parseDateFromString(formatter.formatCurrentDateToDefaultTimeZone(), "yyyy-MM-dd")) == 0 && StringUtils.isBlank(TodayDayToKeepVisitid)) {
                            // The first working-day row dated today is the open day, and its date
                            // becomes the session working date. Example: two day rows dated today
                            // give one open day and one entry in PendingDays.
                            TodayDayToKeepVisitid = mPendingCursor.optString("visitid");

                            /*
                            Pending day σήμερα
                            */

                            mSessionParams.setWorkingDate(tempStartDate);
                        } else if (tempStartDate.compareTo(formatter.parseDateFromString(formatter.formatCurrentDateToDefaultTimeZone(), "yyyy-MM-dd")) == 0) {
                            // Further working-day rows dated today or earlier are listed as
                            // pending days.
                            PendingDays.add(mPendingCursor.optString("visitid"));
								/*
								 * Pending day σήμερα.
								 */
                        } else if (tempStartDate.compareTo(formatter.parseDateFromString(formatter.formatCurrentDateToDefaultTimeZone(), "yyyy-MM-dd")) < 0) {
                            PendingDays.add(mPendingCursor.optString("visitid"));
								/*
								 * Pending days από προηγούμενες ημέρες.
								 */
                        }
                        mPendingWorkingDays.moveToNext();
                    }
                    // The cursor is closed before the post-loop checks and before the result is
                    // built.
                    mPendingWorkingDays.close();
                    // Without an open day today, today's visit is only listed as pending
                    if (mConfiguration.getStartDay() != 0 && StringUtils.isBlank(TodayDayToKeepVisitid) && StringUtils.isNotBlank(TodayVisitToKeepVisitid)&&oldPendingVisitUsed==false) {
                        // With day starting enabled, a visit kept for today but with no open day
                        // today is moved to PendingVisits and its pending data is cleared; a visit
                        // kept through the old-visit branch keeps its place.
                        PendingVisits.add(TodayVisitToKeepVisitid);
                        TodayVisitToKeepVisitid = "";
                        CustomerVisitActionsFragmentFinal.clearPendingPreferencesAndData();
                    }

                    // When no visit is kept, the stored pending visit and its data are cleared so
                    // that none survives from an earlier run.
                    if (StringUtils.isBlank(TodayVisitToKeepVisitid)) {
                        CustomerVisitActionsFragmentFinal.clearPendingPreferencesAndData();
                    }

                    // With day starting disabled both button flags stay false.
                    if (mConfiguration.getStartDay() != 0) {
                        // An open day today shows the end day button instead of the start day button
                        if (StringUtils.isNotBlank(TodayDayToKeepVisitid)) {
                            // An open day today shows the end-day button; otherwise the start-day
                            // button is shown.
                            isStartDateButtonShown = false;
                            isEndDateButtonShown = true;
                        } else {
                            isStartDateButtonShown = true;
                            isEndDateButtonShown = false;
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the scan, such as an unparseable date, ends the task as an
                    // error whose message is the string resource followed by the exception
                    // message.
                    mPendingWorkingDays.close();
                    result.setErrorOccured(true);
                    result.setErrorMessage(mAppContext.getString(R.string.MainMenuDialogPendingDaysInfo) + e.getMessage());

                    super.onPostExecute(result);
                    return;
                }

                // In case we have pending working time.
                final WorkingDateTaskData data = new WorkingDateTaskData();
                // Only reached after a full scan; the lists are handed over as they stand, and
                // they may be empty when every row was skipped.
                data.setHasLaterDayOrVisit(HasLaterDayOrVisit);
                data.setStartDayButtonShown(isStartDateButtonShown);
                data.setEndDayButtonShown(isEndDateButtonShown);
                data.setPendingVisits(PendingVisits);
                data.setPendingServiceOrders(PendingServiceOrders);
                data.setPendingDays(PendingDays);
                result.setResult(data);
            } else {
                // In case all working dates are complete.
                mPendingWorkingDays.close();
                // An empty cursor gives a null result instead of a WorkingDateTaskData.
                result.setResult(null);
            }
            // Both the success path and the null path finish through the base class's
            // onPostExecute.
            super.onPostExecute(result);
        }
    }

    /**
     * Copies the kept field-service row's customer, task list, SOID, related id and SOFA model and
     * category into the session; the cursor must already be positioned on that row.
     */
    private void setUpFieldServiceData(CursorCaseInsensitiveWrapper mPendingCursor) {
        mSessionParams.setPendingCusID(mPendingCursor.optString("cusid"));
        mSessionParams.setPendingVisitTaskListID(mPendingCursor.getString("slmtasklistid"));
        mSessionParams.setPendingSOID(mPendingCursor.getString("SOID"));
        mSessionParams.setPendingRelatedId(mPendingCursor.getString("relatedid"));
        mSessionParams.setSOFAMODELID(mPendingCursor.getString("SOFAModelID"));
        mSessionParams.setSOFACATEGORYID(mPendingCursor.getString("SOFACategoryID"));
    }

    /**
     * Copies the kept visit row's customer and task list into the session, along with
     * tempVisitDate, which the caller has just parsed for the same row.
     */
    private void setUpVisitData(final CursorCaseInsensitiveWrapper mPendingCursor) {
        mSessionParams.setPendingCusID(mPendingCursor.optString("cusid"));
        mSessionParams.setPendingVisitTaskListID(mPendingCursor.getString("slmtasklistid"));
        mSessionParams.setVisitDate(tempVisitDate);
    }

    /**
     * Stores the kept visit id as the pending visit id in the shared preferences singleton; the
     * loop compares later runs against this value.
     */
    private void commitToPreferences(final String visitId){
        final SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
        prefs.setPendingVisitID(visitId);
    }
}

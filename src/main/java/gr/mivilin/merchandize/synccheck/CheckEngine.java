/*
 * Runs sync pre-checks against the offline database. executeCheck runs a check's select query and
 * splits the returned visit ids into a day-action list and a main list. It then calls update once
 * for each non-empty list to run the action query, and writes a dated log of the changed ids.
 * Every failure comes back as a flagged CheckResult rather than an exception. The class also saves
 * a CheckBeforeSync as Gson JSON in dto.storage in the working folder and reads it back as text.
 */
package gr.mivilin.merchandize.synccheck;

import android.content.Context;

import com.google.gson.Gson;

import gr.mivilin.FileManager;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.databasecommunication.InteractingWithDatabaseManager;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class CheckEngine {

    private final Gson mGson = new Gson();

    /**
     * The application context is taken once per engine and used for the queries, the database
     * properties and the error strings.
     */
    private Context context = MerchandiseApp.getAppContext();

    /**
     * Returns a CheckResult with no error when the query yields no rows or when every update that
     * runs succeeds; otherwise it returns the first failure's flag and message.
     */
    public CheckResult executeCheck(Check check) {
        CheckResult checkResult = new CheckResult();
        JSONArray result = InteractingWithDatabaseManager.executeQueryOffline(context,
                check.getCheckQuery(),
                new CoreDatabaseProperties(
                        context));
        // A null result means the query layer gave no answer; this is reported with the generic
        // retrieval-error string.
        if (result == null) {
            checkResult.setErrorOccured(true);
            checkResult.setErrorMessage(context.getString(R.string.ErrorRetrievingDataFromDatabase));
            return checkResult;
        }
        try {
            // Only the first element of the result array is read; it carries the success flag, the
            // description and the row data.
            JSONObject jo = result.getJSONObject(0);
            boolean success = jo.getBoolean("success");
            if (!success) {
                checkResult.setErrorOccured(true);
                checkResult.setErrorMessage(jo.getString("description"));
                return checkResult;
            }
            JSONArray data = jo.getJSONArray("data");
            if (data == null) {
                checkResult.setErrorOccured(true);
                checkResult.setErrorMessage(context.getString(R.string.ErrorRetrievingDataFromDatabase));
                return checkResult;
            }
            // No matching visits: the method returns early, so no update runs and no log file is
            // created.
            if (data.length() == 0) {
                return checkResult;
            }
            int len = data.length();
            String ids = "";
            String dayActionIds = "";
            // Example: rows (visitid 5, dayaction 1), (7, 0) and (9, 0) give dayActionIds "5," and
            // ids "7,9,"; every id keeps a trailing comma that is cut off below.
            for (int i = 0; i < len; i++) {
                // split the visit ids by their day action flag
                JSONObject jso = data.getJSONObject(i);
                if (jso.getInt("dayaction") == 1)
                    dayActionIds = dayActionIds + String.format("%1s,", jso.getInt("visitid"));
                else
                    ids = ids + String.format("%1s,", jso.getInt("visitid"));
            }

            // The log file is named after today's date as yyyy-MM-dd.check. It is set up before
            // any update runs, so both updates add to one log text.
            String logFileName = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".check";
            FileManager fileManager = new FileManager(null, logFileName);
            fileManager.init("check");
            StringBuilder logText = new StringBuilder();

            if (Utils.isNotNullorEmpty(dayActionIds + ids)) {
                logText.append(String.format("Start of Checks before sync results\n"));
                logText.append(String.format("%1s\n",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime())));
                logText.append(String.format("Check %1s\n", CheckTypeEnum.getDescription(check.getCheckType())));
                logText.append(String.format("Action %1s\n", ActionTypeEnum.getDescription(check.getActionType())));
            }

            // Cutting at the last comma turns "7,9," into "7,9" for the IN list; an empty string
            // stays empty.
            String daylist = dayActionIds.isEmpty() ? "" : dayActionIds.substring(0, dayActionIds.lastIndexOf(','));
            String mainlist = ids.isEmpty() ? "" : ids.substring(0, ids.lastIndexOf(','));
            JSONArray res = new JSONArray();
            // Day-action visits are updated first, with the literal null. If that fails, the
            // method returns before the main update and before the log is written, so the text
            // built so far is dropped.
            if (Utils.isNotNullorEmpty(daylist)) {
                checkResult = update(check, daylist, null);
                if (checkResult.getErrorOccured())
                    return checkResult;
                logText.append(String.format("The following ids of tblVisits were updated with value %1s for slmtasklistid\n", "null"));
                logText.append(String.format("%1s\n", daylist));
            }
            if (Utils.isNotNullorEmpty(mainlist)) {
                // The remaining visits get the configured default slmtasklistid, which is put into
                // the action query as given.
                String defaultSlmtasklistid = Configuration.newInstance().getDefaultSlmtasklistId();
                checkResult = update(check, mainlist, defaultSlmtasklistid);
                if (checkResult.getErrorOccured())
                    return checkResult;
                logText.append(String.format("The following ids of tblVisits were updated with value %1s for slmtasklistid\n", defaultSlmtasklistid));
                logText.append(String.format("%1s\n", mainlist));
            }

            // The log reaches the file only after every update that ran has succeeded.
            if (Utils.isNotNullorEmpty(daylist + mainlist)) {
                logText.append(String.format("End of Checks before sync results\n\n\n"));
                fileManager.writeFile(logText.toString());
            }

        } catch (JSONException je) {
            // A missing key or a wrong type in the database response lands here; updates that
            // already ran are not undone.
            je.printStackTrace();
            checkResult.setErrorOccured(true);
            checkResult.setErrorMessage(je.getMessage());
            return checkResult;
        }


        return checkResult;
    }

    /**
     * Fills the action query with the value and the comma-joined id list, then runs it. The %1s
     * and %2s in the format take their arguments in order, and the digits are minimum widths, so a
     * list of "5" becomes " 5". For example, a null value and the list "7,9" give update tblVisits
     * set slmtasklistid = null where visitid in (7,9). The update counts as a success only when
     * the result is not null and its first object has success true and a data array.
     */
    private CheckResult update(Check check, String list, String defaultSlmtasklistid) {
        CheckResult checkResult = new CheckResult();
        JSONArray result = InteractingWithDatabaseManager.executeQueryOffline(context,
                String.format(check.getActionQuery(), defaultSlmtasklistid == null ? "null" : defaultSlmtasklistid, list),
                new CoreDatabaseProperties(
                        context));
        if (result == null) {
            checkResult.setErrorOccured(true);
            checkResult.setErrorMessage(context.getString(R.string.ErrorRetrievingDataFromDatabase));
            return checkResult;
        }
        try {
            JSONObject jo = result.getJSONObject(0);
            boolean success = jo.getBoolean("success");
            if (!success) {
                checkResult.setErrorOccured(true);
                checkResult.setErrorMessage(jo.getString("description"));
                return checkResult;
            }
            JSONArray data = jo.getJSONArray("data");
            if (data == null) {
                checkResult.setErrorOccured(true);
                checkResult.setErrorMessage(context.getString(R.string.ErrorRetrievingDataFromDatabase));
                return checkResult;
            }
        } catch (JSONException je) {
            je.printStackTrace();
            checkResult.setErrorOccured(true);
            checkResult.setErrorMessage(je.getMessage());
            return checkResult;
        }
        return checkResult;
    }

    /**
     * Builds one fixed QUERY/DBAction check whose select returns visitid and a day-action flag, as
     * executeCheck expects. It saves the check to dto.storage and returns it.
     */
    public CheckBeforeSync createDummyChecks() {
        List<Check> checks = new ArrayList<>();

        {
            Check.Builder builder = new Check.Builder();
            builder.checkQuery("select visitid, case when cusid is null then 1 else 0 end as DayAction from tblVisits where slmtasklistid = ''");
            builder.checkType(CheckTypeEnum.QUERY);
            builder.actionQuery("update tblVisits set slmtasklistid = %1s where visitid in (%2s)");
            builder.actionType(ActionTypeEnum.DBAction);
            checks.add(builder.build());
        }


        CheckBeforeSync.Builder builderChecks = new CheckBeforeSync.Builder();
        builderChecks.checks(checks);
        CheckBeforeSync checkBeforeSync = builderChecks.build();
        writeJsonFile(checkBeforeSync);
        return checkBeforeSync;
    }

    public void writeJsonFile(CheckBeforeSync checkBeforeSync) {
        // Passing the declared class makes Gson serialize by CheckBeforeSync's fields.
        String jsonData = serialize(checkBeforeSync, CheckBeforeSync.class);
        createJsonFile(jsonData);
    }

    public String serialize(Object dto, Class classType) {
        return mGson.toJson(dto, classType);
    }

    /**
     * Turns JSON text, such as the text readJsonFile returns, back into an object of the given
     * class.
     */
    public <T> T deserialize(String json, Class<T> classType) {
        return mGson.fromJson(json, classType);
    }

    /**
     * Write the json file in the directory [folder]/dto.storage
     *
     * @param data The data to write.
     * @return Always true; write errors are only printed.
     */
    public boolean createJsonFile(String data) {
        // The stream is not opened in append mode, so any existing dto.storage is overwritten;
        // getBytes uses the platform default charset.
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(
                    Utils.getWorkingFolderAbsolutePath() + "/" + "dto.storage");
            byte[] buf = data.getBytes();
            outputStream.write(buf, 0, buf.length);
            outputStream.close();
            return true;
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Read from the json file in the directory [folder]/dto.storage
     *
     * @return The data read.
     */
    public String readJsonFile() {
        // Every line is stored with a trailing newline, the last one included. On an IO error, the
        // text read so far, which may be empty, is returned.
        StringBuilder builder = new StringBuilder();
        try {
            File file = new File(Utils.getWorkingFolderAbsolutePath(), "dto.storage");
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null)
                builder.append(line).append('\n');
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Deletes the file named by the id plus ".storage" in the working folder. It returns
     * File.delete's result, which is false when the file does not exist.
     */
    public boolean deleteJsonFile(int id) {
        File f = new File(Utils.getWorkingFolderAbsolutePath());
        return new File(f, String.valueOf(id) + ".storage").delete();
    }
}

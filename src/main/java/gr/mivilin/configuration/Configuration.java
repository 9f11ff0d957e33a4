/*
 * Keeps the app's settings in one private SharedPreferences file named "configuration". It offers
 * a getter per key and, for most keys, a setter. Each getter supplies its own default when the key
 * is absent. One shared instance is built by init from the Application and fetched with
 * newInstance, which throws until init has run. Every setter writes through a single editor and
 * calls apply(), so getters see the new value at once while the disk write happens in the
 * background. Several string settings hold SQL text or XML layouts containing $...$ tokens,
 * returned as stored without substitution; the weather key and URL live only in memory.
 */
package gr.mivilin.configuration;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import gr.mivilin.extras.StringUtils;

/**
 * Each key must be read with the same type it was written with, because SharedPreferences throws
 * ClassCastException when, say, a key stored with putInt is read with getBoolean. Flags stored as
 * int therefore stay int (compared with 1 where a boolean is returned), and flags stored as
 * boolean stay boolean.
 */
public class Configuration
{
    /**
     * Null until init runs. Each later init call replaces it, and references fetched earlier keep
     * the older object. The older object still reads the same named preferences file, but it has
     * its own in-memory weather fields.
     */
    private static Configuration sConfiguration;

    /**
     * Getters read straight from this object, so they reflect every apply() made through mEditor,
     * including those from other references to the same file.
     */
    private final SharedPreferences mSharedPreferences;
    /**
     * One editor taken in the constructor and reused by every setter. Each put is followed by
     * apply(), which commits this edit, plus any other pending edit on the editor, to memory
     * immediately and schedules the file write.
     */
    private final SharedPreferences.Editor mEditor;

    /**
     * Not backed by preferences. It starts null on every new instance and is lost when the process
     * ends or init runs again, and clear() does not touch it.
     */
    private String weatherApiKey = null;

    /**
     * Has the same in-memory lifetime as weatherApiKey: setWeatherApiUrl changes it only for this
     * instance, and a new instance starts from this literal again.
     */
    private String weatherApiUrl = "https://api.openweathermap.org/data/2.5/";

    /**
     * Private so that only init builds instances. MODE_PRIVATE limits the file to this app, and
     * the editor is taken once here so all setters share it.
     */
    private Configuration(final Application application)
    {
        mSharedPreferences = application.getSharedPreferences("configuration", Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    /**
     * Must run before the first newInstance call and takes the Application, so the preferences are
     * opened with the app-wide context. Calling it again builds a fresh instance: persisted
     * settings remain, but the weather key returns to null and the URL to its literal default.
     */
    public static void init(final Application application)
    {
        sConfiguration = new Configuration(application);
    }

    /**
     * Despite its name this creates nothing. It returns the object built by init, or throws
     * RuntimeException when init has not yet run in this process.
     */
    public static Configuration newInstance()
    {
        if (sConfiguration == null)
            throw new RuntimeException("You should init session in your Application");
        return sConfiguration;
    }

    /**
     * Read back by getReportIdToOpen, which returns 0 when nothing was stored, so a stored 0 and
     * an absent key cannot be told apart.
     */
    public void setReportIdToOpen(int reportId)
    {
        mEditor.putInt("ReportIDToOpenAfterDraftCheck", reportId).apply();
    }

    public int getReportIdToOpen()
    {
        return mSharedPreferences.getInt("ReportIDToOpenAfterDraftCheck", 0);
    }

    /**
     * Returns an empty string when unset. The text is exactly what setDraftCheckQuery last stored;
     * nothing here checks that it is valid SQL.
     */
    public String getDraftCheckQuery()
    {
        return mSharedPreferences.getString("DraftCheckQuery", "");
    }

    public void setDraftCheckQuery(String query)
    {
        mEditor.putString("DraftCheckQuery", query).apply();
    }

    public int getPromptPositionRecording()
    {
        return mSharedPreferences.getInt("promptPositionRecording", 0);
    }

    public void setPromptPositionRecording(int promptPositionRecording)
    {
        mEditor.putInt("promptPositionRecording", promptPositionRecording).apply();
    }

    /**
     * Stores a mode number. Both gpsOpenMethod and locationTaskMethod read back as 0 when they
     * have never been set.
     */
    public void setGPSOpenMethod(int value)
    {
        mEditor.putInt("gpsOpenMethod", value).apply();
    }

    public void setLocationTaskMethod(int value)
    {
        mEditor.putInt("locationTaskMethod", value).apply();
    }

    public int getGPSOpenMethod()
    {
        return mSharedPreferences.getInt("gpsOpenMethod", 0);
    }

    public int getLocationTaskMethod()
    {
        return mSharedPreferences.getInt("locationTaskMethod", 0);
    }

    public int getSellOut()
    {
        return mSharedPreferences.getInt("sellOut", 0);
    }

    /**
     * Gives 64 when nothing is stored; any int the setter stored, including 0 or negative, is
     * returned unchanged.
     */
    public int getThumbNailSize()
    {
        return mSharedPreferences.getInt("thumbnailSize", 64);
    }

    public void setThumbNailSize(int thumbnailSize)
    {
        mEditor.putInt("thumbnailSize", thumbnailSize).apply();
    }

    /**
     * Defaults to 1024. The database limit under "dbMaxMediaSize" is a separate key defaulting to
     * 0, so changing one leaves the other alone.
     */
    public int getMaxMediaSize()
    {
        return mSharedPreferences.getInt("maxMediaSize", 1024);
    }

    public void setMaxMediaSize(int maxMediaSize)
    {
        mEditor.putInt("maxMediaSize", maxMediaSize).apply();
    }

    public int getDBMaxMediaSize()
    {
        return mSharedPreferences.getInt("dbMaxMediaSize", 0);
    }

    public void setDbMaxMediaSize(int dbMaxMediaSize)
    {
        mEditor.putInt("dbMaxMediaSize", dbMaxMediaSize).apply();
    }

    /**
     * Defaults to 512 when absent.
     */
    public int getMaxMediaBatchSize()
    {
        return mSharedPreferences.getInt("maxMediaBatchSize", 512);
    }

    public void setMaxMediaBatchSize(int maxMediaBatchSize)
    {
        mEditor.putInt("maxMediaBatchSize", maxMediaBatchSize).apply();
    }

    /**
     * The flag is stored as an int, and only a stored 1 gives true: 0, 2 or -1 all give false.
     * With nothing stored, the default 1 makes it true.
     */
    public boolean getAllowDeleteOutOfSyncImages()
    {
        return mSharedPreferences.getInt("allowDeleteOutOfSyncImages", 1) == 1;
    }

    /**
     * Takes an int rather than a boolean, so callers pass 1 to allow and any other value to deny,
     * as the getter reads it.
     */
    public void setAllowDeleteOutOfSyncImages(int allowDelete)
    {
        mEditor.putInt("allowDeleteOutOfSyncImages", allowDelete).apply();
    }

    /**
     * Uses the same int-as-flag rule as getAllowDeleteOutOfSyncImages: the default is 1, so the
     * result is true until a value other than 1 is stored.
     */
    public boolean getSignatureWithPhoto()
    {
        return mSharedPreferences.getInt("signatureWithPhoto", 1) == 1;
    }

    public void setSignatureWithPhoto(int withPhoto)
    {
        mEditor.putInt("signatureWithPhoto", withPhoto).apply();
    }

    /**
     * Defaults to -1, so a stored -1 looks the same as an absent key to callers.
     */
    public int getLogoMediaID()
    {
        return mSharedPreferences.getInt("logoMediaId", -1);
    }

    public void setLogoMediaID(int logoMediaId)
    {
        mEditor.putInt("logoMediaId", logoMediaId).apply();
    }

    /**
     * Defaults to 1, not 0 like most int settings here.
     */
    public int getMaxVideoSize()
    {
        return mSharedPreferences.getInt("maxVideoSize", 1);
    }

    public void setMaxVideoSize(int maxVideoSize)
    {
        mEditor.putInt("maxVideoSize", maxVideoSize).apply();
    }

    public int getTimeCheck()
    {
        return mSharedPreferences.getInt("timeCheck", 0);
    }

    public void setTimeCheck(int timeCheck)
    {
        mEditor.putInt("timeCheck", timeCheck).apply();
    }

    /**
     * Defaults to 1 when absent, unlike the neighbouring timeCheck and gps, which default to 0.
     */
    public int getStartDay()
    {
        return mSharedPreferences.getInt("startDay", 1);
    }

    public void setStartDay(int startDay)
    {
        mEditor.putInt("startDay", startDay).apply();
    }

    public int getGPS()
    {
        return mSharedPreferences.getInt("gps", 0);
    }

    public void setGPS(int gps)
    {
        mEditor.putInt("gps", gps).apply();
    }

    /**
     * Returns -1 when never set.
     */
    public int getStatistics()
    {
        return mSharedPreferences.getInt("statistics", -1);
    }

    public void setStatistics(int statistics)
    {
        mEditor.putInt("statistics", statistics).apply();
    }

    /**
     * Stored and returned as a string, not an int; an absent key gives an empty string.
     */
    public String getSimpleVisitSLMTaskID()
    {
        return mSharedPreferences.getString("simpleVisitSLMTaskID", "");
    }

    public void setSimpleVisitSLMTaskID(String slmTaskId)
    {
        mEditor.putString("simpleVisitSLMTaskID", slmTaskId).apply();
    }

    public int getFieldService()
    {
        return mSharedPreferences.getInt("fieldService", 0);
    }

    public void setFieldService(int fieldService)
    {
        mEditor.putInt("fieldService", fieldService).apply();
    }

    /**
     * Paired with getSurveyListSearchThreshold, which falls back to 11 until this has been called.
     */
    public void setSurveyListSearchThreshold(int threshold)
    {
        mEditor.putInt("surveyListSearchThreshold", threshold).apply();

    }

    public int getSurveyListSearchThreshold()
    {
        return mSharedPreferences.getInt("surveyListSearchThreshold", 11);
    }

    /**
     * The key is the all-lower-case "merchandisedisablenocompany", so it must be spelled that way
     * in any code that reads the file directly. The default is -1.
     */
    public int getMerchandiseDisableNoCompanyId()
    {
        return mSharedPreferences.getInt("merchandisedisablenocompany", -1);
    }


    public void setMerchandiseDisableNoCompanyId(int merchandiseDisableNoCompany)
    {
        mEditor.putInt("merchandisedisablenocompany", merchandiseDisableNoCompany).apply();
    }


    /**
     * Returns the stored SQL text, or an empty string when none was set.
     */
    public String getBlockVisitSql()
    {
        return mSharedPreferences.getString("blockVisitSql", "");
    }

    public void setBlockVisitSql(String blockVisitSql)
    {
        mEditor.putString("blockVisitSql", blockVisitSql).apply();
    }
   
    /**
     * Stored under the shortened key "merchprodrelation", default 0.
     */
    public int getMerchandiseProdRelation()
    {
        return mSharedPreferences.getInt("merchprodrelation", 0);
    }

    public void setMerchandiseProdRelation(int merchProdRelation)
    {
        mEditor.putInt("merchprodrelation", merchProdRelation).apply();
    }

    /**
     * Defaults to -1 when absent.
     */
    public int getDefaultMerchCompanyID()
    {
        return mSharedPreferences.getInt("defaultmerchandisecompanyid", -1);
    }

    public void setDefaultMerchCompanyID(int defaultMerchandiseCompanyId)
    {
        mEditor.putInt("defaultmerchandisecompanyid", defaultMerchandiseCompanyId).apply();
    }

    /**
     * A string id under "slmtasklistid", empty when unset; it is a different key from
     * "DEFAULT_SLMTASKLISTID" read by getDefaultSlmtasklistId.
     */
    public String getSLMTaskListID()
    {
        return mSharedPreferences.getString("slmtasklistid", "");
    }

    public void setSLMTaskListID(String slmTaskListId)
    {
        mEditor.putString("slmtasklistid", slmTaskListId).apply();
    }


    /**
     * Stored as an int under "vehicleid" and applied immediately.
     */
    public void setVehicleID(int vehicleId)
    {
        mEditor.putInt("vehicleid", vehicleId).apply();
    }

    /**
     * Writes the online variant under its own key, separate from the offline key read by
     * getSqlOffGetCustomersTasks, so setting one leaves the other's default in place.
     */
    public void setSqlOnGetCustomersTasks(String tasks)
    {
        mEditor.putString("sqlOnGetCustomersTasks", tasks).apply();
    }

    /**
     * The default offline task query returns the tasks of one list from tblSLMTasks plus two fixed
     * rows: BLANK at Pos 100 and COMMENTS at Pos 101. Everything is sorted by Pos, so the fixed
     * rows follow any task with a lower Pos. The list is the customer's SLMTaskListID or, when
     * that is NULL, the configured SLMTaskListID for this salesman or for all. In SQLite, ORDER BY
     * slmid DESC puts NULL last, so a salesman-specific row wins. UNION drops duplicate rows.
     */
    public String getSqlOffGetCustomersTasks()
    {
        return mSharedPreferences.getString("sqlOffGetCustomersTasks",
                                            "select SLMTaskID, TaskDescription,Action," +
                                                    "MerchScenarioID,MerchCategoryID,MerchCompanyID,SurveyID,Pos," +
                                                    "ParentSLMTaskID,Mandatory, sdtid FROM tblSLMTasks WHERE" +
                                                    " SLMTaskListID=( select" +
                                                    " IFNULL(CUS.SLMTaskListID, (SELECT configvalue FROM" +
                                                    " Configuration WHERE configcode='SLMTaskListID'" +
                                                    " AND (slmid=$SLMID$ OR slmid IS NULL)" +
                                                    " ORDER BY slmid DESC LIMIT 1)) FROM CUS WHERE" +
                                                    " CUS.cusid=$CUSID$ ) UNION SELECT 0 AS SLMTaskID" +
                                                    ", '' AS TaskDescription,'BLANK' AS Action," +
                                                    "0 AS MerchScenarioID ,0 AS MerchCategoryID," +
                                                    "0 AS MerchCompanyID,0 AS SurveyID, 100 as Pos," +
                                                    " null, 0, 0 UNION SELECT 0 AS SLMTaskID, 'Comments' AS TaskDescription," +
                                                    "'COMMENTS' AS Action,0 AS MerchScenarioID ," +
                                                    "0 AS MerchCategoryID,0 AS MerchCompanyID,0 AS SurveyID, 101 as" +
                                                    " Pos, null, 0,0 ORDER BY Pos ASC");
    }

    /**
     * Any stored value, even an empty string, replaces the whole default query. Only an absent
     * key, for example after clear(), brings the default back.
     */
    public void setSqlOffGetCustomersTasks(String tasks)
    {
        mEditor.putString("sqlOffGetCustomersTasks", tasks).apply();
    }

    public void setSqlOnGetCustomerTasksSimpleVisit(String tasks)
    {
        mEditor.putString("sqlOnGetCustomerTasksSimpleVisit", tasks).apply();
    }

    /**
     * Has the same shape as getSqlOffGetCustomersTasks, but the list id comes straight from the
     * $SIMPLEVISITSLMTASKID$ token rather than a customer lookup. It also adds a third fixed row,
     * ENDVISIT, at Pos 102, after BLANK (100) and COMMENTS (101).
     */
    public String getSqlOffGetCustomerTasksSimpleVisit()
    {
        return mSharedPreferences.getString("sqlOffGetCustomerTasksSimpleVisit",
                                            "select SLMTaskID, TaskDescription,Action,MerchScenarioID" +
                                                    ",MerchCategoryID,MerchCompanyID,SurveyID,Pos,ParentSLMTaskID" +
                                                    ",Mandatory, sdtid FROM tblSLMTasks WHERE " +
                                                    "SLMTaskListID=$SIMPLEVISITSLMTASKID$ UNION SELECT 0 AS SLMTaskID" +
                                                    ", '' AS TaskDescription,'BLANK' AS Action" +
                                                    ",0 AS MerchScenarioID ,0 AS MerchCategoryID," +
                                                    "0 AS MerchCompanyID,0 AS SurveyID, 100 as Pos,null,0" +
                                                    ", 0 UNION SELECT 0 AS SLMTaskID, 'Comments' AS TaskDescription" +
                                                    ",'COMMENTS' AS Action,0 AS MerchScenarioID ," +
                                                    "0 AS MerchCategoryID,0 AS MerchCompanyID,0 AS SurveyID, 101 as " +
                                                    "Pos,null,0, 0 UNION SELECT 0 AS SLMTaskID, 'End visit' AS TaskDescription" +
                                                    ",'ENDVISIT' AS Action,0 AS MerchScenarioID ," +
                                                    "0 AS MerchCategoryID,0 AS MerchCompanyID,0 AS SurveyID" +
                                                    ", 102 as Pos,null,0, 0 ORDER BY Pos ASC");
    }

    public void setSqlOffGetCustomerTasksSimpleVisit(String tasks)
    {
        mEditor.putString("sqlOffGetCustomerTasksSimpleVisit", tasks).apply();
    }

    /**
     * Writes the online details query under its own key; it does not change the offline default
     * returned by getSqlOffGetCustomersDetails.
     */
    public void setSqlOnGetCustomersDetails(String details)
    {
        mEditor.putString("sqlOnGetCustomersDetails", details).apply();
    }

    /**
     * The default offline query returns one row per address field of ADR row $ADRIDDEST$, each
     * with a fixed title, then the customer's remarks from CUS for $CUSID$. In a compound SELECT
     * the result column names come from the first SELECT, so every row is read as title and value,
     * and later aliases such as district or phone have no effect. If no ADR row matches, only the
     * remarks row can appear.
     */
    public String getSqlOffGetCustomersDetails()
    {
        return mSharedPreferences.getString("sqlOffGetCustomersDetails",
                                            "SELECT 'ΠΟΛΗ' AS title , adrcity AS value" +
                                                    " FROM ADR WHERE ADRID = $ADRIDDEST$ UNION ALL" +
                                                    " SELECT 'ΠΕΡΙΟΧΗ' , adrdistrict AS district" +
                                                    " FROM ADR WHERE ADRID = $ADRIDDEST$ UNION ALL " +
                                                    "SELECT 'ΔΙΕΥΘΥΝΣΗ' , adrstreet AS street FROM ADR" +
                                                    " WHERE ADRID = $ADRIDDEST$ UNION ALL" +
                                                    " SELECT 'ΑΡΙΘΜΟΣ' , adrnumber AS streetNumber" +
                                                    " FROM ADR WHERE ADRID = $ADRIDDEST$ UNION ALL" +
                                                    " SELECT 'Τ.Κ.' , adrzipcode AS zip FROM ADR" +
                                                    " WHERE ADRID = $ADRIDDEST$ UNION ALL" +
                                                    " SELECT 'ΤΗΛΕΦΩΝΟ' , adrphone1 AS phone" +
                                                    " FROM ADR WHERE ADRID = $ADRIDDEST$ UNION ALL" +
                                                    " SELECT 'FAX' , ADRFax AS fax FROM ADR" +
                                                    " WHERE ADRID = $ADRIDDEST$ UNION ALL SELECT 'E-MAIL' " +
                                                    ", ADREmail AS email FROM ADR" +
                                                    " WHERE ADRID = $ADRIDDEST$ UNION ALL SELECT 'ΣΧΟΛΙΑ' , " +
                                                    "remarks AS remarks FROM CUS WHERE cusid = $CUSID$;");
    }

    public void setSqlOffGetCustomersDetails(String details)
    {
        mEditor.putString("sqlOffGetCustomersDetails", details).apply();
    }

    /**
     * Defaults to 10 when absent.
     */
    public int getUploadBatchSize()
    {
        return mSharedPreferences.getInt("uploadBatchSize", 10);
    }

    public void setUploadBatchSize(int uploadBatchSize)
    {
        mEditor.putInt("uploadBatchSize", uploadBatchSize).apply();
    }

    /**
     * The default is a JOIN fragment with a leading space, so it can be appended after a FROM
     * clause that includes tblMerchProducts. It keeps only products in tblCUSSTIRange for the
     * customer $CUSID$.
     */
    public String getSqlOnMerchandisingRange()
    {
        return mSharedPreferences.getString("sqlOnMerchandisingRange", " INNER JOIN tblCUSSTIRange ON" +
                " tblCUSSTIRange.stiid=tblMerchProducts.stiid" +
                " AND CUSID=$CUSID$");
    }

    public void setSqlOnMerchandisingRange(String sqlOnMerchandisingRange)
    {
        mEditor.putString("sqlOnMerchandisingRange", sqlOnMerchandisingRange).apply();
    }

    /**
     * Its default text matches the online fragment apart from spacing, but it is kept under its
     * own key, so each can be overridden separately.
     */
    public String getSqlOffMerchandisingRange()
    {
        return mSharedPreferences.getString("sqlOffMerchandisingRange", " INNER JOIN tblCUSSTIRange ON" +
                " tblCUSSTIRange.stiid=tblMerchProducts.stiid " +
                "AND CUSID=$CUSID$");
    }

    public void setSqlOffMerchandisingRange(String sqlOffMerchandisingRange)
    {
        mEditor.putString("sqlOffMerchandisingRange", sqlOffMerchandisingRange).apply();
    }

    /**
     * Reads the key "hasNearCustomers", not "showNearCustomers"; the setter below uses the same
     * key. The default is 1.
     */
    public int getShowNearCustomers()
    {
        return mSharedPreferences.getInt("hasNearCustomers", 1);
    }

    public void setShowNearCustomers(int showNearCustomers)
    {
        mEditor.putInt("hasNearCustomers", showNearCustomers).apply();
    }

    /**
     * The double is kept as its 64-bit pattern in a long, because SharedPreferences has no double
     * type. The stored value is multiplied by 60000, so the result is in milliseconds. For
     * example, the default 5 returns 300000.0, and a stored 0.5 returns 30000.0.
     */
    public double getServerPollMinutes()
    {
        return Double.longBitsToDouble(mSharedPreferences.getLong("serverPollMinutes",
                                                                  Double.doubleToLongBits(5))) * (1000 * 60);
    }

    /**
     * Stores the raw bit pattern, which the getter turns back into the same double. For any
     * non-NaN input this pattern equals the one doubleToLongBits gives.
     */
    public void setServerPollMinutes(double pollMinutes)
    {
        mEditor.putLong("serverPollMinutes", Double.doubleToRawLongBits(pollMinutes)).apply();
    }

    /**
     * Defaults to 1, so import counts as allowed until another value is stored.
     */
    public int getAllowDocImageImport()
    {
        return mSharedPreferences.getInt("allowDocImageImport", 1);
    }

    public void setAllowDocImageImport(int allowDocImageImport)
    {
        mEditor.putInt("allowDocImageImport", allowDocImageImport).apply();
    }

    /**
     * Defaults to 30 when absent.
     */
    public int getGPSIntervalMinutes()
    {
        return mSharedPreferences.getInt("gpsIntervalMinutes", 30);
    }

    public void setGPSIntervalMinutes(int gpsIntervalMinutes)
    {
        mEditor.putInt("gpsIntervalMinutes", gpsIntervalMinutes).apply();
    }

    public int getTrackTrace()
    {
        return mSharedPreferences.getInt("trackTrace", 0);
    }

    public void setTrackTrace(int trackTrace)
    {
        mEditor.putInt("trackTrace", trackTrace).apply();

    }

    /**
     * Stored as a string under "tntSupervisorCode".
     */
    public void setTnTSupervisorCode(String supervisorCode)
    {
        mEditor.putString("tntSupervisorCode", supervisorCode).apply();
    }

    public void setBarcodeStartIndex(int barcodeStartIndex)
    {
        mEditor.putInt("barcodeStartIndex", barcodeStartIndex).apply();
    }

    /**
     * Returns 0 when unset.
     */
    public int getReplicateIfMoreThan()
    {
        return mSharedPreferences.getInt("replicateIfMoreThan", 0);
    }

    public void setReplicateIfMoreThan(int replicateIfMoreThan)
    {
        mEditor.putInt("replicateIfMoreThan", replicateIfMoreThan).apply();
    }

    public int getXvanMode()
    {
        return mSharedPreferences.getInt("xvanMode", 0);
    }

    public void setXvanMode(int xvanMode)
    {
        mEditor.putInt("xvanMode", xvanMode).apply();
    }

    /**
     * The default XML layout has online stored-procedure calls, with and without the route date,
     * and offline SQLite queries for the salesman's customers. Its routequery narrows to $CUSID$
     * unless that is 0. It also defines two display rows and a name filter on $CUSNAME$. The
     * offline near window is $LAT$ ± 0.09 on CentroidX and $LONG$ ± 0.11 on CentroidY (10 * 0.009
     * and 10 * 0.011); the online one bounds CentroidX only. visited is 1 when tblVisits has a
     * visit on $TODAY$.
     */
    public String getCustomerListXML()
    {
        return mSharedPreferences.getString("customerListXml", "<AndroidLayout> <sql>\t<online query=\"exec " +
                "mobGetCustomers $SLMID$,null, $LAT$, $LONG$\" routequery=\"exec mobGetCustomers $SLMID$," +
                " $DATE$, $LAT$, $LONG$\" near=\"( CentroidX between abs( $LAT$ - (10 * 0.009)) and abs( $LAT$ + " +
                "(10 * 0.009)))\" /> <offline query=\"SELECT distinct cus.cusid, lee.leeid, leename,adriddest, adrstreet " +
                "as destadrstreet,adrnumber as destadrnumber,adrcity as destadrcity, IFNULL(adrstreet,'') || ' ' || " +
                "IFNULL(adrnumber,'') || ' ' || IFNULL(adrzipcode,'') || ' ' || IFNULL(adrdistrict,'') AS destaddress," +
                "adrzipcode as destadrzipcode,adrdistrict as destadrdistrict,centroidx as coordsx, centroidy as coordsy, " +
                "remarks, case when exists (select visitid from tblVisits where cusid=CUS.cusid and date(starttime)=" +
                "$TODAY$) then 1 else 0 end as visited from CUS INNER JOIN LEE ON CUS.leeid=LEE.leeid INNER JOIN ADR ON" +
                " ADR.adrid=CUS.adriddest where (cus.slmid=$SLMID$ or cus.slmid2=$SLMID$ or cus.slmid3=$SLMID$) and " +
                "$NEAR$ and $CUSNAME$\" routequery=\"SELECT cus.cusid, lee.leeid, leename,adriddest,adrstreet as " +
                "destadrstreet,adrnumber as destadrnumber,adrcity as destadrcity, IFNULL(adrstreet,'') || ' ' || " +
                "IFNULL(adrnumber,'') || ' ' || IFNULL(adrzipcode,'') || ' ' || IFNULL(adrdistrict,'') AS destaddress, " +
                "adrzipcode as destadrzipcode,adrdistrict as destadrdistrict,centroidx as coordsx, centroidy as coordsy," +
                " remarks, case when exists (select visitid from tblVisits where cusid=CUS.cusid and date(starttime)=$TODAY$) " +
                "then 1 else 0 end as visited from CUS INNER JOIN LEE ON CUS.leeid=LEE.leeid INNER JOIN ADR ON ADR.adrid=CUS." +
                "adriddest where (cus.slmid=$SLMID$ or cus.slmid2=$SLMID$ or cus.slmid3=$SLMID$) and (CUS.cusid=$CUSID$ or" +
                " $CUSID$=0) and $NEAR$ and $CUSNAME$\" near=\"( CentroidX between abs( $LAT$ - (10 * 0.009)) and abs( $LAT$" +
                " + (10 * 0.009))) and (CentroidY between abs( $LONG$ - (10* 0.011)) and abs( $LONG$ + (10 * 0.011)))\" /> " +
                "</sql> <rows> <row datamember='leename' textsize='' color='' /> <row datamember='destaddress' textsize=''" +
                " color=''/> </rows> <filters><filter caption=\"Όνομα Πελάτη:\" replacetoken=\"$CUSNAME$\" keepvalue=\"1\"" +
                " fieldname=\"leename\" includefieldname=\"1\" fieldtype=\"NVARCHAR\" SQL=\"\" alphabetreplace=\"1\" /></filters></AndroidLayout>");
    }

    /**
     * Replaces the whole layout as one string; nothing is parsed or checked here.
     */
    public void setCustomerListXML(String customerListXML)
    {
        mEditor.putString("customerListXml", customerListXML).apply();
    }

    /**
     * The key is "logEmailReceiversValue", which does not match the method name. The default is an
     * empty string.
     */
    public String getLogEmailReceivers()
    {
        return mSharedPreferences.getString("logEmailReceiversValue", "");
    }

    public void setLogEmailReceivers(String logEmailReceivers)
    {
        mEditor.putString("logEmailReceiversValue", logEmailReceivers).apply();
    }

    /**
     * Uses String.split: "a,,b" gives ["a","","b"], and "a,b," gives ["a","b"] because trailing
     * empty entries are dropped. With nothing stored the result is a one-element array holding an
     * empty string, not an empty array. Spaces around entries are kept, unlike in
     * getMerchExtraFields.
     */
    public String[] getAlphabetReplacements()
    {
        return mSharedPreferences.getString("alphabetReplace", "").split(",");
    }

    public void setAlphabetReplacements(String alphabetReplacements)
    {
        mEditor.putString("alphabetReplace", alphabetReplacements).apply();
    }

    public int getKartela()
    {
        return mSharedPreferences.getInt("kartela", 0);
    }

    public void setKartela(int kartela)
    {
        mEditor.putInt("kartela", kartela).apply();
    }

    public int getAgingalgorithm()
    {
        return mSharedPreferences.getInt("agingalgorithm", 0);
    }

    public void setAgingAlgorithm(int agingAlgorithm)
    {
        mEditor.putInt("agingalgorithm", agingAlgorithm).apply();
    }

    /**
     * Each of the three periods has its own key and its own default of 30, so setting one does not
     * change the others.
     */
    public int getEnilPeriod1()
    {
        return mSharedPreferences.getInt("enilperiod1", 30);
    }

    public void setEnilPeriod1(int enilPeriod1)
    {
        mEditor.putInt("enilperiod1", enilPeriod1).apply();
    }

    public int getEnilPeriod2()
    {
        return mSharedPreferences.getInt("enilperiod2", 30);
    }

    public void setEnilPeriod2(int enilPeriod2)
    {
        mEditor.putInt("enilperiod2", enilPeriod2).apply();
    }

    public int getEnilPeriod3()
    {
        return mSharedPreferences.getInt("enilperiod3", 30);
    }

    public void setEnilPeriod3(int enilPeriod3)
    {
        mEditor.putInt("enilperiod3", enilPeriod3).apply();
    }

    /**
     * Stored as an int under "roundprice".
     */
    public void setRoundPrice(int roundprice)
    {
        mEditor.putInt("roundprice", roundprice).apply();
    }

    /**
     * The default layout lists three columns, TRNDate, Charge and Credit, at positions 1, 2 and 3.
     * The tabs and spaces inside the string are whitespace between XML elements.
     */
    public String getBalanceXML()
    {
        return mSharedPreferences.getString("balanceXml", "<AndroidLayout>\t<columns> <column " +
                "datamember=\"TRNDate\" caption=\"Date\" position=\"1\" /> <column datamember=\"Charge\"" +
                " caption=\"Charge\" position=\"2\" /> <column datamember=\"Credit\" caption=\"Credit\"" +
                " position=\"3\" />\t</columns> </AndroidLayout>");
    }

    public void setBalanceXML(String balanceXML)
    {
        mEditor.putString("balanceXml", balanceXML).apply();
    }

    public int getSlmMonitor()
    {
        return mSharedPreferences.getInt("slmMonitor", 0);
    }

    public void setSlmMonitor(int slmMonitor)
    {
        mEditor.putInt("slmMonitor", slmMonitor).apply();
    }


    /**
     * Stored as a real boolean, and read back with default false.
     */
    public void setShowCusComments(boolean show)
    {
        mEditor.putBoolean("showcuscomments", show).apply();
    }

    public boolean getShowCusComments()
    {
        return mSharedPreferences.getBoolean("showcuscomments", false);
    }

    /**
     * The fallback text comes from ConfigurationDefaultValues.customersMediaSQL and is used only
     * while the key is absent.
     */
    public String getCustomersMediaSQL()
    {
        return mSharedPreferences.getString("customersMediaSQL", ConfigurationDefaultValues.customersMediaSQL);
    }

    public void setCustomersMediaSQL(String customersMediaSQL)
    {
        mEditor.putString("customersMediaSQL", customersMediaSQL).apply();
    }


    public int getAgenda()
    {
        return mSharedPreferences.getInt("agenda", 0);
    }


    public void setAgenda(int agenda)
    {
        mEditor.putInt("agenda", agenda).apply();
    }

    public int getDefineDate()
    {
        return mSharedPreferences.getInt("defineDate", 0);
    }

    public void setDefineDate(int defineDate)
    {
        mEditor.putInt("defineDate", defineDate).apply();
    }

    public int getAllowNewCustomer()
    {
        return mSharedPreferences.getInt("allowNewCustomer", 0);
    }

    public void setAllowNewCustomer(int allowNewCustomer)
    {
        mEditor.putInt("allowNewCustomer", allowNewCustomer).apply();
    }

    /**
     * Its name differs in case from setNewCusAfmUnique, but both use the key "newCusAfmUnique", so
     * they read and write the same value. The default is 0.
     */
    public int getNewcusAfmUnique()
    {
        return mSharedPreferences.getInt("newCusAfmUnique", 0);
    }

    public void setNewCusAfmUnique(int newCusAfmUnique)
    {
        mEditor.putInt("newCusAfmUnique", newCusAfmUnique).apply();
    }

    public int getVatRegCheck()
    {
        return mSharedPreferences.getInt("vatRegCheck", 0);
    }

    public void setVatRegCheck(int vatRegCheck)
    {
        mEditor.putInt("vatRegCheck", vatRegCheck).apply();
    }

    /**
     * The default pattern is three $...$ tokens joined with no separator. They are returned
     * unexpanded, and any stored value replaces the whole pattern.
     */
    public String getNewCusPattern()
    {
        return mSharedPreferences.getString("newCusPattern", "$9$$slmcode$$newcuslastusedcounter$");
    }

    public void setNewCusPattern(String newCusPattern)
    {
        mEditor.putString("newCusPattern", newCusPattern).apply();
    }


    /**
     * The default list reads requests from tblSLMRequest where requesttype = 2, not customers from
     * CUS. visited is 1 only when a visit on $TODAY$ carries the same requestid, and IFNULL turns
     * a NULL replid into an empty string.
     */
    public String getNewCustomersListXML()
    {
        return mSharedPreferences.getString("newCustomersListXML", "<AndroidLayout><sql><online query=\"exec " +
                "mobGetCustomers $SLMID$,null, $LAT$, $LONG$\" /> <offline query=\"SELECT cusid, " +
                "leename, tblSLMRequest.requestid,adrid as adriddest, adrstreet as destadrstreet,adrnumber as destadrnumber,adrcity as destadrcity, " +
                "IFNULL(adrstreet,'') || ' ' || IFNULL(adrnumber,'') || ' ' || IFNULL(adrzipcode,'') || ' ' || IFNULL(adrdistrict,'') AS destaddress," +
                "adrzipcode as destadrzipcode,adrdistrict as destadrdistrict,  IFNULL(replid,'') as replid, case when exists (select visitid from " +
                "tblVisits where tblVisits.cusid=cusid and date(starttime)=$TODAY$ and tblVisits.requestid=tblSLMRequest.requestid) then 1 else 0 " +
                "end as visited FROM tblSLMRequest WHERE requesttype = 2 \" /></sql><rows><row datamember='leename' textsize='' color=''/><row datamember='destaddress' textsize='' color=''/></rows></AndroidLayout>");
    }


    public void setNewCustomersListXML(String newCustomersListXML)
    {
        mEditor.putString("newCustomersListXML", newCustomersListXML).apply();
    }

    /**
     * Each UNION row of the default describes one form field: datamember, title, category,
     * editable, mandatory, fieldtype and position. The txoID row has fieldtype SQL and carries its
     * own lookup query returning storevalue/displayvalue pairs from TXO, and cuscode has editable
     * '0'. UNION removes duplicates and does not keep the written order, so ordering relies on the
     * position column.
     */
    public String getNewCustomerXML()
    {
        return mSharedPreferences.getString("newCustomerXML", "<NewCustomerXML><sql><online query=\"\" /><offline query=\"SELECT 'leename' AS datamember, 'Όνομα'" +
                " AS title, '' AS storevalue, 'Στοιχεία' AS category, '1' AS editable, '1' AS mandatory, 'NVARCHAR' AS fieldtype," +
                " '1' AS position , '' AS SQL UNION SELECT 'txoID' AS datamember,  'Δ.Ο.Υ.' AS title, '' AS storevalue," +
                " 'Στοιχεία' AS category, '1' AS editable, '1' AS mandatory, 'SQL' AS fieldtype, '3' AS position ," +
                "  'SELECT txoid AS storevalue, txoname AS displayvalue FROM TXO' AS SQL UNION SELECT 'adrstreet' AS datamember" +
                ",  'Οδός' AS title, '' AS  storevalue, 'Διεύθυνση' AS category, '1' AS editable, '1' AS mandatory, 'NVARCHAR' AS fieldtype, " +
                " '1' AS position , '' AS SQL UNION SELECT 'adrnumber' AS datamember, 'Αριθμός' AS title, '' AS storevalue, 'Διεύθυνση' " +
                " AS category, '1' AS editable, '1' AS  mandatory, 'INT' AS fieldtype, '2' AS position , '' AS SQL UNION SELECT 'adrphone1' " +
                " AS datamember, 'Τηλέφωνο' AS title, '' AS storevalue, 'Στοιχεία' AS category, '1' AS editable, '1' AS mandatory, 'INT' AS fieldtype," +
                "  '2' AS position , '' AS SQL UNION SELECT 'cuscode' AS datamember, 'Κωδικός' AS title, '' AS storevalue, 'Πελάτης' AS category, " +
                " '0' AS editable, '1' AS mandatory, 'INT' AS fieldtype, '1' AS position , '' AS SQL\" /></sql><cusid cusid=\"(-1)\" />" +
                "<gps streetfield=\"adrstreet\" cityfield=\"adrcity\" coordX=\"\" /><foursquare venuenamefield=\"leename\" /></NewCustomerXML>");
    }

    public void setNewCustomerXML(String editCustomerXML)
    {
        mEditor.putString("newCustomerXML", editCustomerXML).apply();
    }

    /**
     * Each row of the default pairs a title with the current value, read by a scalar subquery on
     * $CUSID$ or $ADRID$, plus the DataMember and fieldType for editing. Column names come from
     * the first SELECT, so every row is read as title, displayvalue, DataMember, fieldType and
     * SQL, whatever aliases the later rows use.
     */
    public String getEditCustomerXML()
    {
        return mSharedPreferences.getString("editCustomerXML", "<EditCustomerXML><sql><online query=\"\" /><offline query=\"SELECT 'ΟΝΟΜΑ'" +
                " AS title, (SELECT leename FROM LEE INNER JOIN CUS ON CUS.leeid=LEE.leeid WHERE CUSID=$CUSID$) AS displayvalue" +
                " , 'leename' As DataMember, 'NVARCHAR' AS fieldType," +
                " '' AS SQL UNION SELECT 'ΠΟΛΗ' AS title , (SELECT adrcity FROM ADR WHERE ADRID = $ADRID$) AS displayvalue," +
                " 'adrcity' As DataMember, 'NVARCHAR' AS fieldType," +
                " '' AS SQL UNION ALL SELECT 'ΠΕΡΙΟΧΗ' AS title , (SELECT adrdistrict FROM ADR WHERE ADRID = $ADRID$) AS displayvalue ," +
                " 'adrdistrict' As DataMember, 'NVARCHAR' AS fieldType," +
                " '' AS SQL UNION ALL SELECT 'ΔΙΕΥΘΥΝΣΗ' AS title , (SELECT adrstreet FROM ADR WHERE ADRID = $ADRID$)" +
                " AS displayvalue , 'adrstreet' As DataMember, 'NVARCHAR' AS fieldType," +
                " '' AS SQL UNION ALL SELECT 'ΑΡΙΘΜΟΣ' AS title " +
                ", (SELECT adrnumber AS displayvalue FROM ADR WHERE ADRID = $ADRID$) , 'adrnumber' As DataMember, 'INT' AS fieldType," +
                " '' AS SQL UNION ALL SELECT 'Τ.Κ.' AS title " +
                ", (SELECT adrzipcode FROM ADR WHERE ADRID = $ADRID$) AS displayvalue , 'adrzipcode' As DataMember, 'INT' AS fieldType," +
                " '' AS SQL UNION ALL SELECT 'ΤΗΛΕΦΩΝΟ' AS title " +
                ", (SELECT adrphone1 AS displayvalue FROM ADR WHERE ADRID = $ADRID$) , 'adrphone1' As DataMember , 'INT' AS fieldType," +
                " '' AS SQL UNION ALL SELECT 'FAX' AS title " +
                ", (SELECT ADRFax FROM ADR WHERE ADRID = $ADRID$) AS displayvalue , 'ADRFax' As DataMember, 'INT' AS fieldType," +
                " '' AS SQL UNION ALL SELECT 'E-MAIL' AS title " +
                ", (SELECT ADREmail FROM ADR WHERE ADRID = $ADRID$) AS displayvalue , 'ADREmail' As DataMember, 'NVARCHAR' AS fieldType," +
                " '' AS SQL \" /></sql></EditCustomerXML>");
    }


    public void setEditCustomerXML(String editCustomerXML)
    {
        mEditor.putString("editCustomerXML", editCustomerXML).apply();
    }

    /**
     * Returns 0 when unset.
     */
    public int getTheme()
    {
        return mSharedPreferences.getInt("theme", 0);
    }


    public void setTheme(int theme)
    {
        this.mEditor.putInt("theme", theme).apply();
    }


    /**
     * Returns -1 when unset; the general dashboard id below has its own key with the same default.
     */
    public int getCustomerDashboardId()
    {
        return mSharedPreferences.getInt("customerDashboardId", -1);
    }


    public void setCustomerDashboardId(int customerDashboardId)
    {
        this.mEditor.putInt("customerDashboardId", customerDashboardId).apply();
    }

    public int getDashboardId()
    {
        return mSharedPreferences.getInt("dashboardId", -1);
    }

    public void setDashboardId(int dashboardId)
    {
        this.mEditor.putInt("dashboardId", dashboardId).apply();
    }

    /**
     * Defaults to an empty string, unlike getDashboardXml, which supplies a full layout when its
     * key is absent.
     */
    public String getCustomerDashboardXml()
    {
        return mSharedPreferences.getString("customerDashboardXml", "");
    }


    public void setCustomerDashboardXml(String customerDashboardXml)
    {
        this.mEditor.putString("customerDashboardXml", customerDashboardXml).apply();
    }

    /**
     * The default layout has a header with a Welcome item and a Shortcuts item spanning 2, and a
     * grid holding one Text item spanning 6 by 1. Both src values are "reportid:-1". The long runs
     * of spaces are part of the default text and sit between XML elements.
     */
    public String getDashboardXml()
    {
        return mSharedPreferences.getString("dashboardXml",
                "<Androidlayout>                                                                                                             <Header>                                                                                                                    <Item type=\"Welcome\" position=\"1\" src=\"\" />                                              <Item type=\"Shortcuts\" widthSpan=\"2\" src=\"reportid:-1\" position=\"2\"/>                                        </Header>                                                                                                                   <Grid showdrawer=\"true\"> <Item position=\"1\" type=\"Text\" widthSpan=\"6\" heightSpan=\"1\" src=\"reportid:-1\" target=\"\"  title=\"\"/>              </Grid>                                                                                                                     </Androidlayout>                                                                                                            ");
    }

    public void setDashboardXml(String dashboardXml)
    {
        this.mEditor.putString("dashboardXml", dashboardXml).apply();
    }

    /**
     * The key is "allowShareReceive", not "allowReceive". The default is 0.
     */
    public int getAllowReceive()
    {
        return mSharedPreferences.getInt("allowShareReceive", 0);
    }

    public void setAllowReceive(int AllowReceive)
    {
        mEditor.putInt("allowShareReceive", AllowReceive).apply();
    }

    /**
     * Returns the stored product written by the setter unchanged; when absent it returns 1024,
     * which is what the setter stores for an argument of 1.
     */
    public int getUploadFilesMaxSize()
    {
        return mSharedPreferences.getInt("uploadFilesMaxSize", 1024);
    }


    /**
     * The argument is multiplied by 1024 before storing, so 5 is stored as 5120. Passing the
     * getter's result back in would multiply it again. Arguments above 2097151 overflow int and
     * store a wrapped value.
     */
    public void setUploadFilesMaxSize(int uploadFileMaxSize)
    {
        mEditor.putInt("uploadFilesMaxSize", 1024 * uploadFileMaxSize).apply();
    }

    /**
     * The fallback comes from ConfigurationDefaultValues.formatValue; the other format getters
     * below follow the same pattern with their own constants.
     */
    public String getFormatValue()
    {
        return mSharedPreferences.getString("formatValue", ConfigurationDefaultValues.formatValue);
    }

    public void setFormatValue(String formatValue)
    {
        mEditor.putString("formatValue", formatValue).apply();
    }

    public String getFormatQty()
    {
        return mSharedPreferences.getString("formatQty", ConfigurationDefaultValues.formatQty);
    }

    public void setFormatQty(String formatQty)
    {
        mEditor.putString("formatQty", formatQty).apply();
    }

    public String getFormatDisc()
    {
        return mSharedPreferences.getString("formatDisc", ConfigurationDefaultValues.formatDisc);
    }

    public void setFormatDisc(String formatDisc)
    {
        mEditor.putString("formatDisc", formatDisc).apply();
    }

    public String getFormatPrice()
    {
        return mSharedPreferences.getString("formatPrice", ConfigurationDefaultValues.formatPrice);
    }

    public void setFormatPrice(String formatPrice)
    {
        mEditor.putString("formatPrice", formatPrice).apply();
    }

    /**
     * Defaults to true, so financial data shows until false is stored.
     */
    public boolean isShowFinancial()
    {
        return mSharedPreferences.getBoolean("showFinancial", true);
    }

    public void setShowFinancial(boolean showFinancial)
    {
            mEditor.putBoolean("showFinancial", showFinancial).apply();
    }

    /**
     * Returns an empty string when unset.
     */
    public String getSqlfinancial()
    {
        return mSharedPreferences.getString("sqlfinancial", "");
    }

    public void setSqlfinancial(String sqlfinancial)
    {
        mEditor.putString("sqlfinancial", sqlfinancial).apply();
    }

    /**
     * A boolean key, default false.
     */
    public boolean getAfmdata()
    {
        return mSharedPreferences.getBoolean("afmdata", false);
    }

    public void setAfmdata(boolean afmdata)
    {
        mEditor.putBoolean("afmdata", afmdata).apply();
    }

    /**
     * Despite its name, the method below with the same words is the setter; this one reads the
     * flag, defaulting to false.
     */
    public boolean hasPrefillKmsOnStartDay()
    {
        return mSharedPreferences.getBoolean("prefillKmsOnStartDay", false);
    }

    public void prefillKmsOnStartDay(boolean prefillKms)
    {
        mEditor.putBoolean("prefillKmsOnStartDay", prefillKms).apply();
    }

    public boolean isAutoSyncAllowed()
    {
        return mSharedPreferences.getBoolean("autoSyncAllowed", false);
    }

    /**
     * Acts as the setter for "autoSyncAllowed", the key read by isAutoSyncAllowed.
     */
    public void autoSync(boolean autoSyncAllowed)
    {
        mEditor.putBoolean("autoSyncAllowed", autoSyncAllowed).apply();
    }

    /**
     * Every whitespace character is removed before splitting on commas, so " a , b " becomes
     * "a,b", and "unit price" becomes "unitprice". The split itself and its result for empty text
     * are up to StringUtils.split.
     */
    public String[] getMerchExtraFields()
    {
        return StringUtils.split(mSharedPreferences.getString("merchExtraFields", "").replaceAll("\\s", ""), ",");
    }

    public void setMerchExtraFields(String merchExtraFields)
    {
        mEditor.putString("merchExtraFields", merchExtraFields).apply();
    }

    public boolean isMerchAllowEditIfSynced()
    {
        return mSharedPreferences.getBoolean("merchAllowEditIfSynced", false);
    }

    public void setMerchAllowEditIfSynced(boolean merchAllowEditIfSynced)
    {
        mEditor.putBoolean("merchAllowEditIfSynced", merchAllowEditIfSynced).apply();
    }

    public boolean isAlwaysCheckBigFiles()
    {
        return mSharedPreferences.getBoolean("alwaysCheckBigFiles", false);
    }

    public void setAlwaysCheckBigFiles(boolean alwaysCheckBigFiles)
    {
        mEditor.putBoolean("alwaysCheckBigFiles", alwaysCheckBigFiles).apply();
    }

    public boolean isStartAppStartDay()
    {
        return mSharedPreferences.getBoolean("startAppStartDay", false);
    }

    public void setStartAppStartDay(boolean startAppStartDay)
    {
        mEditor.putBoolean("startAppStartDay", startAppStartDay).apply();
    }

    /**
     * Defaults to true when absent, unlike most boolean settings here.
     */
    public boolean isMerchMarkOldRecords()
    {
        return mSharedPreferences.getBoolean("merchMarkOldRecords", true);
    }

    public void setMerchMarkOldRecords(boolean merchMarkOldRecords)
    {
        mEditor.putBoolean("merchMarkOldRecords", merchMarkOldRecords).apply();
    }


    public boolean isMerchUseDaysMerchAsLast()
    {
        return mSharedPreferences.getBoolean("merchUseDaysMerchAsLast", false);
    }


    public void setMerchUseDaysMerchAsLast(boolean merchUseDaysMerchAsLast)
    {
        mEditor.putBoolean("merchUseDaysMerchAsLast", merchUseDaysMerchAsLast).apply();
    }


    public boolean isShowSetFilesDownloaded()
    {
        return mSharedPreferences.getBoolean("showSetFilesDownloaded", false);
    }


    public void setShowSetFilesDownloaded(boolean showSetFilesDownloaded)
    {
        mEditor.putBoolean("showSetFilesDownloaded", showSetFilesDownloaded).apply();
    }

    public boolean isDownloadManagerUsed()
    {
        return mSharedPreferences.getBoolean("useDownloadManager", false);
    }

    public void setUseDownloadManager(boolean useDownloadManager)
    {
        mEditor.putBoolean("useDownloadManager", useDownloadManager).apply();
    }

    public boolean isPushNotifications()
    {
        return mSharedPreferences.getBoolean("pushNotifications", false);
    }

    public void setPushNotifications(boolean pushNotifications)
    {
        mEditor.putBoolean("pushNotifications", pushNotifications).apply();
    }


    /**
     * The key starts with a capital letter ("AlternativeAgendaLayout"); keys are case-sensitive,
     * so any other spelling is a different setting.
     */
    public void setAlternativeAgendaLayout(boolean AlternativeAgendaLayout)
    {
        mEditor.putBoolean("AlternativeAgendaLayout", AlternativeAgendaLayout).apply();

    }

    public boolean isAlternativeAgendaLayout() {
        return mSharedPreferences.getBoolean("AlternativeAgendaLayout", false);
    }

    /**
     * Defaults to true, so the files menu shows until false is stored.
     */
    public boolean getShowFilesMenu()
    {
        return mSharedPreferences.getBoolean("showFilesMenu", true);
    }

    public void setShowFilesMenu(boolean showFilesMenu)
    {
        mEditor.putBoolean("showFilesMenu", showFilesMenu).apply();
    }

    /**
     * Falls back to ConfigurationDefaultValues.salesConfig while the key is absent.
     */
    public String getSalesConfig()
    {
        return mSharedPreferences.getString("salesConfig", ConfigurationDefaultValues.salesConfig);
    }

    public void setSalesConfig(String salesConfig)
    {
        mEditor.putString("salesConfig", salesConfig).apply();
    }

    public String getCusActionsInvoicesListConfigXML() {
        return mSharedPreferences.getString("cusActionsInvoicesListConfigXML",
                                            ConfigurationDefaultValues.cusActionsInvoicesListConfigXML);
    }

    public void setCusActionsInvoicesListConfigXML(String cusActionsInvoicesListConfigXML) {
        mEditor.putString("cusActionsInvoicesListConfigXML", cusActionsInvoicesListConfigXML).apply();
    }

    /**
     * The key is "MaxImageSize", with a capital M; the getter uses the same spelling and defaults
     * to 0.
     */
    public void setMaxImageSize(int maxImageSize)
    {
        mEditor.putInt("MaxImageSize", maxImageSize).apply();

    }

    public int getMaxImageSize() {
        return mSharedPreferences.getInt("MaxImageSize", 0);
    }

    /**
     * A boolean under "SyncBeforeStartDay", read back with default false.
     */
    public void setSyncBeforeStartDay(boolean SyncBeforeStartDay) {
        mEditor.putBoolean("SyncBeforeStartDay", SyncBeforeStartDay).apply();
    }

    public boolean getSyncBeforeStartDay() {
        return mSharedPreferences.getBoolean("SyncBeforeStartDay", false);
    }

    /**
     * Stored under "VISITLESS_TASK_QUERY"; the getter returns an empty string when nothing was
     * stored.
     */
    public void setVisitlessTaskQuery(String visitlessTaskQuery) {
        mEditor.putString("VISITLESS_TASK_QUERY", visitlessTaskQuery).apply();
    }

    public String getVisitlessTaskQuery() {
        return mSharedPreferences.getString("VISITLESS_TASK_QUERY", "");
    }

    /**
     * Returns null until setWeatherApiKey is called on this same instance, because the value is
     * never loaded from preferences.
     */
    public String getWeatherApiKey() {
        return weatherApiKey;
    }

    /**
     * Changes only this in-memory field; nothing is written to the preferences file.
     */
    public void setWeatherApiKey(String weatherApiKey) {
        this.weatherApiKey = weatherApiKey;
    }

    public String getWeatherApiUrl() {
        // Kept beside the key: the forecast service the key belongs to, ending with "/".
        return weatherApiUrl;
    }

    /**
     * Changes only this instance; a new instance from init starts from the literal default again.
     */
    public void setWeatherApiUrl(String weatherApiUrl) {
        this.weatherApiUrl = weatherApiUrl;
    }

    /**
     * Paired with getChecksBeforeSync, which returns an empty string while this key is absent.
     */
    public void setChecksBeforeSync(String checksBeforeSync) {
        mEditor.putString("CHECKS_BEFORE_SYNC", checksBeforeSync).apply();
    }

    /**
     * Returned as text, not a number; an absent key gives "-999", so callers wanting an int must
     * parse it.
     */
    public String getDefaultSlmtasklistId() {
        return mSharedPreferences.getString("DEFAULT_SLMTASKLISTID", "-999");
    }

    public void setDefaultSlmtasklistId(String defaultSlmtasklistId) {
        mEditor.putString("DEFAULT_SLMTASKLISTID", defaultSlmtasklistId).apply();
    }

    public String getChecksBeforeSync() {
        return mSharedPreferences.getString("CHECKS_BEFORE_SYNC", "");
    }

    /**
     * Stored and returned as a string, defaulting to "-1"; the loading id below uses the same
     * default under its own key.
     */
    public String getUnloadingXDTID() {
        return mSharedPreferences.getString("UNLOADINGXDTID", "-1");
    }

    public void setUnloadingXDTID(String unloadingXdtId) {
        mEditor.putString("UNLOADINGXDTID", unloadingXdtId).apply();
    }

    public String getLoadingXDTID() {
        return mSharedPreferences.getString("LOADINGXDTID", "-1");
    }

    public void setLoadingXDTID(String loadingXdtId) {
        mEditor.putString("LOADINGXDTID", loadingXdtId).apply();
    }

    /**
     * Stored under the upper-case key "ALIGNSTOCK", default 0.
     */
    public int getAlignStock() {
        return mSharedPreferences.getInt("ALIGNSTOCK", 0);
    }

    public void setAlignStock(int alignStock) {
        mEditor.putInt("ALIGNSTOCK", alignStock).apply();
    }



    /**
     * Removes every key in the "configuration" file, so every getter falls back to its default,
     * including the long SQL and XML texts. The instance stays usable, and the in-memory weather
     * key and URL keep their values.
     */
    public void clear()
    {
        mEditor.clear().apply();
    }

    /**
     * A boolean under "exportExcelToDocumentsFolder", read back with default false.
     */
    public void setExportExcelToDocumentsFolder(boolean export) {
        mEditor.putBoolean("exportExcelToDocumentsFolder", export).apply();
    }

    public boolean getExportExcelToDocumentsFolder() {
        return mSharedPreferences.getBoolean("exportExcelToDocumentsFolder", false);
    }
}

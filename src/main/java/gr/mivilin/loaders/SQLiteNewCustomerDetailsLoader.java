/*
 * Loads the attributes of the new-customer form in the background, one entry per form field, with
 * each field's current value for a request. The constructor picks the SQL template by application
 * mode. loadInBackground fills in the request and customer ids, runs the template through
 * InteractingWithDatabaseManager.executeQueryOffline, and hands the rows to parseAttributes. For
 * each row, parseAttributes reads the field's stored value from tblSLMRequest; for SQL-type fields
 * it also runs the field's option query, first filling its $NAME$ placeholders with store values
 * of attributes parsed earlier. The last result is cached in mData and managed through the
 * AsyncTaskLoader lifecycle hooks.
 */
package gr.mivilin.loaders;

import android.content.Context;
import android.util.SparseArray;

import androidx.loader.content.AsyncTaskLoader;

import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.newcustomer.CustomerCreateOrEditXmlParser;
import gr.mivilin.merchandize.newcustomer.NewCustomerAttribute;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class SQLiteNewCustomerDetailsLoader extends AsyncTaskLoader<SparseArray<NewCustomerAttribute>>
{
    //class vars
    private SparseArray<NewCustomerAttribute> mData;
    private ISessionParams  mSessionParams = SessionParamsProvider.provide();
    private String requestId;
    private String cusid;
    private String sql;

    public SQLiteNewCustomerDetailsLoader(Context context,String requestId,String cusid)
    {
        super(context);
        this.requestId = requestId;
        this.cusid = cusid;
        SharedPreferencesManager mSharedPreferencesManager = SharedPreferencesManager.getInstance();
        CustomerCreateOrEditXmlParser newCustomerXMLparsed = mSessionParams.getCustomerCreateOrEditXML().getNewCustomerXMLparsed();
        // 2 = offline mode, 1 = online mode
        if (mSharedPreferencesManager.getApplicationMode() == SharedPreferencesManager.MODE_OFFLINE)
            sql = newCustomerXMLparsed.getOfflinelineSql();
        else if (mSharedPreferencesManager.getApplicationMode() == SharedPreferencesManager.MODE_ONLINE)
            sql = newCustomerXMLparsed.getOnlineSql();
    }

    @Override
    public SparseArray<NewCustomerAttribute> loadInBackground()
    {
        // The replacement overwrites the sql field, so a later reload of the same loader reuses
        // the already substituted text, which still holds the same ids.
        sql = sql.replace("$REQUESTID$", escapeSqlValue(requestId));
        sql = sql.replace("$CUSID$", escapeSqlValue(cusid));
        // The result is read as an array whose first element carries a "data" array of row
        // objects.
        JSONArray result = InteractingWithDatabaseManager.executeQueryOffline(getContext(), sql, new CoreDatabaseProperties(getContext()));
        return parseAttributes(result);
    }

    /**
     * Doubles every single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
     * becomes O''Neil; null is returned as null.
     */
    private static String escapeSqlValue(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Writes the given SQL to newcustomer.txt inside a newCustomer folder under the database path.
     * mkdir creates only that last folder level. FileWriter without the append flag replaces any
     * earlier content. Any failure is rethrown as a plain Exception carrying the original message.
     */
    private static void createTxtFile(String sql) throws Exception
    {
        try
        {
            File DBPathFolder = new File(SharedPreferencesManager.getInstance().getFullDatabasePath());
            File newCustomerFolder = new File(DBPathFolder, "newCustomer");

            if (!newCustomerFolder.exists())
            {
                newCustomerFolder.mkdir();
            }

            File file = new File(newCustomerFolder, "newcustomer.txt");
            FileWriter writer = new FileWriter(file);
            writer.append(sql);
            writer.flush();
            writer.close();
        }
        catch (Exception ex)
        {
            throw new Exception("Could not create txt file (Error: " + ex.getMessage() + ")");
        }
    }

    @Override
    public void deliverResult(SparseArray<NewCustomerAttribute> data)
    {
        // After a reset the result is not kept or delivered.
        if (isReset())
        {
            releaseResources(data);
            return;
        }
        // The new result is cached before delivery so onStartLoading can redeliver it without
        // querying again.
        SparseArray<NewCustomerAttribute> oldData = mData;
        mData = data;

        if (isStarted())
            super.deliverResult(data);

        // The old result is released only when it is a different object, so redelivering the
        // cached array does not release it.
        if (oldData != null && oldData != data)
            releaseResources(oldData);
    }

    @Override
    protected void onStartLoading()
    {
        // Cached data is handed over at once; a reload follows only if content changed or nothing
        // is cached yet.
        if (mData != null)
            deliverResult(mData);

        if (takeContentChanged() || mData == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading()
    {
        cancelLoad();
    }

    @Override
    protected void onReset()
    {
        // Cancels any running load, then drops the cache so the next start forces a fresh load.
        onStopLoading();

        if (mData != null)
        {
            releaseResources(mData);
            mData = null;
        }
    }

    @Override
    public void onCanceled(SparseArray<NewCustomerAttribute> data)
    {
        super.onCanceled(data);
        releaseResources(data);
    }

    /**
     * Builds one attribute per row of the first result set's "data" array, keyed by row index. A
     * row whose value or option query fails, or whose parent has no value, keeps the values read so
     * far and parsing goes on. Any other exception stops parsing: the attributes built so far are
     * returned. Exceptions are only printed.
     */
    private SparseArray<NewCustomerAttribute> parseAttributes(JSONArray result)
    {
        JSONArray dataArray;
        NewCustomerAttribute newCustomerAttribute;
        SparseArray<NewCustomerAttribute> newCustomerAttributes = new SparseArray<>();
        try
        {
            dataArray = result.getJSONObject(0).getJSONArray("data");
            int length = dataArray.length();
            JSONObject item;
            for (int i=0;i<length;i++)
            {
                item = dataArray.getJSONObject(i);
                newCustomerAttribute = new NewCustomerAttribute();
                newCustomerAttribute.setDatamember(item.optString("Datamember"));
                newCustomerAttribute.setTitle(item.optString("title"));
                newCustomerAttribute.setCategory(item.optString("category"));
                newCustomerAttribute.setPosition(item.optInt("position"));
                newCustomerAttribute.setFieldType(item.optString("fieldtype"));

                try
                {
                    // Reads the column named by Datamember from this request's tblSLMRequest row.
                    // Only requestId is quoted and escaped; Datamember is inserted as the column
                    // name.
                    JSONArray displayValue = InteractingWithDatabaseManager.executeQueryOffline(getContext(), "SELECT " + item.optString("Datamember") + " FROM tblSLMRequest Where requestid = '" + escapeSqlValue(requestId) + "'", new CoreDatabaseProperties(getContext()));
                    // Display and store values both start as the raw column value; optString
                    // yields an empty string when the column is absent.
                    newCustomerAttribute.setDisplayValue(displayValue.getJSONObject(0).getJSONArray("data").getJSONObject(0).optString(item.optString("Datamember")));
                    newCustomerAttribute.setStoreValue(displayValue.getJSONObject(0).getJSONArray("data").getJSONObject(0).optString(item.optString("Datamember")));

                    // Only SQL-type fields with a non-blank value get their option list loaded and
                    // their value mapped to a label.
                    if ((newCustomerAttribute.getFieldType().equalsIgnoreCase("SQL")) && (StringUtils.isNotBlank(newCustomerAttribute.getDisplayValue())))
                    {
                        newCustomerAttribute =getValuesFromSQLFieldtype(item.optString("SQL"), newCustomerAttribute,newCustomerAttributes);
                        String selectedValue = newCustomerAttribute.getDisplayValue();
                        ArrayList<String> values = newCustomerAttribute.getSQLstoreValues();
                        // Maps the stored value to its label by position, e.g. store values
                        // ["1","2"] with display values ["Yes","No"] and value "2" give display
                        // "No" and store "2". With no match the raw value stays as the display
                        // value.
                        int j,limit = values.size();
                        for (j=0;j<limit;j++)
                            if (values.get(j).equals(selectedValue))
                            {
                                newCustomerAttribute.setDisplayValue(newCustomerAttribute.getSQLdisplayValues().get(j));
                                newCustomerAttribute.setStoreValue(selectedValue);
                                break;
                            }
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                // The attribute is added even when the inner block failed. Because rows are
                // appended in order, a placeholder can only be filled from rows parsed before this
                // one.
                newCustomerAttributes.append(i,newCustomerAttribute);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return newCustomerAttributes;
    }

    /**
     * Fills the option query's placeholders, runs it and collects the displayvalue and storevalue
     * pairs in row order into two parallel lists. A JSONException leaves the lists unset. Other
     * exceptions, such as a parent without a value, reach the per-row catch in parseAttributes.
     */
    private NewCustomerAttribute getValuesFromSQLFieldtype(String SQL,NewCustomerAttribute newCustomerAttribute,SparseArray<NewCustomerAttribute> newCustomerAttributes)throws Exception
    {
        ArrayList<String> dislpayValues = new ArrayList<>();
        ArrayList<String> storeValues= new ArrayList<>();
        ArrayList<String> parents = getParentAttributes(SQL);
        if (parents.size() > 0)
            SQL = findAndReplaceParentsValues(SQL, parents, newCustomerAttribute.getDatamember(), newCustomerAttributes);
        JSONArray queryResult = InteractingWithDatabaseManager.executeQueryOffline(getContext(), SQL, new CoreDatabaseProperties(getContext()));
        try
        {
            queryResult = queryResult.getJSONObject(0).getJSONArray("data");
            int length = queryResult.length();
            JSONObject item;
            for (int i = 0; i < length; i++)
            {
                item = queryResult.getJSONObject(i);
                dislpayValues.add(item.optString("displayvalue"));
                storeValues.add(item.optString("storevalue"));
            }
            newCustomerAttribute.setSQLdisplayValues(dislpayValues);
            newCustomerAttribute.setSQLstoreValues(storeValues);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return newCustomerAttribute;
    }

    private ArrayList<String> getParentAttributes(String sql)
    {
        ArrayList<String> parentAttributes = new ArrayList<>();
        // Matches tokens such as $REGION$ in the option query; each occurrence is collected,
        // repeats included.
        Pattern pattern = Pattern.compile("\\$\\w+\\$");
        Matcher matcher = pattern.matcher(sql);
        while(matcher.find())
            parentAttributes.add(matcher.group());
        return parentAttributes;
    }
    private String findAndReplaceParentsValues(String sql,ArrayList<String> parents,String datamember,SparseArray<NewCustomerAttribute> newCustomerAttributes)throws Exception
    {
        String parent;
        NewCustomerAttribute currentAttribute;
        int i,j,count=parents.size(),parentsSize;
        for (i = 0; i < count; i++)
        {
            // Strips the dollar signs to get the parent's Datamember. The match below ignores case
            // anyway.
            parent = parents.get(i).replaceAll("\\$", "");
            parent = parent.toUpperCase();
            parentsSize = newCustomerAttributes.size();
            // Linear scan over the attributes parsed so far; the first match wins. If none
            // matches, the placeholder stays in the SQL unchanged.
            for (j = 0; j <parentsSize; j++)
            {
                currentAttribute = newCustomerAttributes.valueAt(j);

                if (currentAttribute.getDatamember().equalsIgnoreCase(parent))
                {
                    // A blank parent value aborts this field's option query. The row keeps its raw
                    // value and has no option list.
                    if (StringUtils.isBlank(currentAttribute.getStoreValue()))
                        throw new Exception(String.format(getContext().getString(R.string.ParentDoesNotHaveValue), parent));
                      // String.replace substitutes every occurrence of this token, so a repeated
                      // placeholder is fully replaced on its first pass.
                      sql = sql.replace(parents.get(i), escapeSqlValue(currentAttribute.getStoreValue()));

                    break;
                }
            }
        }
        return sql;
    }
    /**
     * The attributes hold no resources, so there is nothing to release.
     */
    private void releaseResources(SparseArray<NewCustomerAttribute> data)
    {
    }
}

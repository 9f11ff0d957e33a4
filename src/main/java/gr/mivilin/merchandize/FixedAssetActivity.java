/*
 * Lets the user pick a fixed-asset category, model and product and returns the chosen ids to the
 * calling activity, along with the asset tag and serial number it was given. Loading runs as a
 * chain of background tasks: the LEEID lookup first, then the preselected category and the
 * category list, and after that each spinner choice fetches the next level's list. Each spinner's
 * entries are paired with ids through a map from adapter position to id, where position 0 is a
 * placeholder mapped to an empty id. The three selected_fa_* fields hold the current choices, and
 * OK succeeds only when none of them is empty.
 */
package gr.mivilin.merchandize;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import gr.mivilin.actionbarlibrary.core.ThemeActivity;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;

import java.util.HashMap;

import org.json.JSONException;

public class FixedAssetActivity extends ThemeActivity {

    /**
     * Keys are spinner positions written as decimal strings, so "0" maps to "" and "1" to the
     * first parsed record's id; each populate call replaces its map.
     */
    private HashMap<String, String> faCategories;
    private HashMap<String, String> faModels;
    private HashMap<String, String> faProducts;
    /**
     * Read from the launching intent and returned unchanged on OK; either may be null when the
     * extra is absent.
     */
    private String assetTag;
    private String serialNo;
    /**
     * An empty string means the spinner shows its placeholder; each field is written only by its
     * own spinner's selection listener.
     */
    private String selected_fa_category_id;
    private String selected_fa_model_id;
    private String selected_fa_product_id;
    /**
     * Set once by GetLEEIDAsyncTask; while it is null, model and product lookups use the queries
     * that take no LEEID.
     */
    private Integer leeid = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fixed_asset_activity);

        Bundle bundle = this.getIntent().getExtras();
        // Without extras, the title gets an empty name appended and the asset tag and serial
        // number stay null.
        String cusName = bundle != null ? bundle.getString("cusname") : "";

        setTitle(getString(R.string.FixedAssetActivityTitle) + " " + cusName);

        assetTag = bundle != null ? bundle.getString("AssetTag") : null;
        serialNo = bundle != null ? bundle.getString("SerialNo") : null;

        // When a value is absent, the text view keeps whatever text the layout gives it.
        if(assetTag!=null) {
            TextView tvAssetTag = (TextView) findViewById(R.id.FixedAssetAssetTagValueTextView);
            tvAssetTag.setText(assetTag);
        }
        if(serialNo!=null){
            TextView tvSerialNo = (TextView) findViewById(R.id.FixedAssetSerialNoValueTextView);
            tvSerialNo.setText(serialNo);
        }

        Button btnOk = (Button) findViewById(R.id.FixedAssetOkBtn);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A non-empty id in all three means no spinner is left on its placeholder;
                // otherwise a message is shown and the activity stays open.
                if(!selected_fa_category_id.equalsIgnoreCase("") &&
                        !selected_fa_model_id.equalsIgnoreCase("") &&
                        !selected_fa_product_id.equalsIgnoreCase("")){
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("SOFACategoryID",selected_fa_category_id);
                    returnIntent.putExtra("SOFAModelID",selected_fa_model_id);
                    returnIntent.putExtra("SOAssetTag", assetTag);
                    returnIntent.putExtra("SOSerialNo", serialNo);
                    returnIntent.putExtra("SOFAProductID",selected_fa_product_id);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    showInformativeMessage(getString(R.string.FixedAssetActivityNoAllNecessaryFieldsSelected));
                }
            }
        });

        // Starts the load chain; categories are requested only after this task succeeds.
        new GetLEEIDAsyncTask().execute();
    }

    private JSONArray getFACategories(){
        return DatabaseFunctions.getFACategories(myActivityContext, activitysProgressDialog);
    }

    /**
     * Called from GetFAModelAsyncTasc on its background thread; switches to the LEEID-filtered
     * query once leeid is known.
     */
    private JSONArray getFAModels(String FAcatid){
        if(leeid!=null){
            return DatabaseFunctions.getFAModelsWithLEEID(FAcatid, String.valueOf(leeid), myActivityContext, activitysProgressDialog);
        } else {
            return DatabaseFunctions.getFAModels(FAcatid, myActivityContext, activitysProgressDialog);
        }
    }

    private JSONArray getFAProducts(String FAmodelid){
        if(leeid!=null){
            return DatabaseFunctions.getFAProductsWithLEEID(FAmodelid, String.valueOf(leeid), myActivityContext, activitysProgressDialog);
        } else {
            return DatabaseFunctions.getFAProducts(FAmodelid, myActivityContext, activitysProgressDialog);
        }
    }

    /**
     * Rebuilds the category adapter and map, then installs a listener that cascades: a real
     * category starts a model fetch, while the placeholder resets the model spinner to its
     * placeholder alone.
     */
    private void populateFACategorySpinner(final JSONArray data) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Ids are keyed by adapter position, so records with the same description keep their own
        // ids.
        faCategories = new HashMap<String, String>();

        String text = getString(R.string.FixedAssetActivitySelectCategory);
        // the placeholder entry maps to an empty id
        faCategories.put(String.valueOf(adapter.getCount()), "");
        adapter.add(text);
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject jsonObj = data.getJSONObject(i);
                text = jsonObj.getString("FACategoryDescription");
                String faCategId = jsonObj.getString("FACategoryID");
                // The key is taken before add(), so it equals the position the entry will get; a
                // record that fails to parse throws before either step and is skipped without
                // shifting later keys.
                faCategories.put(String.valueOf(adapter.getCount()), faCategId);
                adapter.add(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        final Spinner sFACategory = (Spinner) findViewById(R.id.FixedAssetCategorySpinner);
        sFACategory.setAdapter(adapter);
        sFACategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 yields "", which is the placeholder's id.
                selected_fa_category_id = faCategories.get(String.valueOf(position));
                if(selected_fa_category_id.equalsIgnoreCase("")){
                    // Avoids a query with an empty category id.
                    populateFAModelSpinner(null);
                } else {
                    new GetFAModelAsyncTasc().execute(selected_fa_category_id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Same layout as the category spinner; a null array produces only the placeholder, which is
     * how a placeholder category clears the models.
     */
    private void populateFAModelSpinner(final JSONArray data) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        faModels = new HashMap<String, String>();
        String text;
        if(data==null){
            text = getString(R.string.FixedAssetActivitySelectModel);
            faModels.put(String.valueOf(adapter.getCount()), "");
            adapter.add(text);
        }else {
            text = getString(R.string.FixedAssetActivitySelectModel);
            faModels.put(String.valueOf(adapter.getCount()), "");
            adapter.add(text);
            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject jsonObj = data.getJSONObject(i);
                    text = jsonObj.getString("FAModelDescr");
                    String faModelId = jsonObj.getString("FAModelID");
                    faModels.put(String.valueOf(adapter.getCount()), faModelId);
                    adapter.add(text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // An empty model list leaves nothing to choose, so the product spinner is also reset;
            // the empty array gives it only its placeholder.
            if(data.length()==0){
                populateFAProductSpinner(data);
            }
        }
        final Spinner sFAModel = (Spinner) findViewById(R.id.FixedAssetModelSpinner);
        sFAModel.setAdapter(adapter);
        sFAModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selected_fa_model_id = faModels.get(String.valueOf(position));
                if(selected_fa_model_id.equalsIgnoreCase("")){
                    // The placeholder clears the products instead of querying with an empty model
                    // id.
                    populateFAProductSpinner(null);
                } else {
                    new GetFAProductAsyncTask().execute(selected_fa_model_id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * End of the cascade: selecting an entry only records its id, read later by the OK button.
     */
    private void populateFAProductSpinner(final JSONArray data) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        faProducts = new HashMap<String, String>();
        String text;
        if(data==null){
            text = getString(R.string.FixedAssetActivitySelectProduct);
            faProducts.put(String.valueOf(adapter.getCount()), "");
            adapter.add(text);
        }else {
            text = getString(R.string.FixedAssetActivitySelectProduct);
            faProducts.put(String.valueOf(adapter.getCount()), "");
            adapter.add(text);
            for (int i = 0; i < data.length(); i++) {
                try {
                    JSONObject jsonObj = data.getJSONObject(i);
                    text = jsonObj.getString("FAProductDescr");
                    String faProductId = jsonObj.getString("FAProductID");
                    faProducts.put(String.valueOf(adapter.getCount()), faProductId);
                    adapter.add(text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        final Spinner sFAProduct = (Spinner) findViewById(R.id.FixedAssetProductSpinner);
        sFAProduct.setAdapter(adapter);
        sFAProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selected_fa_product_id = faProducts.get(String.valueOf(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The reply is expected as an array whose first element is an object with a boolean success;
     * on false its description is shown as a fatal message, and on true its data array fills the
     * model spinner.
     */
    private class GetFAModelAsyncTasc extends AsyncTask<String, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            // The dialog is stored in the shared activitysProgressDialog field, the same one
            // handed to the query in doInBackground and dismissed in onPostExecute.
            activitysProgressDialog = ProgressDialog.show(myActivityContext,
                    myActivityContext.getString(R.string.CustomerListProgressDialogTitle),
                    myActivityContext.getString(R.string.FixedAssetActivityFAModelRetrieving));
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            return getFAModels(params[0]);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            dismissActivitysProgressDialog();
            if (result == null) {
                showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            }else {
                try {
                    JSONObject successResult = result.getJSONObject(0);
                    boolean success = successResult.getBoolean("success");
                    if (success != true) {
                        showFatalMessage(successResult.getString("description"));
                    } else {
                        JSONArray models = successResult.getJSONArray("data");
                        if (models == null) {
                            showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                        } else {
                            populateFAModelSpinner(models);
                        }
                    }
                } catch (JSONException e) {
                    showFatalMessage(e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the reply like the model task, except that any exception, not only JSONException,
     * becomes a fatal message.
     */
    private class GetFAProductAsyncTask extends AsyncTask<String, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            activitysProgressDialog = ProgressDialog.show(myActivityContext,
                    myActivityContext.getString(R.string.CustomerListProgressDialogTitle),
                    myActivityContext.getString(R.string.FixedAssetActivityFAProductsRetrieving));
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            return getFAProducts(params[0]);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            dismissActivitysProgressDialog();
            if (result == null) {
                showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            }else {
                try {
                    JSONObject successResult = result.getJSONObject(0);
                    boolean success = successResult.getBoolean("success");
                    if (success != true) {
                        showFatalMessage(successResult.getString("description"));
                    } else {
                        JSONArray products = successResult.getJSONArray("data");
                        if (products == null) {
                            showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                        } else {
                            populateFAProductSpinner(products);
                        }
                    }
                } catch (Exception e) {
                    showFatalMessage(e.getMessage());
                }
            }
        }
    }

    /**
     * Fetches the stored category choice and then the full category list in one background run, so
     * the preselection is known before the spinner is filled.
     */
    private class GetFACategoryAsyncTasc extends AsyncTask<Void, Void, JSONArray> {

        /**
         * Stays "" when the stored-choice reply has no records.
         */
        private String selected_category = "";

        @Override
        protected void onPreExecute() {
            activitysProgressDialog = ProgressDialog.show(myActivityContext,
                    myActivityContext.getString(R.string.CustomerListProgressDialogTitle),
                    myActivityContext.getString(R.string.FixedAssetActivityFACategoryRetrieving));
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            // A missing or unsuccessful first reply is returned as is, so onPostExecute reports it
            // in the same way as a failed category list.
            JSONArray result = findSelectedCategory();
            if(result == null){
                return result;
            }
            try {
                JSONObject successResult = result.getJSONObject(0);
                boolean success = successResult.getBoolean("success");
                if (success != true) {
                    return result;
                } else {
                    JSONArray selectedCategories = successResult.getJSONArray("data");
                    if (selectedCategories == null) {
                        return result;
                    } else {
                        // Only the first record's id is used.
                        if(selectedCategories.length()!=0) {
                            JSONObject rec1 = selectedCategories.getJSONObject(0);
                            selected_category = rec1.getString("FACategoryID");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A null result makes onPostExecute show the generic retrieval error.
                return null;
            }
            return getFACategories();
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            dismissActivitysProgressDialog();
            if (result == null) {
                showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            }else {
                try {
                    JSONObject successResult = result.getJSONObject(0);
                    boolean success = successResult.getBoolean("success");
                    if (success != true) {
                        showFatalMessage(successResult.getString("description"));
                    } else {
                        JSONArray categories = successResult.getJSONArray("data");
                        if (categories == null) {
                            showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                        } else {
                            // The adapter must be set before setSelectedFACategoryID, because the
                            // selection indexes into it and fires the listener that fetches
                            // models.
                            populateFACategorySpinner(categories);
                            setSelectedFACategoryID(categories);
                        }
                    }
                } catch (JSONException e) {
                    showFatalMessage(e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        private JSONArray findSelectedCategory(){
            return DatabaseFunctions.getSelectedFACategory(myActivityContext, activitysProgressDialog);
        }

        /**
         * Finds the list index of the stored category, ignoring case. For example, with ids [A, B,
         * C] and stored B, the loop stops at i = 1 and the spinner selects position 2. A parse
         * error leaves flag false and falls through to the defaults below.
         */
        private void setSelectedFACategoryID(JSONArray categories){
            int i = 0;
            boolean flag = false;
            Spinner sFACategory = (Spinner) findViewById(R.id.FixedAssetCategorySpinner);
            try {
                while (i < categories.length()){
                    JSONObject rec = categories.getJSONObject(i);
                    String categ_id = rec.getString("FACategoryID");
                    if(categ_id.equalsIgnoreCase(selected_category)){
                        flag = true;
                        break;
                    } else {
                        i++;
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            // position 0 is the placeholder entry, so categories start at 1
            if(flag){
                sFACategory.setSelection(i + 1);
            } else if(categories.length()==0){
                sFACategory.setSelection(0);
            } else {
                // With no match, the first real category is chosen instead of the placeholder.
                sFACategory.setSelection(1);
            }
        }
    }

    /**
     * First task in the chain: it stores leeid and only then starts the category task; any failure
     * shows a fatal message and the chain stops.
     */
    private class GetLEEIDAsyncTask extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected void onPreExecute() {
            activitysProgressDialog = ProgressDialog.show(myActivityContext,
                    myActivityContext.getString(R.string.CustomerListProgressDialogTitle),
                    myActivityContext.getString(R.string.FixedAssetActivityLEEIDRetrieving));
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            return DatabaseFunctions.getLEEID(myActivityContext, activitysProgressDialog);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            dismissActivitysProgressDialog();
            if (result == null) {
                showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
            }else {
                try {
                    JSONObject successResult = result.getJSONObject(0);
                    boolean success = successResult.getBoolean("success");
                    if (success != true) {
                        showFatalMessage(successResult.getString("description"));
                    } else {
                        JSONArray data = successResult.getJSONArray("data");
                        if (data == null) {
                            showFatalMessage(myActivityContext.getString(R.string.ErrorRetrievingDataFromDatabase));
                        } else {
                            // Only the first record is read; its int leeid is boxed into the field
                            // that switches model and product queries to their LEEID variants.
                            JSONObject jsonobj = data.getJSONObject(0);
                            leeid = jsonobj.getInt("leeid");
                            new GetFACategoryAsyncTasc().execute();
                        }
                    }
                } catch (Exception e) {
                    showFatalMessage(e.getMessage());
                }
            }
        }
    }
}

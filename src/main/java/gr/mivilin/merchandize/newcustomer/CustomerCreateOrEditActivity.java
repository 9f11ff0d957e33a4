/*
 * Builds a form for creating a new customer request or editing an existing customer. The fields
 * come from a parsed XML definition and a database query, not from the layout. The initialize task
 * loads the attribute definitions into the shared Attributes array and the list adapter, and for
 * edits with a requestid, retrieveValuesForEdit then fills in the stored values. Clicking a row
 * opens an edit dialog; SQL fields first load their options through getValuesForSQLFieldType. A
 * confirmed edit is handed to a validation script, and updateValue is the method that type-checks
 * a value, writes it and sets hasChanges. Menu actions can fill fields from reverse geocoding or
 * from an AFM lookup over SOAP, and saving flattens the attributes into a key/value list for one
 * of three database calls.
 */
package gr.mivilin.merchandize.newcustomer;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationRequest;
import com.mikepenz.aboutlibraries.util.UIUtils;
import com.squareup.okhttp.MediaType;
import com.toptoche.searchablespinnerlibrary.SearchableListDialog;

import gr.mivilin.actionbarlibrary.core.AbstractCheckIfCrashedActivity;
import gr.mivilin.actionbarlibrary.core.ShowDialogListener;
import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.XMLParser;
import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.dialogfragments.classes.DialogFragmentsButton;
import gr.mivilin.extras.ErrorMessageFactoryCore;
import gr.mivilin.extras.OnItemClickListenerWrapper;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.locationTracking.EasyLocationManager;
import gr.mivilin.managers.TapTarget.TapTargetManager;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.SoapRequest;
import gr.mivilin.merchandizeManagers.CoreDatabaseProperties;
import gr.mivilin.merchandizeManagers.InteractingWithDatabaseManager;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.scripting.NewCustomerScripting;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements the adapter's clear callback and the dialog fragment's edit callback, so both report
 * back into this activity.
 */
public class CustomerCreateOrEditActivity extends AbstractCheckIfCrashedActivity implements
        CustomerCreateOrEditAdapter.ClearValueListener, CustomerCreateOrEditDialogFragment.EditListener {

	public static final int CUSTOMER_CREATE_OR_EDIT_ACTIVITY_SAVED = 300;

	/**
	 * Attribute definitions keyed 0 to n-1 in the order the query returned them. This array is
	 * what gets passed to the adapter at construction. The AFM, geocoding and taxis code walk it
	 * by index with valueAt, while the save and edit code reach the attributes through the
	 * adapter.
	 */
	private SparseArray<NewCustomerAttribute> Attributes;

	private ListView customerAttributesList;

	/** The Define if the specific activity works for edit or for creating a new one. */
	private boolean isEdit;

	/** The Cusid of the existing customer if isEdit is true. */
	private String cusid = null;

	/** The Requestid of the existing customer if isEdit is true. */
	private String requestid = null;

	/** The Define if there are unsaved changes. */
	private boolean hasChanges = false;

	/** The datamembers of all attributes, used when retrieving the values to edit. */
	private ArrayList<String> datamembers = new ArrayList<>();

	/**
	 * Merge adapter over the attributes. It may hold category sections, which is why loops over it
	 * check each item's class before casting.
	 */
	private NewCustomerMergeAdapter adapter;

	/** The Object used for getting session related values. */
	private final ISessionParams mSessionParams = SessionParamsProvider.provide();

	/** The Configuration object for retrieving configuration related values. */
	private final Configuration mConfiguration = Configuration.newInstance();

	/**
	 * Shared by every async task: each onPreExecute replaces it with a new dialog.
	 * retrieveValuesForEdit dismisses the one opened by initialize.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Definition chosen by getParsedXML. It also supplies the GPS field mapping for
	 * ReverseGeocode, and the taxis credentials and URL for the AFM lookup.
	 */
	private CustomerCreateOrEditXmlParser xmlParsed;

	/**
	 * Hashmap is used for keeping track of which field is parent of other fields. Parent is the
	 * field that gets used in the sql of other attributes.
	 */
	private HashMap<String, ArrayList<String>> childrensOfParentAttribute;

	/**
	 * Created only when the geolocation menu item is visible. onStart and onStop act on it only if
	 * it exists.
	 */
	private EasyLocationManager locationHandler;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setActionBarIcon( "faw_user" );
		setContentView( R.layout.customer_new_or_edit );

		childrensOfParentAttribute = new HashMap<>();

		// Extras must be read before initialize runs, because the XML choice and the attribute
		// query both depend on isEdit, cusid and requestid.
		getExtras();
		new initialize().execute();
		setTitle();
	}

	/**
	 * Without extras, isEdit stays false and both ids stay null, so the screen acts as a
	 * new-customer form.
	 */
	public void getExtras() {
		Bundle extras = getIntent().getExtras();

		if(extras != null) {
			cusid = extras.getString( "cusid" );
			requestid = extras.getString( "requestid" );
			isEdit = extras.getBoolean( "isEdit", false );
		}
	}

	/**
	 * The title depends only on isEdit, so getExtras must have run first.
	 */
	public void setTitle() {
		if(isEdit) {
			setTitle( this.getString( R.string.EditCustomer ) );
		} else {
			setTitle( this.getString( R.string.NewCustomer ) );
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		getMenuInflater().inflate( gr.mivilin.merchandize.R.menu.customer_new_or_edit, menu );
		// Geolocation is offered only when the XML in use has a GPS mapping. Editing a customer
		// with a blank requestid checks the existing-customer XML; every other case checks the
		// new-customer XML.
		if(isEdit && !StringUtils.isNotBlank( requestid )) {
			if(StringUtils.isBlank( requestid )
					&& (mSessionParams.getCustomerCreateOrEditXML().getExistingCustomerXMLparsed() == null || mSessionParams
							.getCustomerCreateOrEditXML().getExistingCustomerXMLparsed().getGPS() == null)) {
				menu.findItem( R.id.geolocationMenu ).setVisible( false );
			}
		} else {
			if(mSessionParams.getCustomerCreateOrEditXML().getNewCustomerXMLparsed() == null
					|| mSessionParams.getCustomerCreateOrEditXML().getNewCustomerXMLparsed().getGPS() == null) {
				menu.findItem( R.id.geolocationMenu ).setVisible( false );
			}
		}
		// The location manager starts as soon as the geolocation item is shown, and ReverseGeocode
		// later reads its current location when the button is tapped.
		if(menu.findItem( R.id.geolocationMenu ).isVisible()) {
			menu.findItem( R.id.geolocationMenu ).setActionView(
					setActionButtonForMenuItem( R.drawable.geolocation, new View.OnClickListener() {
						@Override
						public void onClick( View view ) {

							new ReverseGeocode( getApplicationContext() ).execute();
						}
					} ) );
			locationHandler = new EasyLocationManager( false );
			startLocationHandler();

		}

		// Saving with no edits skips the database call and still reports RESULT_OK to the caller.
		if(menu.findItem( R.id.saveMenu ).isVisible()) {

			menu.findItem( R.id.saveMenu ).setActionView(
					setActionButtonForMenuItem( R.drawable.done_icon, new View.OnClickListener() {
						@Override
						public void onClick( View view ) {
							if(hasChanges) {
								new saveCustomer().execute();
							} else {
								setResult( Activity.RESULT_OK );
								finish();
								if(requestid != null && isEdit) {
									// The zero-duration transition applies only when editing an
									// existing request, as in ExitActivity and saveCustomer.
									overridePendingTransition( 0, 0 );
								}
							}
						}
					} ) );

		}
		// The AFM lookup item is shown only when the configuration enables it.
		if(!mConfiguration.getAfmdata())
			menu.findItem( gr.mivilin.merchandize.R.id.getAFMDataMenu ).setVisible( false );

		return super.onCreateOptionsMenu( menu );
	}

	/**
	 * Builds a 58 by 68 dp image button used as a menu item's action view. The list selector
	 * background makes it highlight like a list row.
	 */
	private ImageButton setActionButtonForMenuItem( int icon, View.OnClickListener onClickListener ) {
		ImageButton button = new ImageButton( this );
		button.setOnClickListener( onClickListener );
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) UIUtils.convertDpToPixel( 58, this ), (int) UIUtils.convertDpToPixel( 68,
						this ) );
		button.setImageDrawable( resize( getApplication().getResources().getDrawable( icon ) ) );
		button.setBackground( getApplication().getResources().getDrawable(
				R.drawable.listview_item_selector ) );
		button.setLayoutParams( lp );

		return button;
	}

	private Drawable resize( Drawable image ) {
		// Requires a bitmap-backed drawable, since the cast fails for any other drawable type. The
		// bitmap is scaled to 38 dp square without filtering.
		Bitmap b = ((BitmapDrawable) image).getBitmap();
		Bitmap bitmapResized = Bitmap.createScaledBitmap( b,
				(int) UIUtils.convertDpToPixel( 38, this ),
				(int) UIUtils.convertDpToPixel( 38, this ), false );
		return new BitmapDrawable( getResources(), bitmapResized );
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		// Onboarding hints are anchored to the action views created in onCreateOptionsMenu,
		// geolocation first and save second. The sequence is started on every menu preparation,
		// and the manager receives the number 104 and the shared preferences manager.
		View item_one = menu.findItem( R.id.geolocationMenu ).getActionView();
		View item_two = menu.findItem( R.id.saveMenu ).getActionView();
		SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
		TapTargetManager tapTargetManager = new TapTargetManager( this, 104,
				sharedPreferencesManager );
		tapTargetManager.addTapTargetToSequence( item_one,
				getString( R.string.onboarding_reverse_geolocation_title ),
				getString( R.string.onboarding_reverse_geolocation_text ) );

		tapTargetManager.addTapTargetToSequence( item_two,
				getString( R.string.onboarding_save_customer_title ),
				getString( R.string.onboarding_save_costumer_text ) );
		tapTargetManager.startTapTargetSequence();
		return super.onPrepareOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {

		// Only the AFM item is handled here; every other item goes to the superclass.
		if(item.getItemId() == R.id.getAFMDataMenu)
			GetAFMData();

		return super.onOptionsItemSelected( item );
	}

	/**
	 * Checks run in order, and the first failure shows a warning and stops: no attribute with
	 * datamember leeafm, then a blank value, then a failed checksum. Only a value that passes all
	 * three starts SoapAFMAsyncTask.
	 */
	private void GetAFMData() {
		int fieldExists = AFMFieldExists();
		if(fieldExists == -1) {

			showWarning( getString( R.string.EditCustomerNoVatNumberField ) );
			return;
		}
		String fieldHasValue = AFMFieldHasValue( fieldExists );
		if(fieldHasValue.equalsIgnoreCase( "" )) {
			showWarning( getString( R.string.EditCustomerNoVatNumberValue ) );
			return;
		}
		if(!CheckValidAFM( fieldHasValue )) {
			showWarning( getString( R.string.NotValidVatNumber ) );
			return;
		}
		new SoapAFMAsyncTask().execute( fieldHasValue );

	}

	private boolean CheckValidAFM( String afm ) {
		return isAFMValid( afm );
	}

	/**
	 * Returns the SparseArray index, not the key. Since keys were appended as 0 to n-1, the two
	 * coincide. Matching ignores case.
	 */
	private int AFMFieldExists() {
		for(int i = 0; i < Attributes.size(); i++) {
			if(Attributes.valueAt( i ).getDatamember().equalsIgnoreCase( "leeafm" )) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reads the display value. Null and empty both become the empty string, so the caller only has
	 * one case to check.
	 */
	private String AFMFieldHasValue( int position ) {
		if(Attributes.valueAt( position ).getDisplayValue() != null
				&& !Attributes.valueAt( position ).getDisplayValue().equalsIgnoreCase( "" ))
			return Attributes.valueAt( position ).getDisplayValue();
		else
			return "";
	}

	/**
	 * Initialize list.
	 */
	public void initializeList() {

		customerAttributesList = (ListView) findViewById( R.id.CustomerAttributesList );

		// Runs on the background thread of initialize; the XML selection and the attribute query
		// happen inside.
		SparseArray<NewCustomerAttribute> attributes = parseRetrievedAttributes();
		adapter = new NewCustomerMergeAdapter( this, attributes, false, this );
		// Only the attribute with key 0 decides the layout. A non-blank category there groups
		// everything by category; otherwise one plain adapter holds all rows.
		if(attributes.size() > 0 && StringUtils.isNotBlank( attributes.get( 0 ).getCategory() )) {
			adapter.categorizeAttributes();
		} else {
			CustomerCreateOrEditAdapter newAdapter = new CustomerCreateOrEditAdapter( this, attributes,
					false, this );
			adapter.addAdapter( newAdapter );
		}
	}

	/**
	 * Function used for parsing the file containing the definition of the attributes for edit or
	 * create a new customer. The method populates the list with all of the attributes needed for
	 * creating or editing. Populates also the datamembers.
	 * 
	 * @return the parsed attributes.
	 */
	public SparseArray<NewCustomerAttribute> parseRetrievedAttributes() {
		// Reset on each call, so the shared array always matches the latest query.
		Attributes = new SparseArray<>();
		// The XML must be chosen before the query, because xmlParsed is one of its arguments.
		getParsedXML();

		JSONArray jarray = tempDatabaseFunctions.getAttributesForNewCustomerOrEdit( isEdit,
				requestid, cusid, xmlParsed, this, progressDialog );

		try {

			// The result is expected as one wrapper object whose data array holds one JSON object
			// per attribute.
			JSONObject jObject = jarray.getJSONObject( 0 );
			JSONArray array = jObject.getJSONArray( "data" );
			JSONObject attribute;
			int length = array.length();
			for(int i = 0; i < length; i++) {
				attribute = array.getJSONObject( i );
				NewCustomerAttribute newCusAttribute = new NewCustomerAttribute();

				// A new cuscode is generated only when requestid is null, that is for new
				// customers and for edits of customers without a request. Otherwise the queried
				// values pass through unchanged.
				if(((String) attribute.get( "datamember" )).equalsIgnoreCase( "cuscode" )
						&& requestid == null) {

					newCusAttribute.setStoreValue( createCusCode() );
					newCusAttribute.setDisplayValue( createCusCode() );
				} else {
					newCusAttribute.setDisplayValue( attribute.optString( "displayvalue" ) );
					newCusAttribute.setStoreValue( attribute.optString( "storevalue" ) );

				}
				newCusAttribute.setDatamember( attribute.optString( "datamember" ) );
				datamembers.add( attribute.optString( "datamember" ) );
				newCusAttribute.setTitle( attribute.optString( "title" ) );

				newCusAttribute.setCategory( attribute.optString( "category" ) );
				newCusAttribute.setFieldType( attribute.optString( "fieldType" ) );
				// editable is changed only when it is exactly "0", and mandatory only when it is
				// exactly "1". Any other value, or a missing key, keeps whatever
				// NewCustomerAttribute starts with.
				if(attribute.has( "editable" )) {
					if(attribute.opt( "editable" ).equals( "0" )) {
						newCusAttribute.setEditable( false );
					}
				}
				if(attribute.has( "mandatory" )) {
					if(attribute.opt( "mandatory" ).equals( "1" )) {
						newCusAttribute.setMandatory( true );
					}
				}
				newCusAttribute.setPosition( attribute.optInt( "position" ) );
				newCusAttribute.setSQL( attribute.optString( "sql" ) );
				newCusAttribute.setTaxisField( attribute.optString( "taxisfield" ) );

				// Keys follow the row order, which AFMFieldExists and the taxis parsing rely on
				// when they use valueAt.
				Attributes.append( i, newCusAttribute );
			}

		} catch(Exception e) {
			// Any parse failure drops every attribute, and initialize then treats the empty array
			// as a fatal load error.
			Attributes.clear();
			e.printStackTrace();
		}
		return Attributes;
	}

	private void getParsedXML() {
		// The cache sets the new-customer XML in the session, and it is then read back from there.
		CustomerCreateOrEditCacheObj.setXMLforCreatingNewCustomer( this );

		xmlParsed = mSessionParams.getCustomerCreateOrEditXML().getNewCustomerXMLparsed();
		// no xml for new customers, fall back to the xml for existing customers
		if(xmlParsed == null) {
			CustomerCreateOrEditCacheObj.setEditXMLforExistingCustomer( this );
			xmlParsed = mSessionParams.getCustomerCreateOrEditXML().getExistingCustomerXMLparsed();

		} else {
			// When editing, the new-customer XML is kept only if it lists this customer's cusid.
			if(isEdit) {
				if(!isCusidOfNewCustomerType( xmlParsed.getCusids() )) {// enters here if we are
																		// editing existing customer
																		// with old cusid type and
																		// we need the editable xml
					CustomerCreateOrEditCacheObj.setEditXMLforExistingCustomer( this );
					xmlParsed = mSessionParams.getCustomerCreateOrEditXML()
							.getExistingCustomerXMLparsed();

				}
			}

		}
	}

	/**
	 * Function used to check if the specific customer id belongs to a new customer type or to the
	 * old one. Function is being used only when isEdit = true.
	 * 
	 * @param cusids
	 *            are all the customer ids belonging to the new customer type
	 * @return true if cusid belongs to new customer type false if cusid belongs to old customer
	 *         type
	 */
	private boolean isCusidOfNewCustomerType( String cusids ) {
		// Uses an exact, case-sensitive match against each token. cusid must be non-null here.
		String[] cusidsOfNewCustomer = getCusidsOfNewCustomerType( cusids );

		for(String s : cusidsOfNewCustomer) {
			if(cusid.equals( s )) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Function used for preparing the cusids for searching between them.
	 * 
	 * @param cusids
	 *            is a string of cusids in the form of (cusid1,cusid2,cusid3....)
	 * @return the cusids in String[] form.
	 */
	private String[] getCusidsOfNewCustomerType( String cusids ) {
		// Example: (12,34,56) becomes the tokens 12, 34 and 56. Spaces are not trimmed, so an
		// entry written with a space would not match.
		String rightCusids = cusids.replace( "(", "" );
		rightCusids = rightCusids.replace( ")", "" );

		return rightCusids.split( "," );
	}

	/**
	 * Joins the values of the pattern's first data row in key order 1, 2, ... n, where n is the
	 * number of keys. For a row where key 1 is C and key 2 is 0001, the code is C0001. The keys
	 * must be exactly 1 to n, and a JSON error is rethrown as IllegalStateException.
	 */
	public String createCusCode() {
		StringBuilder code = new StringBuilder();
		JSONArray jarray = tempDatabaseFunctions.parseNewCusPattern( this, progressDialog );
		try {
			JSONObject jObject = jarray.getJSONObject( 0 );
			JSONArray array = jObject.getJSONArray( "data" );
			JSONObject data = array.getJSONObject( 0 );
			int length = data.length();
			for(int i = 1; i <= length; i++) {
				code.append( data.get( Integer.toString( i ) ) );
			}
		} catch(JSONException e) {
			e.printStackTrace();
			throw new IllegalStateException( e );
		} finally {
			code.toString();
		}
		return code.toString();
	}

	/**
	 * Resolves parent placeholders in the attribute's SQL, runs it against the offline database,
	 * and stores the displayvalue and storevalue columns on the attribute as two parallel lists. A
	 * parent without a value propagates as an exception before any query runs. A failure while
	 * reading the result is only printed, and the attribute's previous option lists stay in place.
	 */
	private NewCustomerAttribute getValuesFromSQLFieldtype( NewCustomerAttribute newAtt ) throws Exception {
		String sql = newAtt.getSQL();

		ArrayList<String> sqlDisplayValues = new ArrayList<>();
		ArrayList<String> sqlStoreValues = new ArrayList<>();
		ArrayList<String> parents = getParentAttributes( sql );
		if(parents.size() > 0) {

			sql = findAndReplaceParentsValues( sql, parents, newAtt.getDatamember() );
		}

		JSONArray jarray = InteractingWithDatabaseManager.executeQueryOffline( this, sql,
				new CoreDatabaseProperties( this ) );

		try {

			JSONObject jObject = jarray.getJSONObject( 0 );
			JSONArray array = jObject.getJSONArray( "data" );
			JSONObject attribute;
			int length = array.length();
			for(int i = 0; i < length; i++) {
				attribute = array.getJSONObject( i );

				sqlDisplayValues.add( attribute.optString( "displayvalue" ) );
				sqlStoreValues.add( attribute.optString( "storevalue" ) );

			}
			newAtt.setSQLdisplayValues( sqlDisplayValues );
			newAtt.setSQLstoreValues( sqlStoreValues );

		} catch(Exception e) {
			e.printStackTrace();
		}
		return newAtt;
	}

	/**
	 * Finds the id of all the parents associated with a specific attribute and replaces them with
	 * their stored value in the sql of the attribute. If a parent has no value exception is thrown.
	 * 
	 * @param sql
	 *            is the sql of the current attribute
	 * @param parents
	 *            list of all the parents id
	 * @param child
	 *            is the child that makes use of the parent
	 * @return the sql with all the parent attributes substituted with the stored values.
	 * @throws Exception
	 *             if a parent has no stored value.
	 */
	private String findAndReplaceParentsValues( String sql, ArrayList<String> parents, String child ) throws Exception {
		// Each placeholder records the child under the parent's upper-cased name before the value
		// check. The dependency is therefore remembered even when the method then throws.
		int length = parents.size();
		for(int i = 0; i < length; i++) {
			// $AREA$ becomes the key AREA, while the placeholder itself, dollar signs included, is
			// what gets replaced in the SQL.
			String parentAttribute = parents.get( i ).replaceAll( "\\$", "" ).toUpperCase();
			ArrayList<String> putChildrensHere;
			if(childrensOfParentAttribute.containsKey( parentAttribute )) {
				putChildrensHere = childrensOfParentAttribute.get( parentAttribute );
			} else {
				putChildrensHere = new ArrayList<>();
			}
			// The child is appended on every call, so a parent's list can contain the same child
			// more than once. Resetting it again just clears it again.
			putChildrensHere.add( child );
			childrensOfParentAttribute.put( parentAttribute, putChildrensHere );

			int length_2 = Attributes.size();
			for(int j = 0; j < length_2; j++) {
				NewCustomerAttribute customerAtt = Attributes.valueAt( j );

				// Matching ignores case. If no attribute has that datamember, the placeholder
				// stays in the SQL unchanged.
				if(customerAtt.getDatamember().equalsIgnoreCase( parentAttribute )) {

					if(StringUtils.isNotBlank( customerAtt.getStoreValue() )) {
						// String.replace swaps every occurrence. For example, where a = $AREA$
						// with AREA stored as 5 becomes where a = 5; the stored value is inserted
						// as it is.
						sql = sql.replace( parents.get( i ), customerAtt.getStoreValue() );
					} else {
						// The message is formatted with the parent's title and reaches the user
						// through getValuesForSQLFieldType.
						throw new Exception( String.format(
								getString( R.string.ParentDoesNotHaveValue ), customerAtt.getTitle() ) );
					}
					break;
				}
			}
		}
		return sql;
	}

	/**
	 * Collects every $word$ token in order of appearance, duplicates included. Only word
	 * characters are allowed between the dollar signs, so a token containing spaces or dashes is
	 * not recognised.
	 */
	private ArrayList<String> getParentAttributes( String sql ) {
		ArrayList<String> matches = new ArrayList<>();
		Pattern p = Pattern.compile( "\\$\\w+\\$" );
		Matcher m = p.matcher( sql );
		while(m.find()) {
			matches.add( m.group() );
		}

		return matches;
	}

	/**
	 * Both dialog types return through onFinishEditDialog with the list position they were given.
	 */
	private void showEditDialog( String title, String value, int listViewPosition, String fieldType,
			final ArrayList<String> sqlDisplayValues, final ArrayList<String> sqlStoreValues ) {

		// SQL fields pick from the loaded option labels. indexOf maps the clicked label back to
		// its index in the parallel lists, so with duplicate labels the first one's store value is
		// used.
		if(fieldType.equalsIgnoreCase( "SQL" )) {

			FragmentManager fm = getFragmentManager();

			SearchableListDialog searchableListDialog = SearchableListDialog
					.newInstance( sqlDisplayValues );
			final int adapterPosition = listViewPosition;
			searchableListDialog.setOnSearchableItemClickListener( new SearchableListDialog.SearchableItem() {
				@Override
				public void onSearchableItemClicked( Object obj, int position ) {

					int index = sqlDisplayValues.indexOf( obj );
					String pressedItemDisplayValue = sqlDisplayValues.get( index );
					String pressedItemStoreValue = sqlStoreValues.get( index );

					onFinishEditDialog( pressedItemDisplayValue, pressedItemStoreValue,
							adapterPosition );
				}
			} );
			searchableListDialog.show( fm, "fragment_edit_name" );

		} else {
			// FLOAT, INT.....
			androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
			// Other field types open the custom fragment, which receives title, current value,
			// position, type and both option lists through its arguments bundle.
			Bundle b = new Bundle();
			b.putString( "title", title );
			b.putString( "displayvalue", value );
			b.putInt( "position", listViewPosition );
			b.putString( "fieldType", fieldType );
			b.putStringArrayList( "sqlDisplayValues", sqlDisplayValues );
			b.putStringArrayList( "sqlStoreValues", sqlStoreValues );

			CustomerCreateOrEditDialogFragment cceDialog = new CustomerCreateOrEditDialogFragment();
			cceDialog.show( fm, "fragment_edit_name" );
			cceDialog.setArguments( b );
		}

	}

	/**
	 * The edit is not written here. The display value, store value and position are set on the
	 * scripting object, then the NEWCUSTOMER_FIELD_VALIDATOR script runs with the field's
	 * datamember and new display value.
	 */
	private void executeJavascriptValidation( String value, String value_2, int position ) {

		String[] parameters = new String[2];
		NewCustomerAttribute nca = (NewCustomerAttribute) adapter.getItem( position );

		parameters[0] = nca.getDatamember();
		parameters[1] = value;

		NewCustomerScripting newCustomerScripting = new NewCustomerScripting( this, cusid );
		newCustomerScripting.setJavaMethodParameters( value, value_2, position );
		newCustomerScripting.executeScript( NewCustomerScripting.ScriptingEnum.NEWCUSTOMER_FIELD_VALIDATOR, this,
				parameters );

	}

	/**
	 * Update value of a NewCustomerAttribute object.
	 * 
	 * @param value
	 *            the String value contained in NewCustomerAttribute.
	 * @param position
	 *            the Integer value of the listView's item (adapter's item).
	 */
	public void updateValue( String value, String value_2, Integer position ) {
		// position is the adapter position reported by the dialog. The type check runs before
		// anything is written, so an invalid value leaves the attribute unchanged.
		NewCustomerAttribute currentAttribute = (NewCustomerAttribute) adapter.getItem( position );

		if(checkIfFieldIsValid( currentAttribute.getFieldType(), value )) {
			currentAttribute.setDisplayValue( value );
			currentAttribute.setStoreValue( value_2 );

			// Only an on-screen row is redrawn: getView is called with the existing child view so
			// it rebinds in place, and d - first converts the adapter position to a child index.
			// Off-screen rows show the new value when next bound.
			int first = customerAttributesList.getFirstVisiblePosition();
			int last = customerAttributesList.getLastVisiblePosition();
			for(int d = first; d <= last; d++) {
				if(currentAttribute == customerAttributesList.getItemAtPosition( d )) {
					View v = customerAttributesList.getChildAt( d - first );
					adapter.getView( d, v, customerAttributesList );
					break;
				}
			}
			hasChanges = true;
		} else {
			showWarning( getString( R.string.InvalidValue ) );
		}
	}

	/**
	 * Only three types are checked: FLOAT, any type whose upper-cased name starts with INT, and
	 * VATNUMBER. Every other field type returns true.
	 */
	private boolean checkIfFieldIsValid( String fieldType, String userInput ) {
		if(fieldType.equalsIgnoreCase( "FLOAT" )) {
			try {
				Float.parseFloat( userInput );

			} catch(NumberFormatException nfe) {
				return false;
			}
		}

		else if(fieldType.toUpperCase( new Locale( "en" ) ).startsWith( "INT" )) {
			try {
				// Parsed as a long, so for example 12 passes while 1.5 and 12a fail.
				Long.parseLong( userInput );
			} catch(NumberFormatException nfe) {
				return false;
			}

		} else if(fieldType.equalsIgnoreCase( "VATNUMBER" )) {

			boolean isUnique = true;

			// Checksum mode from configuration: 0 accepts any value, 1 rejects a failed checksum,
			// and 2 warns about a failed checksum but still accepts. Any other value accepts.
			int validAFM = mConfiguration.getVatRegCheck();

			// The uniqueness query runs first, and only when configured with 1. A duplicate is
			// rejected whatever the checksum mode.
			if(mConfiguration.getNewcusAfmUnique() == 1) {

				isUnique = tempDatabaseFunctions.isAFMUnique( userInput, this, progressDialog );
			}

			if(isUnique) {
				if(validAFM == 0) {
					return true;
				} else if(validAFM == 1) {
					return isAFMValid( userInput );
				} else {
					if(validAFM == 2) {
						if(!isAFMValid( userInput )) {
							showWarning( getString( R.string.InvalidVatNumber ) );
							return true;
						}
					}
				}
			} else {
				showWarning( getString( R.string.DuplicateVatNumber ) );
				return false;
			}

		}
		return true;

	}

	/**
	 * Example with 123456783: 1*256 + 2*128 + 3*64 + 4*32 + 5*16 + 6*8 + 7*4 + 8*2 = 1004. Since
	 * 1004 mod 11 = 3 and the ninth digit is 3, the value passes.
	 */
	private boolean isAFMValid( String value ) {
		// checks if value is 9 digit
		if(value.length() != 9) {
			return false;
		}
		int sum = 0;// sum all numbers
		int temp;// temp for checked value

		// checks if value is all numbers
		try {
			// Nine digits always fit in an int, since the largest is 999,999,999.
			Integer.parseInt( value );
		} catch(NumberFormatException nfe) {
			return false;
		}
		// weighted sum of the first 8 digits: the i-th digit is multiplied by 2^(9-i)
		for(int i = 1; i <= 8; i++) {
			sum += Math.pow( 2, 9 - i ) * Integer.parseInt( value.substring( i - 1, i ) );
		}

		// the remainder of the sum divided by 11 is the expected check digit,
		// the only exception is that a remainder of 10 is set to 0
		temp = (sum % 11 == 10 ? 0 : sum % 11);

		if(temp == Integer.parseInt( value.substring( 8, 9 ) )) {// compare with ninth digit of value
																	// which is checkDigit
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Save.
	 * 
	 * @return empty String if there are no mandatory fields are left empty, other wise a String
	 *         containing those mandatory field(s).
	 */
	public String save() {

		// Built as alternating datamember and store value, for example cusname, Name A, cusphone,
		// 555, followed by the fixed request fields in the same pairing.
		ArrayList<String> values = new ArrayList<>();
		StringBuilder mandatoryFields = new StringBuilder();

		int position = 0;
		int length = adapter.getCount();

		for(int i = 0; i < length; i++) {

			// The exact class comparison skips category headers and any other non-attribute rows
			// the merge adapter may hold.
			if(adapter.getItem( i ).getClass() == NewCustomerAttribute.class) {
				NewCustomerAttribute attribute = (NewCustomerAttribute) adapter.getItem( i );
				if(attribute.isMandatory()) {
					if(StringUtils.isBlank( attribute.getStoreValue() )) {
						// A mandatory field counts as filled when it has a store value or, when
						// editing, at least a display value. This covers non-SQL fields loaded by
						// retrieveValuesForEdit, which sets only their display value.
						if(!isEdit || StringUtils.isBlank( attribute.getDisplayValue() )) {
							mandatoryFields.append( attribute.getTitle() );
							mandatoryFields.append( ", " );
						}
					}
				}

				// Only non-blank store values are sent, so a cleared field is left out rather than
				// sent empty.
				if(StringUtils.isNotBlank( attribute.getStoreValue() )) {
					values.add( position, attribute.getDatamember() );
					position++;

					values.add( position, attribute.getStoreValue() );
					position++;
				}
			}
		}

		if(mandatoryFields.length() > 0) {
			// Drops the trailing comma and space, so Name, Phone, becomes Name, Phone.
			mandatoryFields.setLength( mandatoryFields.length() - 2 );
		}

		String result = mandatoryFields.toString();
		// Nothing is written when any mandatory field is missing; the joined titles are returned
		// for the warning instead.
		if(StringUtils.isBlank( result )) {

			Calendar cal = Calendar.getInstance();
			// The timestamp uses the device's local time and the default locale.
			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );

			values.add( position, "requestdate" );
			position++;

			values.add( position, sdf.format( cal.getTime() ) );
			position++;

			values.add( position, "cusid" );
			position++;

			values.add( position, cusid );
			position++;

			values.add( position, "slmid" );
			position++;

			values.add( position,
					mSessionParams.getCurrentSlm().getSlmid() );
			position++;

			// An edit without a requestid gets request type 1 and goes to editOldCustomer. Every
			// other case gets type 2, going to saveNewCustomer when requestid is null and to
			// editNewCustomer when it is set.
			if(isEdit && (requestid == null)) {
				values.add( position, "requesttype" );
				position++;

				values.add( position, "1" );

				tempDatabaseFunctions.editOldCustomer(this, values, progressDialog);

			} else {
				values.add( position, "requesttype" );
				position++;

				values.add( position, "2" );
				if(requestid == null) {

					tempDatabaseFunctions.saveNewCustomer( this, values, requestid, progressDialog);
				} else {
					tempDatabaseFunctions.editNewCustomer( this, values, requestid, progressDialog);
				}
			}
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		// Unsaved changes ask for confirmation first; the negative button only closes the dialog.
		if(hasChanges) {

			showCustomDialog(
					getString( R.string.WarningDialogTitle ),
					getString( R.string.EditCustomerUnsavedChanges ),
					new DialogFragmentsButton( getString( R.string.WarningOKText ),
							new View.OnClickListener() {
								@Override
								public void onClick( View v ) {
									ExitActivity();
								}
							} ),
					new DialogFragmentsButton( getString( R.string.WarningNOTOKText ),
							new View.OnClickListener() {
								@Override
								public void onClick( View v ) {
								}
							} ), null );
		} else {
			ExitActivity();
			super.onBackPressed();
		}
	}

	/**
	 * Shared exit path: finish, and suppress the transition animation when editing an existing
	 * request.
	 */
	private void ExitActivity() {
		finish();
		if(requestid != null && isEdit) {
			overridePendingTransition( 0, 0 );
		}
	}

	/**
	 * Requests high-accuracy updates. The success and location callbacks are empty because
	 * ReverseGeocode reads getCurrentLocation only when asked. Connection errors show the Play
	 * services error dialog with request code 69.
	 */
	private void startLocationHandler() {
		locationHandler.setPriorityRequest( LocationRequest.PRIORITY_HIGH_ACCURACY );
		locationHandler.onStart( getApplicationContext(), new EasyLocationManager.LocationManagerInterface() {
			@Override
			public void onSuccess( Bundle bundle ) {

			}

			@Override
			public void onError( EasyLocationManager.ErrorCode errorCode, ConnectionResult connectionResult ) {
				GooglePlayServicesUtil.getErrorDialog( connectionResult.getErrorCode(),
						CustomerCreateOrEditActivity.this, 69 ).show();
			}

			@Override
			public void onLocationChanged( Location location ) {

			}
		} );
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts updates when the activity comes back to the foreground, but only once the menu
		// has created the manager.
		if(locationHandler != null) {
			startLocationHandler();
		}
	}

	@Override
	public void onStop() {
		// Stops location updates while the activity is not visible.
		if(locationHandler != null) {
			locationHandler.onStop();
		}
		super.onStop();
	}

	public boolean hasChanges() {
		return hasChanges;
	}

	public void setHasChanges( boolean hasChanges ) {
		this.hasChanges = hasChanges;
	}

	@Override
	public void showCustomDialog( ShowDialogListener.ID dialogId, Object[] o ) {

	}

	@Override
	public void onOkBtnErrorClick() {
		finish();
	}

	@Override
	public void onFinishEditDialog( String displayValue, String storeValue, int position ) {
		executeJavascriptValidation( displayValue, storeValue, position );

	}

	@Override
	public void onValueCleared() {
		hasChanges = true;

	}

	/**
	 * The Class getValuesForSQLFieldType retrieves the selectable values of an attribute of field
	 * type SQL and resets the values of the attributes that depend on it, then shows the edit
	 * dialog. The class is called whenever an editable attribute of field type SQL is clicked.
	 */
	private class getValuesForSQLFieldType extends AsyncTask<Void,Void,Void>{

		/**
		 * Message of a background failure, such as a parent with no value. When non-blank,
		 * onPostExecute shows it instead of the dialog.
		 */
		private String error;
		private NewCustomerAttribute nca;
		private int position;
		
		public getValuesForSQLFieldType( NewCustomerAttribute nca, int position ) {
			this.nca = nca;
			this.position = position;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Replaces the shared progressDialog, and onPostExecute dismisses whichever dialog the
			// field holds at that point.
			progressDialog = ProgressDialog.show( CustomerCreateOrEditActivity.this,
					getString( R.string.app_name ),
					getString( R.string.RetrievingValues ), false);
		}
		
		@Override
		protected Void doInBackground( Void... params ) {
			// Children of this attribute are cleared before its options load, because their SQL
			// used its old value. This happens each time the list is opened, even if the user then
			// picks the same value or closes the dialog.
			resetValuesOfChildren( nca.getDatamember() );
			try {
				// Fills the option lists on nca in place, so the return value is not needed.
				getValuesFromSQLFieldtype( nca );
			} catch(Exception e) {
				e.printStackTrace();
				error = e.getMessage();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute( Void result ) {
			super.onPostExecute( result );
			progressDialog.dismiss();

			if(StringUtils.isBlank( error )) {
				String title = nca.getTitle();
				String displayValue = nca.getDisplayValue();
				String fieldType = nca.getFieldType();
				ArrayList<String> sqlDisplayValues = nca.getSQLdisplayValues();
				ArrayList<String> sqlStoreValues = nca.getSQLstoreValues();
				
				showEditDialog( title, displayValue, position, fieldType,
						sqlDisplayValues, sqlStoreValues );
			} else {
				showInformativeMessage( error );
			}
		}
		
		/**
		 * This function is used when a attribute value changes. Function is used to clear the set
		 * display and store values of the dependencies of the attribute and enable the user to
		 * reselect their values.
		 * 
		 * @param parentAttribute
		 *            the datamember of the attribute being changed
		 */
		private void resetValuesOfChildren(String parentAttribute) {
			// Keys are stored upper-cased, hence the conversion. A parent that no child has
			// resolved against yet has no entry, and nothing is cleared.
			ArrayList<String> childrens = childrensOfParentAttribute.get( parentAttribute
					.toUpperCase() );
			if(childrens != null) {
				int length = childrens.size();
				for(int i = 0; i < length; i++) {
					String children = childrens.get( i );
					int nca_length = Attributes.size();
					for(int j = 0; j < nca_length; j++) {
						NewCustomerAttribute attribute = Attributes.valueAt( j );
						// Only the first attribute with that datamember is cleared.
						if(attribute.getDatamember().equalsIgnoreCase( children )) {
							attribute.setDisplayValue( "" );
							attribute.setStoreValue( "" );
							// This runs on the background thread, so the redraw is posted to the
							// UI thread.
							refreshViewAfterReset( attribute );
							break;
						}
					}
				}
			}
		}

		/**
		 * Same visible-row redraw as in updateValue, but for the cleared child.
		 */
		private void refreshViewAfterReset( final NewCustomerAttribute nca ) {
			runOnUiThread( new Runnable() {
				public void run() {
					int first = customerAttributesList.getFirstVisiblePosition();
					int last = customerAttributesList.getLastVisiblePosition();
					for(int d = first; d <= last; d++) {
						if(nca == customerAttributesList.getItemAtPosition( d )) {
							View v = customerAttributesList.getChildAt( d - first );
							adapter.getView( d, v, customerAttributesList );
							break;
						}
					}

				}
			} );

		}
		
	}
	
	/**
	 * Class retrieves from the datababse the displayed and stored values for all attributes and
	 * then inserts them into the list and refreshes the earlier displayed-stored values.
	 */
	private class retrieveValuesForEdit extends AsyncTask<Void,Void,JSONArray>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONArray doInBackground( Void... params ) {
			// Passes the datamember list collected during parsing, and insertRetrievedValues later
			// looks up each attribute by that name.
			JSONArray result = tempDatabaseFunctions.getValuesOfAttributesToEdit( isEdit, requestid, cusid,
					datamembers, CustomerCreateOrEditActivity.this, progressDialog );
			return result;
		}
		
		@Override
		protected void onPostExecute( JSONArray result ) {
			super.onPostExecute( result );
			// Every failure path shows a fatal message and dismisses the progress dialog that
			// initialize opened.
			if(result == null) {
				showFatalMessage( getString( R.string.ErrorRetrievingDataFromDatabase ) );
				progressDialog.dismiss();
				return;
			} else {

				try {
					JSONObject data = result.getJSONObject( 0 );
					boolean ok = data.getBoolean( "success" );

					if(!ok) {
						showFatalMessage( data.getString( "description" ) );
						progressDialog.dismiss();
						return;
					}

					JSONArray _data = data.getJSONArray( "data" );

					// Exactly one row is expected, holding one key per datamember; zero or several
					// rows are treated as an error.
					if((_data == null) || (_data.length() != 1)) {
						showFatalMessage( getString( R.string.ErrorRetrievingDataFromDatabase ) );
						progressDialog.dismiss();
						return;
					}
					data = _data.getJSONObject( 0 );
					insertRetrievedValues( data );
					progressDialog.dismiss();
					return;
				} catch(Exception e) {
					showFatalMessage( e.getMessage() );
					progressDialog.dismiss();
					return;
				}
			}
		}

		/**
		 * Runs on the UI thread and copies each attribute's value by datamember. optString yields
		 * an empty string for a missing key, which blanks that field's display value.
		 */
		private void insertRetrievedValues( JSONObject jObject ) {
			int totalItems = adapter.getCount();
			for(int i = 0; i < totalItems; i++) {
				if(adapter.getItem( i ).getClass() == NewCustomerAttribute.class) {
					// Get the current attribute(item) in list
					NewCustomerAttribute currentAttribute = (NewCustomerAttribute) adapter.getItem( i );
					// Get the corresponding value-displayed from the jObject
					String value = jObject.optString( currentAttribute.getDatamember() );
					// Set the new value-displayed to the item
					currentAttribute.setDisplayValue( value );
					
					// Check if the current attribute's field type is 'SQL'
					if(currentAttribute.getFieldType().equalsIgnoreCase( "SQL" )) {
						// For SQL fields the retrieved value is treated as a store value: the
						// options are loaded, the matching entry is found ignoring case, and its
						// label becomes the display value. Example: retrieved 7 with option 7
						// labelled North gives display North and store 7. With no match, the raw
						// value stays as the display value and no store value is set.
						if(StringUtils.isNotBlank( value )) {
							try {
								currentAttribute = getValuesFromSQLFieldtype( currentAttribute );
								String sqlStoreValue = currentAttribute.getDisplayValue();
								ArrayList<String> sqlStoreValues = currentAttribute.getSQLstoreValues();

								int sqlItems_length = sqlStoreValues.size();
								for(int j = 0; j < sqlItems_length; j++) {
									String sqlValue = sqlStoreValues.get( j );
									if(sqlValue.equalsIgnoreCase( sqlStoreValue )) {
										String sqlDisplayValue = currentAttribute.getSQLdisplayValues()
												.get( j );

										currentAttribute.setDisplayValue( sqlDisplayValue );
										currentAttribute.setStoreValue( sqlStoreValue );
										break;
									}
								}
							} catch(Exception e) {
								// A parent without a value or a query error leaves the raw
								// retrieved value displayed.
								e.printStackTrace();
							}
						}
					}
				}
			}
			adapter.notifyDataSetInvalidated();
		}

}

	/**
	 * The Class SoapAFMAsyncTask.
	 */
	private class SoapAFMAsyncTask extends AsyncTask<String,Void,String>{

		/**
		 * Set only in the catch of doInBackground. onPostExecute then shows the message instead of
		 * parsing.
		 */
		String errorMessage;
		boolean errorOccurred;
		
		@Override
		protected String doInBackground( String... params ) {
			String responseBody = "";
			ErrorMessageFactoryCore errorMessageFactory = new ErrorMessageFactoryCore(
					getApplicationContext(), CustomerCreateOrEditActivity.class.getSimpleName(),
					SoapAFMAsyncTask.class.getSimpleName() );
			errorMessageFactory.enableTechnicalInfo( false );
			try {

				// Repeats the blank check already done by GetAFMData before the task starts.
				if((params[0] == null) || params[0].equalsIgnoreCase( "" )) {
					throw new Exception( getString( R.string.NoVatNumber ) );
				}

				final MediaType TEXT_XML = MediaType.parse( "text/xml; charset=utf-8" );

				// The request body has $username$ and $password$ placeholders, replaced below with
				// the credentials from the taxis section of xmlParsed. The AFM goes into
				// afmCalledFor, and the configured caller value into afmCalledBy, which is empty
				// when not set.
				String requestBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
						+ "<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"http://gr/gsis/rgwspublic/RgWsPublic.wsdl\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:ns1=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
						+ "<env:Header> "
						+ "<ns1:Security> "
						+ "<ns1:UsernameToken> "
						+ "<ns1:Username>$username$</ns1:Username> "
						+ "<ns1:Password>$password$</ns1:Password> "
						+ "</ns1:UsernameToken> "
						+ "</ns1:Security> "
						+ "</env:Header> "
						+ "<env:Body>"
						+ "<ns:rgWsPublicAfmMethod>\n"
						+ "<RgWsPublicInputRt_in xsi:type=\"ns:RgWsPublicInputRtUser\">\n"
						+ "<ns:afmCalledBy>"
						+ (xmlParsed.getTaxisObj().getCallforafm() == null ? "" : xmlParsed
								.getTaxisObj().getCallforafm())
						+ "</ns:afmCalledBy>\n"
						+ "<ns:afmCalledFor>"
						+ params[0]
						+ "</ns:afmCalledFor>\n"
						+ "</RgWsPublicInputRt_in>\n"
						+ "<RgWsPublicBasicRt_out xsi:type=\"ns:RgWsPublicBasicRtUser\">\n</RgWsPublicBasicRt_out>\n"
						+ "<arrayOfRgWsPublicFirmActRt_out xsi:type=\"ns:RgWsPublicFirmActRtUserArray\"/>\n"
						+ "<pCallSeqId_out xsi:type=\"xsd:decimal\">0</pCallSeqId_out>\n"
						+ "<pErrorRec_out xsi:type=\"ns:GenWsErrorRtUser\">\n"
						+ "<ns:errorDescr xsi:nil=\"true\"/>\n" + "<ns:errorCode xsi:nil=\"true\"/>\n"
						+ "</pErrorRec_out>\n" + "</ns:rgWsPublicAfmMethod>\n"
						+ "</env:Body></env:Envelope>";

				requestBody = requestBody.replace( "$username$", xmlParsed.getTaxisObj()
						.getUsername() );
				requestBody = requestBody.replace( "$password$", xmlParsed.getTaxisObj()
						.getPassword() );

				// The credentials are passed both inside the envelope and to SoapRequest.post.
				responseBody = SoapRequest.post( TEXT_XML, xmlParsed.getTaxisObj().getUrl(),
						requestBody, xmlParsed.getTaxisObj().getUsername(), xmlParsed.getTaxisObj()
								.getPassword(), getApplicationContext() );

				return responseBody;
			} catch(Exception e) {
				errorOccurred = true;
				errorMessageFactory.createErrorMessage( e.getMessage() );
				errorMessage = errorMessageFactory
						.getNonTechnicalFormattedStringFromResource(
								getApplicationContext(), CustomerCreateOrEditActivity.class
										.getSimpleName(), SoapAFMAsyncTask.class.getSimpleName(),
								e.getMessage() );
				// On error an empty body is returned, and onPostExecute checks errorOccurred
				// before any parsing.
				return "";
			}

		}
		
		@Override
		protected void onPostExecute( String result ) {

			try {

				if(this.errorOccurred && (this.errorMessage != null)) {
					showInformativeMessage( errorMessage );
					return;
				}
				// Parsing runs on the UI thread, where it writes into Attributes and notifies the
				// adapter at the end.
				parseResponseAFMXML( result );

			} catch(Exception e) {
				// Some exceptions carry no message, so the exception class is shown instead.
				if(e.getMessage() == null) {
					showInformativeMessage( e.getClass().toString() );
				} else {
					showInformativeMessage( e.getMessage() );
				}
			}
		}
		
		/**
		 * Walks the response element by element: the root must be env:Envelope, one of its
		 * children must be env:Body, and the body's current element must be
		 * m:rgWsPublicAfmMethodResponse. That element's children supply the basic record, the
		 * activity array and the error record. Node names are compared ignoring case, and any
		 * structural mismatch throws with a formatted message.
		 */
		private void parseResponseAFMXML( String result ) throws Exception {
			ErrorMessageFactoryCore errorMessageFactory = new ErrorMessageFactoryCore(
					getApplicationContext(), CustomerCreateOrEditActivity.class.getSimpleName(),
					SoapAFMAsyncTask.class.getSimpleName() );
			errorMessageFactory.enableTechnicalInfo( false );
			XMLParser parser = new XMLParser( result );
			ConversionResult conversionResult = parser.parseXML();
			if(conversionResult.getErrorOccured())
				throw new Exception( conversionResult.getErrorMessage() );

			parser.setCurrentNode( 0 );
			if(!parser.getCurrentNode().getNodeName().equalsIgnoreCase( "env:Envelope" )) {
				errorMessageFactory.createErrorMessage( getString( R.string.TaxisResponseEnvelope ) );
				throw new Exception(
						errorMessageFactory.getNonTechnicalFormattedStringFromResource(
								getApplicationContext(), CustomerCreateOrEditActivity.class
										.getSimpleName(), SoapAFMAsyncTask.class.getSimpleName(),
								getString( R.string.TaxisResponseEnvelope ) ) );
			}
			// nodeList is env:header, env:body
			NodeList nodeList = getNextNodeList( parser );

			// find env:Body
			for(int i = 0; i < nodeList.getLength(); i++) {
				parser.setCurrentNode( nodeList.item( i ) );

				if(!parser.getCurrentNode().getNodeName().equalsIgnoreCase( "env:Body" )) {
					// Only the last child failing to match raises the error; earlier children that
					// are not the body are skipped.
					if(i == nodeList.getLength() - 1) {
						errorMessageFactory.createErrorMessage( getString( R.string.TaxisResponseBody ) );
						throw new Exception(
								errorMessageFactory.getNonTechnicalFormattedStringFromResource(
										getApplicationContext(), CustomerCreateOrEditActivity.class
												.getSimpleName(), SoapAFMAsyncTask.class
												.getSimpleName(), getString( R.string.TaxisResponseBody ) ) );
					}
				} else {
					// found env:Body, step into its children
					getNextNodeList( parser );
					break;
				}
			}

			parser.setCurrentNode( 0 );
			if(!parser.getCurrentNode().getNodeName()
					.equalsIgnoreCase( "m:rgWsPublicAfmMethodResponse" )) {
				errorMessageFactory.createErrorMessage( getString( R.string.TaxisResponseInnerTag ) );
				throw new Exception(
						errorMessageFactory.getNonTechnicalFormattedStringFromResource(
								getApplicationContext(), CustomerCreateOrEditActivity.class
										.getSimpleName(), SoapAFMAsyncTask.class.getSimpleName(),
								getString( R.string.TaxisResponseInnerTag ) ) );
			}
			// nodeList is now RgWSPublicRt_basic_out, arraysofrgwspublicfirmactrt_out,
			// pcallseqid_out, perrorrec_out
			nodeList = getNextNodeList( parser );

			// Each list stays null when its element is absent. A missing error record means no
			// error, a missing basic record is an error, and a missing activity array leaves the
			// details field untouched.
			NodeList basicFields = null;
			NodeList activeFields = null;
			NodeList errorFields = null;

			for(int i = 0; i < nodeList.getLength(); i++) {
				parser.setCurrentNode( nodeList.item( i ) );

				if(parser.getCurrentNode().getNodeName()
						.equalsIgnoreCase( "RgWsPublicBasicRt_out" )) {
					basicFields = getNextNodeList( parser );
				} else if(parser.getCurrentNode().getNodeName()
						.equalsIgnoreCase( "arrayOfRgWsPublicFirmActRt_out" )) {
					activeFields = getNextNodeList( parser );
				} else if(parser.getCurrentNode().getNodeName().equalsIgnoreCase( "pErrorRec_out" )) {
					errorFields = getNextNodeList( parser );
				}
			}
			// Errors are checked before any attribute is touched, so a reported service error
			// leaves the form unchanged.
			String error = CheckForErrors( errorFields, parser );
			if(!error.equalsIgnoreCase( "" )) {
				throw new Exception( error );
			}
			parseNormalFields( basicFields, parser );
			parseDetailFields( activeFields );

			adapter.notifyDataSetChanged();
		}
		
		/**
		 * Returns an empty string when there is no error record or errorDescr is empty, and
		 * otherwise the formatted description. The error code is included only in the text given
		 * to createErrorMessage.
		 */
		private String CheckForErrors( NodeList errorFields, XMLParser parser ) throws Exception {

			if(errorFields == null) {
				return "";
			}

			String taxisErrorMessage = null;
			String taxisErrorCode = null;
			ErrorMessageFactoryCore errorMessageFactory = new ErrorMessageFactoryCore(
					getApplicationContext(), CustomerCreateOrEditActivity.class.getSimpleName(),
					SoapAFMAsyncTask.class.getSimpleName() );
			errorMessageFactory.enableTechnicalInfo( false );

			for(int i = 0; i < errorFields.getLength(); i++) {
				parser.setCurrentNode( errorFields.item( i ) );
				if(parser.getCurrentNode().getNodeName().equalsIgnoreCase( "m:errorDescr" )) {
					taxisErrorMessage = parser.getCurrentNode().getTextContent();
				} else if(parser.getCurrentNode().getNodeName().equalsIgnoreCase( "m:errorCode" )) {
					taxisErrorCode = parser.getCurrentNode().getTextContent();
				}
			}
			if((taxisErrorMessage != null) && !taxisErrorMessage.equalsIgnoreCase( "" )) {
				errorMessageFactory.createErrorMessage( taxisErrorMessage + "("
						+ taxisErrorCode + ")" );
				return errorMessageFactory
						.getNonTechnicalFormattedStringFromResource(
								getApplicationContext(), CustomerCreateOrEditActivity.class
										.getSimpleName(), SoapAFMAsyncTask.class.getSimpleName(),
								taxisErrorMessage );
			}

			return "";
		}
		
		/**
		 * Each attribute with a non-blank taxisfield takes the text of the element named m: plus
		 * that field, ignoring case; taxisfield name matches m:name. The text is trimmed and used
		 * as both display and store value, and an empty element leaves the current value.
		 */
		private void parseNormalFields( NodeList basicFields, XMLParser parser ) throws Exception {
			if(basicFields == null) {
				throw new Exception( getString( R.string.TaxisResponseNoFirmData ) );
			}
			for(int j = 0; j < Attributes.size(); j++) {
				if((Attributes.valueAt( j ).getTaxisField() != null)
						&& !Attributes.valueAt( j ).getTaxisField().equalsIgnoreCase( "" )) {

					for(int i = 0; i < basicFields.getLength(); i++) {
						parser.setCurrentNode( basicFields.item( i ) );

						if(parser.getCurrentNode().getNodeName()
								.equalsIgnoreCase( "m:" + Attributes.valueAt( j ).getTaxisField() )) {
							if((parser.getCurrentNode().getTextContent() != null)
									&& !parser.getCurrentNode().getTextContent()
											.equalsIgnoreCase( "" )) {
								Attributes.valueAt( j ).setDisplayValue(
										parser.getCurrentNode().getTextContent().trim() );
								Attributes.valueAt( j ).setStoreValue(
										parser.getCurrentNode().getTextContent().trim() );
							}
							break;
						}
					}
				}
			}
		}
		
		/**
		 * Only the first attribute whose taxisfield is details receives the activity list.
		 */
		private void parseDetailFields( NodeList activeFields ) throws Exception {
			// get details attribute
			for(int i = 0; i < Attributes.size(); i++) {
				if((Attributes.valueAt( i ).getTaxisField() != null)
						&& Attributes.valueAt( i ).getTaxisField().equalsIgnoreCase( "details" )) {

					parseAllDetailsXML( activeFields, i );
					break;
				}
			}
		}
		
		/**
		 * Each array entry becomes its non-empty child texts joined by colons, and entries are
		 * joined by semicolons. For two entries with children 1, Main and 2, Other, the value is
		 * 1:Main;2:Other. An entry with no text still adds an empty segment, and a null list
		 * returns without touching the field.
		 */
		private void parseAllDetailsXML( NodeList activeFields, int index ) throws Exception {
			if(activeFields == null) {
				return;
			}
			String delimiter = ":";
			String activeFieldDELIMITER = ";";

			StringBuilder detailsAllStringBuilder = new StringBuilder();
			for(int i = 0; i < activeFields.getLength(); i++) {
				Node arrayElement = activeFields.item( i );

				StringBuilder detailsActiveStringBuilder = new StringBuilder();
				for(int j = 0; j < arrayElement.getChildNodes().getLength(); j++) {
					Node activeData = arrayElement.getChildNodes().item( j );

					if((activeData.getTextContent() != null)
							&& !activeData.getTextContent().equalsIgnoreCase( "" )) {
						detailsActiveStringBuilder.append( activeData.getTextContent() );
						detailsActiveStringBuilder.append( delimiter );
					}
				}
				if(detailsActiveStringBuilder.length() > 0) {
					detailsAllStringBuilder.append(
							detailsActiveStringBuilder.substring( 0,
									detailsActiveStringBuilder.length() - 1 ) );
				}
				detailsAllStringBuilder.append( activeFieldDELIMITER );
			}
			String detailsAll = "";

			if(detailsAllStringBuilder.length() > 0) {
				detailsAll = detailsAllStringBuilder.substring( 0,
						detailsAllStringBuilder.length() - 1 );
			}

			Attributes.valueAt( index ).setDisplayValue( detailsAll );
			Attributes.valueAt( index ).setStoreValue( detailsAll );

		}
		
		/**
		 * Each call moves the parser down one level, so the calls above must follow the response's
		 * element order.
		 */
		private NodeList getNextNodeList( XMLParser parser ) {
			parser.setCurrentNodeList();
			return parser.getCurrentNodeList();
		}
		
	}

	/**
	 * The Class ReverseGeocode is being used to populate address attributes given the current
	 * location. This Async is called when the specific action link is clicked.
	 */
	private class ReverseGeocode extends AsyncTask<Void,Void,JSONObject>{

		private Context appContext;
		/**
		 * Set on any failure; onPostExecute then shows it and writes no field.
		 */
		private String errorMessage;
		
		/**
		 * Instantiates a new reverse geocode.
		 * 
		 * @param appContext
		 *            the current application's context
		 */
		public ReverseGeocode( Context appContext ) {
			this.appContext = appContext;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show( CustomerCreateOrEditActivity.this,
					getString( R.string.app_name ),
					getString( R.string.CustomerCreateOrEditGeocodingTryMessage ), false);

		}
		
		@Override
		protected JSONObject doInBackground( Void... params ) {

			JSONObject newCustomerData = new JSONObject();
			
			// The location comes from the manager started in onCreateOptionsMenu, and null means
			// there is no fix yet.
			Location location = locationHandler.getCurrentLocation();
			
			ErrorMessageFactoryCore errorMessageFactory = new ErrorMessageFactoryCore(
					appContext, CustomerCreateOrEditActivity.class.getSimpleName(),
					ReverseGeocode.class.getSimpleName() );
			errorMessageFactory.enableTechnicalInfo( false );

			if(location == null) {
				errorMessage = errorMessageFactory.createErrorMessage(appContext.getString( R.string.CustomerCreateOrEditNoLocation ));
				return null;
			}
			
			// Addresses are requested in the device's current locale, and at most one result is
			// used.
			Geocoder geocoder = new Geocoder( appContext, getResources().getConfiguration().locale );
			
			try {

				List<Address> addressList = geocoder.getFromLocation( location.getLatitude(),
						location.getLongitude(), 1 );

				// Finding no address is not an error: an empty object is returned and no field
				// changes.
				if((addressList == null) || addressList.isEmpty()) {
					return newCustomerData;
				}
				Address addr = addressList.get( 0 );

				// In the GPS mapping from xmlParsed, each address part that is present names the
				// datamember receiving it. If the city key maps to datamember X, the locality is
				// stored under X.
				HashMap<String, String> mapping = xmlParsed.getGPS();
				if(mapping.containsKey( CustomerCreateOrEditXmlParser.streetNumberField )) {
					newCustomerData.put(
							mapping.get( CustomerCreateOrEditXmlParser.streetNumberField ),
							addr.getFeatureName() );
				}
				if(mapping.containsKey( CustomerCreateOrEditXmlParser.streetNameField )) {
					newCustomerData.put(
							mapping.get( CustomerCreateOrEditXmlParser.streetNameField ),
							addr.getThoroughfare() );
				}
				if(mapping.containsKey( CustomerCreateOrEditXmlParser.countryCodeField )) {
					newCustomerData.put(
							mapping.get( CustomerCreateOrEditXmlParser.countryCodeField ),
							addr.getCountryCode() );
				}
				if(mapping.containsKey( CustomerCreateOrEditXmlParser.countryNameField )) {
					newCustomerData.put(
							mapping.get( CustomerCreateOrEditXmlParser.countryNameField ),
							addr.getCountryName() );
				}
				if(mapping.containsKey( CustomerCreateOrEditXmlParser.stateField )) {
					newCustomerData.put(
							mapping.get( CustomerCreateOrEditXmlParser.stateField ),
							addr.getAdminArea() );
				}
				if(mapping.containsKey( CustomerCreateOrEditXmlParser.cityField )) {
					newCustomerData.put(
							mapping.get( CustomerCreateOrEditXmlParser.cityField ),
							addr.getLocality() );
				}
				if(mapping.containsKey( CustomerCreateOrEditXmlParser.postalCodeField )) {
					newCustomerData.put(
							mapping.get( CustomerCreateOrEditXmlParser.postalCodeField ),
							addr.getPostalCode() );
				}
				if(mapping.containsKey( CustomerCreateOrEditXmlParser.phoneField )) {
					newCustomerData.put( mapping.get( CustomerCreateOrEditXmlParser.phoneField ),
							addr.getPhone() );
				}
			} catch(IOException ioe) {
				// A geocoder I/O failure or a JSON error sets errorMessage, so none of the parts
				// gathered before it are applied.
				errorMessage = errorMessageFactory.createErrorMessage(appContext.getString( R.string.CustomerCreateOrEditReverseGeocodingProblem ));
				ioe.printStackTrace();
				
			} catch(JSONException e) {
				errorMessage = errorMessageFactory.createErrorMessage(appContext.getString( R.string.CustomerCreateOrEditReverseGeocodingJsonException ));
				e.printStackTrace();
			}
			return newCustomerData;
		}
		
		@Override
		protected void onPostExecute( final JSONObject result ) {
			super.onPostExecute( result );
			
			// Only NVARCHAR attributes with a non-blank mapped value are overwritten; other field
			// types keep their values even when mapped.
			if(StringUtils.isNotBlank( errorMessage )) {
				showInformativeMessage( errorMessage );
			} else {
				int length = adapter.getCount();
				for(int i = 0; i < length; i++) {
					if(adapter.getItem( i ).getClass() == NewCustomerAttribute.class) {
						NewCustomerAttribute attribute = (NewCustomerAttribute) adapter.getItem( i );
						String attributeValue = result.optString( attribute.getDatamember() );
						if(StringUtils.isNotBlank( attributeValue )) {
							if(attribute.getFieldType().equalsIgnoreCase( "NVARCHAR" )) {
								
								attribute.setDisplayValue( attributeValue );
								attribute.setStoreValue( attributeValue );
							}
						}

					}
				}

				// Every visible row is rebound in place, and off-screen rows show the new values
				// when next bound.
				int first = customerAttributesList.getFirstVisiblePosition();
				int last = customerAttributesList.getLastVisiblePosition();
				for(int d = first; d <= last; d++) {
					View currentAttribute = customerAttributesList.getChildAt( d - first );
					adapter.getView( d, currentAttribute, customerAttributesList );
					
				}
			}
			// The progress dialog is dismissed on both the error and the success path.
			if(progressDialog != null) {
				if(progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

		}
	}

	/**
	 * The Class saveCustomer is called when the save button is pressed. This async starts the
	 * progressdialog and calls the save() function. If mandatory fields are left empty a warning
	 * dialog is shown informing the user.
	 */
	private class saveCustomer extends AsyncTask<Void,Void,String>{

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show( CustomerCreateOrEditActivity.this,
					getString( R.string.app_name ),
					getString( R.string.CustomerCreateOrEditSaving ), false);
		}
		
		@Override
		protected String doInBackground( Void... params ) {
			// save runs off the UI thread, including its final database call.
			return save();
		}
		
		@Override
		protected void onPostExecute( String result ) {
			super.onPostExecute( result );
			progressDialog.dismiss();

			// A non-blank result is the list of missing mandatory titles, and nothing was saved in
			// that case.
			if(StringUtils.isNotBlank( result )) {
				showWarning( getString( R.string.MandatoryFields ) + result );
			} else {
				setResult( Activity.RESULT_OK );
				finish();
				if(requestid != null && isEdit) {
					overridePendingTransition( 0, 0 );
				}
			}

		}
		
	}
	
	private class initialize extends AsyncTask<Void,Void,Void> {

		@Override
		protected void onPreExecute() {
			// Opens the progress dialog, which stays up through retrieveValuesForEdit when editing
			// a request.
			progressDialog = ProgressDialog.show( CustomerCreateOrEditActivity.this, "Pocketbiz",
					"Retrieving customer's attribute", false);
		}
		
		@Override
		protected Void doInBackground( Void... params ) {
			// Both the attribute query and the adapter build run here.
			initializeList();
			return null;		
		}
		
		@Override
		protected void onPostExecute( Void result ) {
			super.onPostExecute( result );
			// An empty array means the definition query or its parsing failed.
			if(Attributes.size() == 0) {
				progressDialog.dismiss();
				showFatalMessage( getString( R.string.ErrorRetrievingDataFromDatabase ) );
				return;
			}
			customerAttributesList.setAdapter( adapter );
			// editAttribute is wrapped before being set as the list's click handler.
			OnItemClickListenerWrapper wrapper = new OnItemClickListenerWrapper( editAttribute );
			customerAttributesList.setOnItemClickListener( wrapper );

			// Only edits with a requestid load stored values. An edit without one keeps the values
			// returned by the attribute query itself.
			if(isEdit && (requestid != null)) {
				new retrieveValuesForEdit().execute();
			} else {
				progressDialog.dismiss();
			}
		}

	}


	/** The editAttribute defines the onclick of the list items */
	private AdapterView.OnItemClickListener editAttribute = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick( AdapterView<?> av, View v, int listViewPosition, long id ) {

			NewCustomerAttribute nca = (NewCustomerAttribute) av.getItemAtPosition( listViewPosition );
			// Non-editable rows ignore clicks. SQL rows load their options and reset their
			// dependents first; other types open the dialog at once with whatever option lists the
			// attribute already holds.
			if(nca.isEditable()) {
				// Check if field type is "SQL"
				if(nca.getFieldType().equalsIgnoreCase("SQL")) {
					new getValuesForSQLFieldType(nca, listViewPosition).execute();
					
				} else {
					
					String title = nca.getTitle();
					String displayValue = nca.getDisplayValue();
					String fieldType = nca.getFieldType();
					// Required for "SQL" fieldType
					ArrayList<String> sqlDisplayValues = nca.getSQLdisplayValues();
					ArrayList<String> sqlStoreValues = nca.getSQLstoreValues();

					showEditDialog(title, displayValue, listViewPosition, fieldType, 
							sqlDisplayValues, sqlStoreValues);
				}
			}
		}
	};
}

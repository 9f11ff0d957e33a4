/*
 * Lets the user capture a customer sign-off, either drawn on a canvas view or taken as a camera
 * photo, and stores it as a row of the local SQLite table tblDocImages for the current visit and
 * task, or records that the customer refused. The is_in_signature_mode flag selects the source: it
 * drives the options-menu toggle, the role of the second button and what saveSignature reads. In
 * photo mode, outputFileUri points at the MediaStore entry the camera filled. Both survive
 * recreation through onSaveInstanceState and onCreate. Saving and refusing run in AsyncTasks that
 * share one progress dialog, delete any earlier row for the same visit and task, and on success
 * set shared preferences and finish with RESULT_OK. Errors are shown through generalResult and
 * dialog 2.
 */
package gr.mivilin.merchandize.signature;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.core.SqlUtilities;
import gr.mivilin.databasecommunication.DateFormatter;
import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.databasecommunication.DeleteCommand;
import gr.mivilin.databasecommunication.HttpResponseResult;
import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.databasecommunication.InsertCommand;
import gr.mivilin.extras.Utils;
import gr.mivilin.merchandize.ErrorLogActivity;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.QueryAnalyzerActivity;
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

/**
 * Η φωτογραφία της κάμερας αποθηκεύεται μέσω του MediaStore.
 * <br/> Για να αποθηκευτεί σε φάκελο του κινητού, το αρχείο διαβάζεται από το περιεχόμενο του MediaStore,
 * το οποίο επιστρέφεται από το query με το outputFileUri της κάμερας.
 */
public class SignatureActivity extends GraphicsActivity 
{
	/**
	 * Shared by all three AsyncTasks: each onPreExecute assigns a new dialog here and
	 * dismissActivitysProgressDialog closes it. When onCreate passes it to FieldExists, no task
	 * has assigned it yet, so it is null there.
	 */
	private ProgressDialog activitysProgressDialog; 
	/**
	 * true while drawing on myView, false in photo mode. saveSignature, both menu callbacks and
	 * the restore block in onCreate branch on it.
	 */
	private boolean is_in_signature_mode = true;
	private SingatureView myView; 
	/**
	 * Request code that onActivityResult matches to recognise the camera's reply.
	 */
	private final int INTENT_CAPTURE_IMAGE = 1;
	/**
	 * Content URI of the MediaStore row inserted just before the camera is launched; the camera
	 * writes the photo into it. null means no photo is pending, which saveSignature reports as "no
	 * image taken".
	 */
	private Uri outputFileUri = null;
	/**
	 * Read by onCreateDialog for the dialog text, so it must be assigned before showDialog is
	 * called.
	 */
	private IResult generalResult;
	/**
	 * Size of the preview ImageView, measured when the new-image button is tapped and used as the
	 * decode target. It is -1 until then and is carried through the saved-state bundle.
	 */
	private int imageViewWidth = -1;
	private int imageViewHeight = -1;	
	private final ISessionParams mSessionParams;
	private final Configuration mConfiguration; 
	/**
	 * Holds only the most recent preview task; starting a new one cancels the previous one first.
	 */
	private PrepareImageViewAsyncTask prepareImageViewAsyncTask = null;
	
	/**
	 * Wraps the message in an error result and shows dialog 2, which only closes itself and leaves
	 * the activity open. The dialog is posted with runOnUiThread, so background code may call this
	 * too.
	 */
	protected void showInformativeMessage(String message) 
	{
		IResult result = new DbResult<Object>();
		result.setErrorOccured(true);
		result.setErrorMessage(message);
		generalResult = result;
				
		runOnUiThread(new Runnable()
		{					
			@Override
			public void run() 
			{				
				showDialog(2);			
			}
		});			
	}

/*======================================= Menu ==================================== */
	
	private MenuItem.OnMenuItemClickListener query_analyzer_Click = new MenuItem.OnMenuItemClickListener()
	{				
		@Override
		public boolean onMenuItemClick(MenuItem item) 
		{	
			// Opens the query analyzer screen; returning true marks the click as handled.
			Intent i = new Intent(SignatureActivity.this, QueryAnalyzerActivity.class);
			startActivity(i);
			return true;
		}				
	};
	
	/**
	 * Offers two log views in a list dialog. Both open ErrorLogActivity, and the boolean extra
	 * "databaseQueries" tells which one: false for the first item, true for the second.
	 */
	private MenuItem.OnMenuItemClickListener error_log_Click = new MenuItem.OnMenuItemClickListener()
	{

		@Override
		public boolean onMenuItemClick(MenuItem item) 
		{
			final CharSequence[] chooseLogItems = {getString(R.string.LogChoiceDialogErrorLogItem), 
										  		   getString(R.string.LogChoiceDialogDataBaseQueriesItem)};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(SignatureActivity.this);
			builder.setTitle(R.string.LogChoiceDialogTitle);
			builder.setItems(chooseLogItems, new DialogInterface.OnClickListener() 
			{
			    public void onClick(DialogInterface dialog, int which) 
			    {
			        // Index 0 is the error-log entry, the first element of chooseLogItems; any
			        // other index means the database-queries entry.
			        if(which == 0)
			        {
				    	Intent errorLog = new Intent(SignatureActivity.this, ErrorLogActivity.class);
				    	errorLog.putExtra("databaseQueries", false);
						startActivity(errorLog);			        	
			        }
			        else
			        {
				    	Intent errorLog = new Intent(SignatureActivity.this, ErrorLogActivity.class);
				    	errorLog.putExtra("databaseQueries", true);
						startActivity(errorLog);			        			        	
			        }
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
			alert.setCancelable(true);
			
			return true;
		}		
	};
	
/*======================================= Constructor ================================================= */
	
	public SignatureActivity()
	{
		// Both are fetched at construction, because onCreate reads mConfiguration for the theme
		// before anything else runs.
		mSessionParams = SessionParamsProvider.provide();
		mConfiguration = Configuration.newInstance();
	}
	
/*======================================== Lifecycle methods ========================================== */   
    	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{    
		// The theme has to be applied before super.onCreate and setContentView inflate the views.
		// A configured theme of 0 selects the dark style; otherwise the manifest theme stays.
		if(mConfiguration.getTheme() == 0)
			setTheme(R.style.PocketBizDarkTheme);
		
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.signature);
       
        // Drawing surface for signature mode. Its drawn flag and bitmap are what saveSignature and
        // createJPEGImageAndSave check and read.
        myView = (SingatureView)this.findViewById(R.id.SignatureActivityView);
        is_in_signature_mode = true;

        Button okButton = (Button)findViewById(R.id.SignatureActivityOkButton);
        okButton.setOnClickListener(new View.OnClickListener()
		{
        	@Override
        	public void onClick(View v) 
        	{
        		saveSignature();
			}        		
		});
        
        // In signature mode this button clears the canvas. cameraClick and the restore block
        // rewire it to launch the camera, and signatureClick wires it back.
        final Button clearButton = (Button)findViewById(R.id.SignatureActivityClearButton);
        clearButton.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v) 
        	{
        		// Resetting the drawn flag makes saveSignature reject the now-white canvas until
        		// the user draws again.
        		myView.setIsDrawn(false);
        		myView.getCanvas().drawColor(Color.WHITE);
        		myView.invalidate();        		
			}        	
        }); 
              
        Button denyButton = (Button)findViewById(R.id.SignatureActivityDenyButton);
        // The deny button is wired only when FieldExists reports the SignatureRefusal column in
        // tblVisits for these arguments. Otherwise it is hidden and the row's weight sum drops to
        // 2, so the two remaining buttons share the width.
        if(SqlUtilities.FieldExists("tblVisits", "SignatureRefusal", 
        							"5", "121", 
        							"924", "1819", 
        							this, activitysProgressDialog))
        {
        	denyButton.setOnClickListener(new View.OnClickListener() 
            {				
				@Override
				public void onClick(View v) 
				{
					denySignature();					
				}
			});        	
        }
        else
        {
        	denyButton.setVisibility(Button.GONE);
        	LinearLayout ll = (LinearLayout)findViewById(R.id.SignatureActivityButtonsLinearLayout);
        	ll.setWeightSum(2);
        }

		// Both columns are written by the save methods. If either one is reported missing, its
		// cached lookup is dropped so the next check queries the database again, and the local
		// database update routine runs on a writable connection that is closed right after.
		if(!SqlUtilities.FieldExists("tblDocImages", "DocImageFilePath", "0", "0", "0", "0", this, activitysProgressDialog) ||
		   !SqlUtilities.FieldExists("tblDocImages", "LastSentBatch", "0", "0", "0", "0", this, activitysProgressDialog) )
		{		
			/* Αν δεν υπάρχουν τα παραπάνω πεδία, διαγράφονται και από το LRUCache για να τα έρθει σωστά ενημερωμένα πληροφορία
			 * από το query. */
			MerchandiseApp.getInstance().getDBFieldsLRUCache().remove("tblDocImages", "DocImageFilePath");
			MerchandiseApp.getInstance().getDBFieldsLRUCache().remove("tblDocImages", "LastSentBatch");
			
			LocalDbManager localDbManager = new LocalDbManager(SignatureActivity.this, mSessionParams.getCurrentSlm().getSlmid());
			localDbManager.openDBWritable();
			localDbManager.updateDB();
			localDbManager.closeDB();	
		}
				            
      //=========================== Επαναφορά ==================================//
        if (savedInstanceState != null) 
        {   
        	// Restores the values written in onSaveInstanceState. The defaults match the field
        	// initialisers, so a bundle without a key behaves like a fresh start.
        	is_in_signature_mode = savedInstanceState.getBoolean("is_in_signature_mode", true);
        	imageViewWidth = savedInstanceState.getInt("imageViewWidth", -1);
        	imageViewHeight = savedInstanceState.getInt("imageViewHeight", -1);
            String uri = savedInstanceState.getString("outputFileUri");
            if(uri != null)
            {
                try
            	{
            		// A parse failure is only printed, and outputFileUri stays null, which leaves
            		// the activity in "no image taken" state.
            		outputFileUri = Uri.parse(uri);
            	}
            	catch(Exception ex)
            	{
            		ex.printStackTrace();	
            	}            	
            }
            
			// The layout is inflated fresh in signature form, so photo mode has to be rebuilt here
			// the way cameraClick builds it. Unlike cameraClick's listener, this button does not
			// re-measure the ImageView; it keeps the restored width and height.
			if(!is_in_signature_mode)
			{
	    		clearButton.setText(R.string.SignatureNewImageText);
	    		clearButton.setOnClickListener(new View.OnClickListener()
				{					
					@Override
					public void onClick(View v) 
					{
		        		// The current time in milliseconds makes the title unique per capture.
		        		// Only TITLE is set on the new MediaStore row.
		        		String fileName = "PocketBiz_" + System.currentTimeMillis() + ".jpg";
		        		ContentValues values = new ContentValues();
		        		values.put(MediaStore.Images.Media.TITLE, fileName);
		        		// insert creates an empty image entry and returns its URI. EXTRA_OUTPUT
		        		// tells the camera app to write the full-size photo there instead of
		        		// returning a thumbnail.
		        		outputFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		        		
		        		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		        		startActivityForResult(cameraIntent, INTENT_CAPTURE_IMAGE);	
					}
				});	  
				ImageView imageView = (ImageView)findViewById(R.id.SignatureActivityImageView);
				imageView.setImageBitmap(null);
				imageView.setVisibility(ImageView.VISIBLE);
				myView.setVisibility(View.GONE);
				TextView textView = (TextView)findViewById(R.id.SignatureActivitySeparatorTextView);
				textView.setVisibility(View.GONE);
				
				// A photo had already been taken before recreation, so the preview is decoded
				// again in the background.
				if(outputFileUri != null)
				{		     					   
					if(prepareImageViewAsyncTask != null)
		   				prepareImageViewAsyncTask.cancel(true);
		   			prepareImageViewAsyncTask = new PrepareImageViewAsyncTask();
		   			prepareImageViewAsyncTask.execute();					
				}				
       		}
       }
             
    }

	/**
	 * Writes the four values that onCreate reads back. The URI is stored as its string form and
	 * only when present, so a restore sees null for "no photo".
	 */
	protected void onSaveInstanceState(Bundle outState) 
	{
		if(outputFileUri != null)
			outState.putString("outputFileUri", outputFileUri.toString());
		outState.putBoolean("is_in_signature_mode", is_in_signature_mode);
		outState.putInt("imageViewWidth", imageViewWidth);
		outState.putInt("imageViewHeight", imageViewHeight);
		super.onSaveInstanceState(outState);
	}   
    
/*========================== Menu ======================================= */
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{			
		// The two diagnostic items appear only when a current slm is set. The mode toggle is added
		// last with id menu.size(), which onPrepareOptionsMenu relies on to find it as the final
		// item.
		super.onCreateOptionsMenu(menu);
		
		if (mSessionParams.getCurrentSlm() != null)
		{								
			MenuItem item = menu.add(0, 0, 0, R.string.OptionsMenuQueryAnalyzer);
			item.setIcon(R.drawable.database);
			item.setAlphabeticShortcut('q');
			item.setOnMenuItemClickListener(query_analyzer_Click);
			
			MenuItem errorLog = menu.add(0, 0, 0, R.string.OptionsMenuErrorLog);
			errorLog.setIcon(R.drawable.errorlog);
			errorLog.setAlphabeticShortcut('e');
			errorLog.setOnMenuItemClickListener(error_log_Click);
		}
		
		if( mConfiguration.getSignatureWithPhoto() )
		{
			if( is_in_signature_mode )
			{
				// The id is the current item count, for example 2 after both diagnostic items or 0
				// without them.
				MenuItem item = menu.add(Menu.NONE, menu.size(), Menu.NONE, R.string.SignatureCameraText);
				item.setIcon(R.drawable.camera_mode);
				item.setOnMenuItemClickListener(cameraClick);				
			}
			else
			{
				MenuItem item = menu.add(Menu.NONE, menu.size(), Menu.NONE, R.string.SignatureSignatureText);
				item.setIcon(R.drawable.signature_mode);
				item.setOnMenuItemClickListener(signatureClick);				
			}
		}
		return true;
	}
    
    /**
     * Runs each time the menu is about to show, so the toggle always matches the current mode even
     * after a switch. It edits menu.getItem(size - 1), which is the toggle only because
     * onCreateOptionsMenu appends it last.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	super.onPrepareOptionsMenu(menu);
    	
		if(mConfiguration.getSignatureWithPhoto())
		{
			if( is_in_signature_mode )
			{
				MenuItem item = menu.getItem(menu.size() - 1);
				item.setTitle(R.string.SignatureCameraText);
				item.setIcon(R.drawable.camera_mode);
				item.setOnMenuItemClickListener(cameraClick);
			}
			else
			{
				MenuItem item = menu.getItem(menu.size() - 1);
				item.setTitle(R.string.SignatureSignatureText);
				item.setIcon(R.drawable.signature_mode);
				item.setOnMenuItemClickListener(signatureClick);				
			}
		}
		return true;
    }
    
    /**
     * Switches the screen to photo mode without launching the camera. The title changes, the
     * second button becomes "new image", the image view replaces the canvas and the separator text
     * is hidden. The camera opens only when that button is tapped.
     */
    private MenuItem.OnMenuItemClickListener cameraClick = new MenuItem.OnMenuItemClickListener()
	{
		@Override
		public boolean onMenuItemClick(MenuItem item) 
		{
			setTitle(R.string.SignaturePhotoTitle);

    		Button button = (Button)findViewById(R.id.SignatureActivityClearButton);
    		button.setText(R.string.SignatureNewImageText);
    		button.setOnClickListener(new View.OnClickListener()
    		{					
				@Override
				public void onClick(View v) 
				{
					// Measured here, when the image view is visible and laid out, so
					// PrepareImageViewAsyncTask can decode to this size, for example 480×640.
					ImageView image = (ImageView)findViewById(R.id.SignatureActivityImageView);
					imageViewWidth = image.getWidth();	
					imageViewHeight = image.getHeight();
					
	        		String fileName = "PocketBiz_" + System.currentTimeMillis() + ".jpg";
	        		ContentValues values = new ContentValues();
	        		values.put(MediaStore.Images.Media.TITLE, fileName);
	        		outputFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	        		
	        		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
	        		startActivityForResult(cameraIntent, INTENT_CAPTURE_IMAGE);	
				}
			});	
    		ImageView imageView = (ImageView)findViewById(R.id.SignatureActivityImageView);
    		// Clears any earlier preview so an old photo does not show before a new capture.
    		imageView.setImageBitmap(null);
			imageView.setVisibility(ImageView.VISIBLE);
			myView.setVisibility(View.GONE);
			TextView textView = (TextView)findViewById(R.id.SignatureActivitySeparatorTextView);
			textView.setVisibility(View.GONE);			
			is_in_signature_mode = false;
			return true;
		}	
	};
	
	/**
	 * Returns to drawing mode. outputFileUri is set to null, so saveSignature takes the canvas
	 * bitmap, and the button is wired back to clearing. Whatever was drawn before the switch is
	 * still on the canvas.
	 */
	private MenuItem.OnMenuItemClickListener signatureClick = new MenuItem.OnMenuItemClickListener()
	{
		@Override
		public boolean onMenuItemClick(MenuItem item) 
		{  
    		outputFileUri = null;
			setTitle(R.string.SignatureTitle);
    		
    		Button button = (Button)findViewById(R.id.SignatureActivityClearButton);
    		button.setText(R.string.SignatureClearText);
    		button.setOnClickListener(new View.OnClickListener()
			{					
				@Override
				public void onClick(View v) 
				{
	        		myView.setIsDrawn(false);
	        		myView.getCanvas().drawColor(Color.WHITE);
	        		myView.invalidate();        		
				}
			});	        		
    		ImageView iv = (ImageView)findViewById(R.id.SignatureActivityImageView);
    		// outputFileUri was just set to null, so this clears the image view before hiding it.
    		iv.setImageURI(outputFileUri);
    		iv.setVisibility(ImageView.GONE);
    		myView.setVisibility(View.VISIBLE);
    		TextView textView = (TextView)findViewById(R.id.SignatureActivitySeparatorTextView);
    		textView.setVisibility(View.VISIBLE);   		
			is_in_signature_mode = true;
			return true;
		}	
	};
    
/*================================ Dialog's handling ========================================== */
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		AlertDialog alertDialog = null;
		switch(id)
		{
		case 1:

			AlertDialog.Builder builderError = new AlertDialog.Builder(this);
			builderError.setCancelable(false);
			builderError.setTitle(R.string.MainAlertDialogTitle);
			builderError.setMessage(generalResult.getErrorMessage());
			builderError.setNeutralButton(R.string.OKAlertBtn, OKbtnError_Click);
			alertDialog = builderError.create();
			return alertDialog;
			
		case 2:
			
			AlertDialog.Builder builderStandard = new AlertDialog.Builder(this);
			builderStandard.setCancelable(false);
			builderStandard.setTitle(R.string.MainAlertDialogTitle);
			builderStandard.setMessage(generalResult.getErrorMessage());
			builderStandard.setNeutralButton(R.string.OKAlertBtn, OKbtn_Click);
			alertDialog = builderStandard.create();
			return alertDialog;
		}
		return super.onCreateDialog(id);
	}
	
	private DialogInterface.OnClickListener OKbtn_Click = new DialogInterface.OnClickListener() 
	{
        public void onClick(DialogInterface dialog, int id) 
        {
        	// showDialog caches each dialog by id. removeDialog discards the cached one, so the
        	// next showInformativeMessage builds a new dialog with the new generalResult text.
        	dialog.dismiss();
        	removeDialog(2);
        }
	};
	
	private DialogInterface.OnClickListener OKbtnError_Click = new DialogInterface.OnClickListener() 
	{
        public void onClick(DialogInterface dialog, int id) 
        {
            dialog.dismiss();
            removeDialog(1);
            // The result is set before finish so the caller receives RESULT_CANCELED.
            setResult(RESULT_CANCELED);
    		finish();
        }
    };
    
	/**
	 * Guards against a dialog that was never created or is already gone. A failing dismiss, for
	 * example when its window is no longer attached, is only printed.
	 */
	private void dismissActivitysProgressDialog()
	{
		if(activitysProgressDialog != null && activitysProgressDialog.isShowing())
		{
			try
			{
				activitysProgressDialog.dismiss();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}			
		}				
	}
	
    /**
     * On RESULT_OK the photo is in the MediaStore entry and a fresh preview task decodes it. On
     * cancel or failure the empty entry inserted before launch is deleted and the URI is cleared,
     * so saveSignature reports that no image was taken.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	if (requestCode == INTENT_CAPTURE_IMAGE) 
    	{
    	    if (resultCode == RESULT_OK) 
    	    {
    	        try
    	        {
    	        	// Cancelling the earlier task triggers its onCancelled, which closes that
    	        	// task's progress dialog before the new task shows its own.
    	        	if(prepareImageViewAsyncTask != null) 
    	        		prepareImageViewAsyncTask.cancel(true);
    	        	prepareImageViewAsyncTask = new PrepareImageViewAsyncTask();
    	        	prepareImageViewAsyncTask.execute();

    	        }
    	        catch(OutOfMemoryError o)
    	        {
    	        	// These catch failures while starting the task; decode failures inside it are
    	        	// turned into an error result by doInBackground.
    	        	o.printStackTrace();
    	        	Toast.makeText(SignatureActivity.this, R.string.SignatureCameraError, Toast.LENGTH_LONG).show();
    	        }
    	        catch(Exception ex)
    	        {
    	        	ex.printStackTrace();
    	        	Toast.makeText(SignatureActivity.this, R.string.SignatureCameraError, Toast.LENGTH_LONG).show();
    	        }          	    	        
    	    }
    	    else
    	    {
    	    	if(outputFileUri != null)
    	    		getContentResolver().delete(outputFileUri, null, null);
    	    	outputFileUri = null;
				ImageView imageView = (ImageView)findViewById(R.id.SignatureActivityImageView);
				imageView.setImageBitmap(null);
    	    }
    	    
    	}

    }	
    
/*================================ Signature's saving in local database ======================================== */
    
	private class PrepareImageViewAsyncTask extends AsyncTask<Void, Void, IResult>
	{
		/**
		 * Decoded preview handed from doInBackground to onPostExecute, then released in either
		 * callback. The task reads outputFileUri and the measured view size from the activity.
		 */
		private Bitmap bitmap = null;
		
		@Override
		protected void onCancelled(IResult result) 
		{
			// Runs instead of onPostExecute when the task is cancelled, so the dialog from
			// onPreExecute is closed here.
			dismissActivitysProgressDialog();
			bitmap = null;
		}

		@Override
		protected void onPreExecute() 
		{			
			activitysProgressDialog = ProgressDialog.show(SignatureActivity.this, 
					  					   				  getString(R.string.CustomerListProgressDialogTitle), 
					  					   				  getString(R.string.SignatureSavingProgressDialog));
		}
		
		@Override
		protected IResult doInBackground(Void... params) 
		{
			HttpResponseResult result  = new HttpResponseResult();
			
			try
			{
				// The camera's content URI is resolved to a file path through the MediaStore DATA
				// column. managedQuery leaves the cursor's lifecycle to the activity.
				String[] buffer = {MediaStore.Images.Media.DATA};
				Cursor c = managedQuery(outputFileUri, buffer, null, null, null);
				int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// The URI identifies a single image, so the first row holds its path.
				c.moveToFirst();
				String path = c.getString(columnIndex);
				
				bitmap = decodeFileToImageViewSize(new File(path), imageViewWidth, imageViewHeight);
			}
			catch(OutOfMemoryError o)
			{
				o.printStackTrace();
				result.setErrorOccured(true);
				result.setErrorMessage(SignatureActivity.this.getString(R.string.SignatureCameraError));
				return result;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				result.setErrorOccured(true);
				result.setErrorMessage(SignatureActivity.this.getString(R.string.SignatureCameraError));
				return result;				
			}
			
			// Reached only when path lookup and decoding threw nothing.
			result.setErrorOccured(false);
			return result;
		}
		
		@Override
		protected void onPostExecute(IResult result) 
		{
			dismissActivitysProgressDialog();
			
			// On failure the error text goes to dialog 2; on success the bitmap is shown and the
			// reference is dropped.
			if(result.getErrorOccured())
			{
				bitmap = null;
				showInformativeMessage(result.getErrorMessage());
			}
			else
			{
				ImageView imageView = (ImageView)findViewById(R.id.SignatureActivityImageView);
				imageView.setImageBitmap(bitmap);
				bitmap = null;
			}					 
		}	
		
		/**
		 * Two-pass decode. It reads only the bounds, picks a power-of-two inSampleSize from the
		 * view width against the image's longer side, and doubles it while the estimated size is
		 * at least a sixteenth of available memory. Then it decodes and rotates 90° when view and
		 * image orientation differ. Example: a 3264×2448 photo for a 480×640 view gives
		 * log(480/3264)/log(0.5) ≈ 2.77, rounded to 3, so the scale is 8. The image decodes at
		 * 408×306 and is rotated to portrait.
		 */
		private Bitmap decodeFileToImageViewSize(File source, int imageViewWidth, int imageViewHeight)
		{
			Bitmap bitmap = null;
			try
			{
		        // Decode only the bounds of the bitmap
		        BitmapFactory.Options o = new BitmapFactory.Options();
		        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
		        // allocating pixels, so the stream has to be reopened for the real decode.
		        o.inJustDecodeBounds = true;			
				
				FileInputStream fis = new FileInputStream(source);
		        BitmapFactory.decodeStream(fis, null, o);
		        fis.close();
		        
		        // An orientation of 1 means landscape (width/height > 1) and 0 means portrait, so
		        // a square counts as portrait. The rotation below runs only when the view and
		        // image flags differ.
		        int correctOrientation = 0;
		        
		        if( ((float)imageViewWidth/(float)imageViewHeight) > 1 )
		        	correctOrientation = 1;
		        
		        int bitmapOrientation = 0;
		        
		        if( ((float)o.outWidth/(float)o.outHeight) > 1)
		        	bitmapOrientation = 1;
		        
		        /* Για τον υπολογισμό του inSampleSize */
		        int scale = 1;
		        if (o.outHeight > imageViewHeight || o.outWidth > imageViewWidth) 
		        	scale = (int)Math.pow(2, (int) Math.round(Math.log(imageViewWidth / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
		        
		        /* Διαθέσιμη μνήμη της συσκευής */
		        ActivityManager activityManager = (ActivityManager)SignatureActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
		        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		        activityManager.getMemoryInfo(memoryInfo);
		        // A sixteenth of availMem is the budget. The estimate is width×height×4 divided by
		        // scale: in the example 3264×2448×4/8 = 3,995,136 bytes, and scale doubles while
		        // that estimate is at least the budget.
		        long availableMemory = memoryInfo.availMem/16;
		        
		        /* Πόσα bytes θα πιάνει το καινούριο bitmap στην μνήμη; */
		        int newBitmapBytes = (o.outWidth * o.outHeight * 4) / scale;
		        /* Αν πάει να πιάσει το πραγματικό bitmap το 1/16 της μνήμης η AVD, να αυξάνεται το scale μέχρι να πάει να πιάσει
		         * μέγεθος στην μνήμη μικρότερο από το 1/16 της μνήμης */
		        while(newBitmapBytes >= availableMemory)
		        {
		        	scale *= 2;
		        	newBitmapBytes = (o.outWidth * o.outHeight * 4) / scale;
		        }
		        
		        BitmapFactory.Options o2 = new BitmapFactory.Options();
		        o2.inSampleSize = scale;
		        fis = new FileInputStream(source);
		        bitmap = BitmapFactory.decodeStream(fis, null, o2);  
		        fis.close();
		        
		        if(correctOrientation != bitmapOrientation)
		        {
		            Matrix matrix = new Matrix();
		            // Rotating about the centre and passing the matrix to createBitmap yields a
		            // new bitmap with width and height swapped.
		            matrix.postRotate(90.f, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		        }        
			}
			catch(OutOfMemoryError o)
			{
				// A failure before the decode returns null. If only the rotation throws, the
				// decoded but unrotated bitmap is returned.
				o.printStackTrace();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}				
	        return bitmap;
		} 	
	}
    
	/**
	 * Validates before saving. Signature mode needs a drawn canvas and photo mode needs a pending
	 * outputFileUri, and both need a name. When the checks pass it starts SaveSignatureAsyncTask;
	 * otherwise it shows the matching message in dialog 2.
	 */
	private void saveSignature()
	{
		if(is_in_signature_mode)
		{
			if(myView.getIsDrawn())
			{
				if(nameIsCompleted())
				{
					SaveSignatureAsyncTask saveSignatureAsyncTask = new SaveSignatureAsyncTask();
					saveSignatureAsyncTask.execute();										
				}
				else
				{
					showInformativeMessage(getString(R.string.SignatureEnterCustomerNameBeforSaving));
				}
			}
			else
			{
				showInformativeMessage(getString(R.string.SignatureNoSignatureDrawn));
			}
		}
		else
		{
			if(outputFileUri != null)
			{
				if(nameIsCompleted())
				{
					SaveSignatureAsyncTask saveSignatureAsyncTask = new SaveSignatureAsyncTask();
					saveSignatureAsyncTask.execute();										
				}
				else
				{
					showInformativeMessage(getString(R.string.SignatureEnterCustomerNameBeforSaving));
				}
			}
			else
				showInformativeMessage(getString(R.string.SignatureNoSignatureImageTaken));
		}
	}
	
	private boolean nameIsCompleted()
	{
		EditText nameEditText = (EditText)findViewById(R.id.SignatureActivityNameEditText);
		String name = nameEditText.getText().toString();
		// Only the empty string fails. Whitespace-only text passes here, although the save methods
		// add ImageComments only for text that is non-blank after trim.
		return !name.equalsIgnoreCase("");
	}
	
	private void denySignature()
	{
		// Starts the refusal with no validation or confirmation.
		DenySignatureAsyncTask denySignatureAsyncTask = new DenySignatureAsyncTask();
		denySignatureAsyncTask.execute();
	}
	
	private class SaveSignatureAsyncTask extends AsyncTask<Void, Void, IResult>
	{		
		/**
		 * Thumbnail JPEG bytes built in createJPEGImageAndSave. They count toward the size limit
		 * and are Base64-stored by both save methods.
		 */
		private byte[] thumbnail_signature_data = null;
		
		/**
		 * JPEG written to the upload directory. It is kept when only its path is stored, and
		 * deleted after Base64 embedding or when it is too large.
		 */
		private File signature = null;
		/**
		 * Read on the UI thread in onPreExecute, so doInBackground does not touch the EditText.
		 */
		private String name = null;
		
		@Override
		protected void onPreExecute() 
		{			
			activitysProgressDialog = ProgressDialog.show(SignatureActivity.this, 
					  					   				  getString(R.string.CustomerListProgressDialogTitle), 
					  					   				  getString(R.string.SignatureSavingProgressDialog));
			
			EditText nameEditText = (EditText)findViewById(R.id.SignatureActivityNameEditText);
			name = nameEditText.getText().toString();  					   				    					   				  
		}
		
		@Override
		protected IResult doInBackground(Void... params) 
		{					
			return createJPEGImageAndSave();
		}
		
		@Override
		protected void onPostExecute(IResult result) 
		{
			dismissActivitysProgressDialog();
			
			if(result.getErrorOccured())
			{
				showInformativeMessage(result.getErrorMessage());
			}
			else
			{
				// A saved signature records refusal 0 and one signature, then ends with RESULT_OK.
				final SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
				sharedPreferencesManager.setSignatureRefusal(0);
				sharedPreferencesManager.setNumberOfSignatures(1);
				Toast.makeText(SignatureActivity.this, R.string.SignatureSaved, Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
	    		finish();
			}      
		}	
		
		/**
		 * Writes a JPEG to the upload directory, either by copying the camera file byte for byte
		 * or by compressing the canvas bitmap. It then routes by total size. Limits are configured
		 * in KB: with a max media size of 500 and a DB max of 100, file plus thumbnail of 90 KB
		 * goes into the row as Base64, 300 KB is stored by path only, and 600 KB is rejected and
		 * its file deleted.
		 */
		private IResult createJPEGImageAndSave()
		{
			DbResult<Object> result = new DbResult<Object>();
			
			try 
			{  
				String fileName = "PocketBiz_" + System.currentTimeMillis() + ".jpg";
				signature = new File(Utils.getUploadDirectoryPath(), fileName);
				
				if(!is_in_signature_mode)
				{
					// Same DATA-column lookup as the preview task, to find the camera photo's file
					// path.
					String[] buffer = {MediaStore.Images.Media.DATA};
					Cursor c = managedQuery(outputFileUri, buffer, null, null, null);
					int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					c.moveToFirst();
					
					String path = c.getString(columnIndex);
					FileInputStream is = new FileInputStream(new File(path));
					FileOutputStream fos = new FileOutputStream(signature.getPath());
					int bytes;				
					byte[] buf = new byte[1024];
					try
					{
						// Copies in 1 KB chunks until read returns -1 at end of file.
						while( (bytes = is.read(buf)) != -1 ) 
						{
							fos.write(buf, 0, bytes);
						}
					}
					finally
					{
						// The nested finally closes the output stream even if closing the input
						// throws.
						try
						{
							is.close();
						}
						finally
						{
							fos.close();
						}
					}
					
					try
					{
						fos.flush();
						fos.close();
						is.close();
					}					
					catch(IOException io)
					{
						io.printStackTrace();
					}					
					catch(Exception ex)
					{
						ex.printStackTrace();
					}										
				}
				else
				{
					FileOutputStream fos = new FileOutputStream(signature.getPath());
					try
					{
						// Quality 100 JPEG of the canvas bitmap.
						myView.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
					}
					finally
					{
						fos.close();
					}
				
					try
					{		
						fos.close();
					}					
					catch(IOException io)
					{
						io.printStackTrace();
					}					
					catch(Exception ex)
					{
						ex.printStackTrace();
					}					
				}
				
				// Configured sizes are in KB and are converted to bytes for the comparison.
				long maxDbSizeInBytes = mConfiguration.getDBMaxMediaSize() * 1024;
				long maxSizeInBytes = mConfiguration.getMaxMediaSize() * 1024;
				
				// The thumbnail is made from the file just written. If getImageThumbnail returns
				// null, reading its length throws and the generic catch below turns that into an
				// error result.
				thumbnail_signature_data = getImageThumbnail(signature.getAbsolutePath());						
				long signatureSizeInBytes = signature.length() + thumbnail_signature_data.length;
				
				// The overall limit is checked first, so a file over both limits is rejected
				// rather than stored by path.
				if(signatureSizeInBytes > maxSizeInBytes)
				{
					result.setErrorOccured(true);
					result.setErrorMessage(SignatureActivity.this.getString(R.string.SignatureImageTooLarge, 
							signatureSizeInBytes/1024, 
							maxSizeInBytes/1024));
					signature.delete();
					return result;
				}
				else if(signatureSizeInBytes > maxDbSizeInBytes)
				{
					return saveSignatureInSd();	
				}
				else
				{
					// The file is deleted after the call returns, whatever its result; this
					// branch's row carries the image itself as Base64.
					result = (DbResult<Object>)saveSignatureInLocalDB();		
					signature.delete();
					return result;
				}				
				
			}
			catch(OutOfMemoryError o)
			{
				// getMessage may be null, in which case dialog 2 shows no text.
				o.printStackTrace();
				result.setErrorOccured(true);
				result.setErrorMessage(o.getMessage());
				return result;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				result.setErrorOccured(true);
				result.setErrorMessage(ex.getMessage());
				return result;
			}	
		}
		
		//============================= Αποθήκευση της εικόνας ως πεδίο στο SQLite ================================//
		/**
		 * Αποθηκεύει στην τοπική βάση την εικόνα που μόλις τραβήχθηκε ως πεδίο (DocImage σε Base64), μαζί με
		 * τη μικρογραφία της.
		 * 
		 * @return το αποτέλεσμα της αποθήκευσης. Αν προέκυψε λάθος, το errorMessage του result θα περιέχει μήνυμα λάθους */
		private IResult saveSignatureInLocalDB()
		{
			// Reads the whole JPEG into memory, builds the column/value pairs with the image
			// Base64-encoded in DocImage, then deletes and inserts inside one transaction on its
			// own writable connection.
			LocalDbManager localDbManager = new LocalDbManager(SignatureActivity.this, mSessionParams.getCurrentSlm().getSlmid());					
			localDbManager.openDBWritable();
			
      	    try
      	    {		      		
	      		String slmid = mSessionParams.getCurrentSlm().getSlmid();
	      		// cusid falls back to "" when the extra is absent. getInt yields 0 when slmtaskid
	      		// is missing.
	      		String cusid = Utils.returnDefaultValueToNullString(SignatureActivity.this.getIntent().getExtras().getString("cusid"), "");
	    		String visitid = mSessionParams.getVisitID();
	    		int slmtaskid = SignatureActivity.this.getIntent().getExtras().getInt("slmtaskid");
	      		
		      	FileInputStream fis = new FileInputStream(signature);
		      	// The buffer is sized to the file length and filled by a single read call.
		      	byte bytes[] = new byte[(int)signature.length()];	
		      	try
		      	{
		      		fis.read(bytes, 0, (int)signature.length());
		      	}
		      	finally
		      	{
		      		fis.close();
		      	}
		      	try
		      	{
		      		fis.close();
		      	}
		      	catch(IOException io)
		      	{
		      		io.printStackTrace();
		      	}
		      	catch(Exception ex)
		      	{
		      		ex.printStackTrace();
		      	}
	      			      		
	      		DateFormatter df = new DateFormatter();
		      
	      		// Twelve fixed pairs; a thirteenth, ImageComments, is added only when the name has
	      		// non-blank text. The array is reallocated before any index is filled, so nothing
	      		// is lost.
	      		String[][] values = new String[12][2];  	      		
	      		if(name != null && !name.trim().equalsIgnoreCase(""))
	      		{
	      			values = new String[13][2];
	      			values[12][0] = "ImageComments"; 
	      			values[12][1] = name;
	      		}
	      			      	      		 		
	      		values[0][0] = "slmid";
				values[0][1] = String.valueOf(slmid);  				

				values[1][0] = "createdon";
				values[1][1] = df.formatCurrentDateTimeToDefaultTimeZone();  		  

				values[2][0] = "cusid";
				values[2][1] = String.valueOf(cusid); 

				values[3][0] = "visitid";
				values[3][1] = String.valueOf(visitid); 

				values[4][0] = "DocImage";
				// Base64.DEFAULT inserts line breaks into the encoded text.
				values[4][1] = Base64.encodeToString(bytes, Base64.DEFAULT);
							
				values[5][0] = "ImageDescr"; 
				values[5][1] = signature.getName();
				
				values[6][0] = "DocType"; 
				values[6][1] = "1";

				values[7][0] = "isManual";
				values[7][1] = "0";

				values[8][0] = "SLMTaskID";
				values[8][1] = String.valueOf(slmtaskid);
				
				values[9][0] = "DocImageFilename";
				values[9][1] = signature.getName();
				
				values[10][0] = "DocImageFilePath";
				values[10][1] = signature.getAbsolutePath();

				values[11][0] = "DocImageThumbnail";
				values[11][1] = Base64.encodeToString(thumbnail_signature_data, Base64.DEFAULT);

				InsertCommand insertCommand = new InsertCommand("tblDocImages", values);
					
				// Διαγραφή της προηγούμενης εικόνας της ίδιας επίσκεψης και εργασίας
				String where = "visitid =" + visitid + " And SLMTaskID =" + String.valueOf(slmtaskid);
				DeleteCommand deleteCommand = new DeleteCommand("tblDocImages", where);
							
				// The delete and the insert share one transaction. On either failure
				// endTransaction is called without commitTransaction; commitTransaction runs only
				// after both succeed.
				localDbManager.beginTransaction(2);
				DbResult<Object> result = InteractingWithDatabaseManager.executeDeletesInLocalDb(SignatureActivity.this, 
																						   		 localDbManager, 
																						   		 new DeleteCommand[]{deleteCommand});
				if(result.getErrorOccured())
				{
					localDbManager.endTransaction();
					localDbManager.closeDB();
					return result;
				}
								
				DbResult<Object> result1 = InteractingWithDatabaseManager.executeInsertsInLocalDB(SignatureActivity.this, 
																									 localDbManager, 
																									 new InsertCommand[]{insertCommand});
				if(result1.getErrorOccured())
				{
					localDbManager.endTransaction();
					localDbManager.closeDB();
					return result1;
				}					
				localDbManager.commitTransaction();
	
				localDbManager.endTransaction();
				localDbManager.closeDB();
				return result1;					
      		}				
      		catch(OutOfMemoryError o)
      		{
      			// On a thrown error the connection is closed and the throwable's message becomes
      			// the result.
      			localDbManager.closeDB();
				DbResult<Object> result = new DbResult<Object>();
				result.setErrorOccured(true);
				result.setErrorMessage(o.getMessage());
				return result;
      		}
      		catch(Exception ex)
      		{
      			localDbManager.closeDB();
      			DbResult<Object> result = new DbResult<Object>();
				result.setErrorOccured(true);
				result.setErrorMessage(ex.getMessage());
				return result;
      		}
		}
	    
		/**
		 * Fixes the longer side at getThumbNailSize and scales the other proportionally. It
		 * decodes with a power-of-two sample from newWidth against the longer side, resizes
		 * exactly and compresses as JPEG quality 100. Landscape 2000×1000 with size 200 gives
		 * 200×100: 2^round(3.32) = 8, decoded 250×125, then scaled. Portrait 1000×2000 gives
		 * 100×200: 2^round(4.32) = 16, decoded roughly 63×125, then scaled.
		 */
		private byte[] getImageThumbnail(String imagePath)
		{
			try
			{ 		
				File initialFile = new File(imagePath);
				
		 	    BitmapFactory.Options bfo = new BitmapFactory.Options();
		 	    bfo.inJustDecodeBounds = true;	    
		 	    BitmapFactory.decodeFile(initialFile.getAbsolutePath(), bfo);
		 	    
		 	    int imageHeight = bfo.outHeight;
		 	    int imageWidth = bfo.outWidth;
		 	    
				// Landscape and square images take this branch: width is the fixed side.
				if(imageWidth >= imageHeight)
			    {
			    	int newWidth = mConfiguration.getThumbNailSize();
			    	int newHeight = (int)(newWidth * ((float)imageHeight / (float)imageWidth));
			    	int scale = 1;
			        if (bfo.outHeight > newHeight || bfo.outWidth > newWidth) 
			        	scale = (int)Math.pow(2, (int) Math.round(Math.log(newWidth / (double) Math.max(bfo.outHeight, bfo.outWidth)) / Math.log(0.5)));
			        BitmapFactory.Options bfo2 = new BitmapFactory.Options();
			        bfo2.inSampleSize = scale;
			        bfo2.inJustDecodeBounds = false;
			        Bitmap finalBitmap = BitmapFactory.decodeFile(imagePath, bfo2);
			        finalBitmap = Bitmap.createScaledBitmap(finalBitmap, newWidth, newHeight, true);
			        
			        ByteArrayOutputStream os = new ByteArrayOutputStream(); 
					finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					
					return os.toByteArray();	  	
			    }
			    else
			    {
			    	int newHeight = mConfiguration.getThumbNailSize();
			    	int newWidth = (int)(newHeight * ((float)imageWidth / (float)imageHeight));
			    	int scale = 1;
			        if (bfo.outHeight > newHeight || bfo.outWidth > newWidth) 
			        	scale = (int)Math.pow(2, (int) Math.round(Math.log(newWidth / (double) Math.max(bfo.outHeight, bfo.outWidth)) / Math.log(0.5)));
			        BitmapFactory.Options bfo2 = new BitmapFactory.Options();
			        bfo2.inSampleSize = scale;
			        bfo2.inJustDecodeBounds = false;
			        Bitmap finalBitmap = BitmapFactory.decodeFile(imagePath, bfo2);
			        finalBitmap = Bitmap.createScaledBitmap(finalBitmap, newWidth, newHeight, true);
			        
			        ByteArrayOutputStream os = new ByteArrayOutputStream(); 
					finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);	
			        
			        return os.toByteArray();
			    }
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				// Both catches return null, which the caller reads as a missing thumbnail.
				return null;
			}
			catch(OutOfMemoryError o)
			{
				o.printStackTrace();
				return null;
			}
		}
		
		/**
		 * Η εικόνα μένει στην κάρτα sd και στην τοπική βάση καταχωρούνται μόνο η διαδρομή και η μικρογραφία της
		 * (το DocImage μένει κενό).
		 * 
		 * @return το αποτέλεσμα της αποθήκευσης. Αν προέκυψε λάθος, το errorMessage του result θα περιέχει μήνυμα λάθους */
		private IResult saveSignatureInSd()
		{
			// Same row as saveSignatureInLocalDB, except DocImage is null. The image stays as a
			// file, referenced by DocImageFilePath, and only the thumbnail is embedded.
			LocalDbManager localDbManager = new LocalDbManager(SignatureActivity.this, mSessionParams.getCurrentSlm().getSlmid());				
			localDbManager.openDBWritable();
			
      	    try
      	    {		      		
	      		String slmid = mSessionParams.getCurrentSlm().getSlmid();
	      		String cusid = Utils.returnDefaultValueToNullString(SignatureActivity.this.getIntent().getExtras().getString("cusid"), "");
	    		String visitid = mSessionParams.getVisitID();
	    		int slmtaskid = SignatureActivity.this.getIntent().getExtras().getInt("slmtaskid");
	      		
	      		DateFormatter df = new DateFormatter();
		      
	      		String[][] values = new String[12][2];  	      		
	      		if(name != null && !name.trim().equalsIgnoreCase(""))
	      		{
	      			values = new String[13][2];
	      			values[12][0] = "ImageComments"; 
	      			values[12][1] = name;
	      		}
	      			      	      		 		
	      		values[0][0] = "slmid";
				values[0][1] = String.valueOf(slmid);  				

				values[1][0] = "createdon";
				values[1][1] = df.formatCurrentDateTimeToDefaultTimeZone();  		  

				values[2][0] = "cusid";
				values[2][1] = String.valueOf(cusid); 

				values[3][0] = "visitid";
				values[3][1] = String.valueOf(visitid); 

				values[4][0] = "DocImage";
				// The full image is not embedded; the file at DocImageFilePath holds it.
				values[4][1] = null;
							
				values[5][0] = "ImageDescr"; 
				values[5][1] = signature.getName();
				
				values[6][0] = "DocType"; 
				values[6][1] = "1";

				values[7][0] = "isManual";
				values[7][1] = "0";

				values[8][0] = "SLMTaskID";
				values[8][1] = String.valueOf(slmtaskid);
				
				values[9][0] = "DocImageFilename";
				values[9][1] = signature.getName();
				
				values[10][0] = "DocImageFilePath";
				values[10][1] = signature.getAbsolutePath();

				values[11][0] = "DocImageThumbnail";
				// The thumbnail is still stored inline, so the row has a small preview without
				// reading the file.
				values[11][1] = Base64.encodeToString(thumbnail_signature_data, Base64.DEFAULT);

				InsertCommand insertCommand = new InsertCommand("tblDocImages", values);
					
				// Διαγραφή της προηγούμενης εικόνας της ίδιας επίσκεψης και εργασίας
				String where = "visitid =" + visitid + " And SLMTaskID =" + String.valueOf(slmtaskid);
				DeleteCommand deleteCommand = new DeleteCommand("tblDocImages", where);
							
				localDbManager.beginTransaction(2);
				DbResult<Object> result = InteractingWithDatabaseManager.executeDeletesInLocalDb(SignatureActivity.this, 
																						   		 localDbManager, 
																						   		 new DeleteCommand[]{deleteCommand});
				if(result.getErrorOccured())
				{
					localDbManager.endTransaction();
					localDbManager.closeDB();
					return result;
				}
								
				DbResult<Object> result1 = InteractingWithDatabaseManager.executeInsertsInLocalDB(SignatureActivity.this, 
																									 localDbManager, 
																									 new InsertCommand[]{insertCommand});
				if(result1.getErrorOccured())
				{
					localDbManager.endTransaction();
					localDbManager.closeDB();
					return result1;
				}					
				localDbManager.commitTransaction();
	
				localDbManager.endTransaction();
				localDbManager.closeDB();
				return result1;					
      		}				
      		catch(OutOfMemoryError o)
      		{
      			localDbManager.closeDB();
				DbResult<Object> result = new DbResult<Object>();
				result.setErrorOccured(true);
				result.setErrorMessage(o.getMessage());
				return result;
      		}
      		catch(Exception ex)
      		{
      			localDbManager.closeDB();
      			DbResult<Object> result = new DbResult<Object>();
				result.setErrorOccured(true);
				result.setErrorMessage(ex.getMessage());
				return result;
      		}			
		}
		
	}	 
		
	/*======================================= Deny signature =================================*/
	
    private class DenySignatureAsyncTask extends AsyncTask<Void, Void, IResult>
    {
    	
		/**
		 * Refusal flow: deletes any stored image row for this visit and task, then records the
		 * refusal in shared preferences and ends with RESULT_OK. It uses the same shared progress
		 * dialog as the other tasks.
		 */
		@Override
		protected void onPreExecute() 
		{			
			activitysProgressDialog = ProgressDialog.show(SignatureActivity.this, 
					  					   				  getString(R.string.CustomerListProgressDialogTitle), 
					  					   				  getString(R.string.SignatureSavingProgressDialog));
		}
		
		@Override
		protected IResult doInBackground(Void... params) 
		{
			return deleteSignature();			
		}
		
		@Override
		protected void onPostExecute(IResult result) 
		{
			dismissActivitysProgressDialog();
			
			if(result.getErrorOccured())
			{
				showInformativeMessage(result.getErrorMessage());
			}
			else
			{
				final SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
				// Refusal is stored as 1, and the signature count is still set to 1, as in the
				// save path.
				sharedPreferencesManager.setSignatureRefusal(1);
				sharedPreferencesManager.setNumberOfSignatures(1);
				Toast.makeText(SignatureActivity.this, R.string.SignatureSaved, Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
	    		finish();				
			}
		}
    	
		/**
		 * Runs a single delete with the same visit/task condition as the save methods, without an
		 * explicit transaction, and closes the connection before returning the delete result.
		 */
		private IResult deleteSignature()
		{
			LocalDbManager localDbManager = new LocalDbManager(SignatureActivity.this, mSessionParams.getCurrentSlm().getSlmid());
			localDbManager.openDBWritable();
			
    		String visitid = mSessionParams.getVisitID();
    		int slmtaskid = SignatureActivity.this.getIntent().getExtras().getInt("slmtaskid");
    		
			// Διαγραφή της εικόνας της ίδιας επίσκεψης και εργασίας
			String where = "visitid =" + visitid + " And SLMTaskID =" + String.valueOf(slmtaskid);
			DeleteCommand deleteCommand = new DeleteCommand("tblDocImages", where);					
						
			DbResult<Object> result = InteractingWithDatabaseManager.executeDeletesInLocalDb(SignatureActivity.this, 
					   		 																    localDbManager, 
					   		 																    new DeleteCommand[]{deleteCommand});	
			localDbManager.closeDB();
			return result;
		}
    }
	
/*=========================================================================================*/
	
}

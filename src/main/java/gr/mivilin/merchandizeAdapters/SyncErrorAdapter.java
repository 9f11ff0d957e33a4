/*
 * Binds a list of sync failure records to the rows of an error dialog. Each row shows the failure
 * reason, a collapsible block of file, table and key details, an upload button and a preview
 * thumbnail. The adapter holds the caller's list itself, so clearData removals change that list
 * too. The expand state lives on each record: a click flips it and notifyDataSetChanged rebuilds
 * the rows. Upload clicks call back into SyncErrorDialogActivity with the row position, so the
 * Activity passed in must be of that type. Previews for image and video records open in an
 * external viewer through a FileProvider URI.
 */
package gr.mivilin.merchandizeAdapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import gr.mivilin.extras.Utils;
import gr.mivilin.lazyimages.ImageLoader;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.SyncErrorDialogActivity;
import gr.mivilin.merchandizeClasses.SyncErrorObject;

import java.io.File;
import java.util.ArrayList;

public class SyncErrorAdapter extends BaseAdapter {
	
	/**
	 * Used to inflate rows, start viewer intents and show toasts, and cast to
	 * SyncErrorDialogActivity when an upload button is tapped.
	 */
	private Activity adaptersContext;
	/**
	 * The same list object the constructor received, not a copy, so the caller and the adapter see
	 * the same removals.
	 */
	private ArrayList<SyncErrorObject> data;
	/**
	 * Built once from the application context and shared by all rows to load previews from file
	 * paths.
	 */
	private ImageLoader imageLoader;
	
		 
	public SyncErrorAdapter(Activity adapterCtx, ArrayList<SyncErrorObject> list) {
		super();
		adaptersContext = adapterCtx;
		data = list;
		imageLoader = new ImageLoader(adapterCtx.getApplicationContext());
	}
	
	
	/**
	 * removeAll drops every element equal to any element of the given list, including duplicates,
	 * and then the list is redrawn.
	 */
	public void clearData(ArrayList<SyncErrorObject> list) {
		data.removeAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * remove drops only the first element equal to the given object; if none matches, the list is
	 * unchanged but it is still redrawn.
	 */
	public void clearData(SyncErrorObject object) {
		data.remove(object);
		notifyDataSetChanged();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		ViewHolder holder;
        // A recycled row already carries its ViewHolder as a tag, so the findViewById lookups run
        // only when a row is first inflated.
        if (convertView == null) {
              LayoutInflater vi = (LayoutInflater)adaptersContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              view = vi.inflate(R.layout.sync_error_dialog_item, null);
              holder = new ViewHolder();
              holder.row_text = (TextView)view.findViewById(R.id.SyncErrorListItemRowText);
              holder.text  = (TextView)view.findViewById(R.id.SyncErrorListItemText);
              holder.preview = (ImageView)view.findViewById(R.id.SyncErrorListItemPreview);
              holder.upload = (Button)view.findViewById(R.id.SyncErrorListItemShareBtn);
              holder.error_details = (Button)view.findViewById(R.id.SyncErrorListItemErrorDetailsButton);
              view.setTag(holder);
        }
        else
              holder = (ViewHolder)view.getTag();
		
		holder.text.setText((data.get(position).getFailureReason()));
		
		// setText replaces whatever a recycled row showed before, and each later line is appended;
		// each label is bold white HTML followed by the record's value and a line break.
		holder.row_text.setText(Html.fromHtml(("<b><font color=\"#FFFFFF\">Filename: </font></b>")+(data.get(position).getFileName()) + "<br />"));
		// A null path shows a fixed placeholder instead of the text "null".
		if (data.get(position).getFilePath() != null) {
			holder.row_text.append(Html.fromHtml(("<b><font color=\"#FFFFFF\">Filepath: </font></b>")+(data.get(position).getFilePath()) + "<br />"));
		}
		else {
			holder.row_text.append(Html.fromHtml("<b><font color=\"#FFFFFF\">Filepath: </font></b>?Unkonwn?<br />"));
		}
		holder.row_text.append(Html.fromHtml(("<b><font color=\"#FFFFFF\">Table: </font></b>")+(data.get(position).getTableName()) + "<br />"));
		holder.row_text.append(Html.fromHtml(("<b><font color=\"#FFFFFF\">Primary Key: </font></b>")+(data.get(position).getPKField()) + "<br />"));
		holder.row_text.append(Html.fromHtml(("<b><font color=\"#FFFFFF\">Primary Key Value: </font></b>")+(data.get(position).getId()) + "<br />"));
		// The Error Details line is added only when a message exists, so rows differ in height.
		if (data.get(position).getErrorMessage() != null)
			holder.row_text.append(Html.fromHtml(("<b><font color=\"#FFFFFF\">Error Details: </font></b>")+(data.get(position).getErrorMessage()) + "<br />"));
		
		// The hidden button still gets a no-op listener so a recycled row does not keep the
		// previous row's upload action; INVISIBLE keeps its space in the layout.
		if (data.get(position).getHideUploadButton()) {
			holder.upload.setVisibility(View.INVISIBLE);
			holder.upload.setOnClickListener(
				new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				      ;
				    }
			  }
		    );
		}
		else {
			holder.upload.setVisibility(View.VISIBLE);
			// The final position is captured in the listener, so the activity receives the index
			// this row had when it was bound.
			holder.upload.setOnClickListener(
				new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				      ((SyncErrorDialogActivity) adaptersContext).uploadItemAsyncTask(position);
				    }
			  }
		    );
		}
		
		// addRule with BELOW replaces any earlier anchor for that rule, which matters because a
		// recycled row may arrive in either state. When expanded, the separator sits under the
		// details text; when collapsed, it sits under the button bar and the details are GONE.
		if (data.get(position).getIsErrorDetailsOpen()) {
			View separator = (View)view.findViewById(R.id.SyncErrorListItemSeparator);
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) separator.getLayoutParams();
			param.addRule(RelativeLayout.BELOW, R.id.SyncErrorListItemRowText);
			separator.setLayoutParams(param);
			holder.row_text.setVisibility(View.VISIBLE);
			holder.error_details.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.collapse, 0);
		}
		else {
			View separator = (View)view.findViewById(R.id.SyncErrorListItemSeparator);
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) separator.getLayoutParams();
			param.addRule(RelativeLayout.BELOW, R.id.SyncErrorListItemBtnLinearLayout);
			separator.setLayoutParams(param);
			holder.row_text.setVisibility(View.GONE);
			holder.error_details.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.expand, 0);
		}
		// The click flips the flag on the record rather than on the view, so the state survives
		// recycling; notifyDataSetChanged then reruns getView, which applies the branch above.
		holder.error_details.setOnClickListener(
				new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	if (data.get(position).getIsErrorDetailsOpen()) {
				    		data.get(position).setIsErrorDetailsOpen(false);
				    	}
				    	else {
				    		data.get(position).setIsErrorDetailsOpen(true);
				    	}
				    	notifyDataSetChanged();
				    }
			  }
		    );
		
		// Type 2: video file
		if (data.get(position).getType() == 2) {
			holder.preview.setImageResource(R.drawable.no_video);
			
			holder.preview.setOnClickListener(
					new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
					      try {
					    	// Start Video Player					
							    Intent videoIntent = new Intent();
							    videoIntent.setAction(android.content.Intent.ACTION_VIEW);
							    // The authority is the package name plus ".provider" and must
							    // match a provider declared for the app. A null path makes new
							    // File throw a NullPointerException, which the generic catch below
							    // turns into a toast.
							    Uri videoURI = FileProvider.getUriForFile(adaptersContext, adaptersContext.getApplicationContext().getPackageName() + ".provider", new File(data.get(position).getFilePath()));
							    Utils.grantUriPermissions(adaptersContext, videoIntent, videoURI);
								videoIntent.setDataAndType(videoURI, "video/*");
			                	adaptersContext.startActivity(videoIntent);
					        } 
					        catch (ActivityNotFoundException e) {
			                	e.printStackTrace();
			                	Toast.makeText(adaptersContext, R.string.SyncErrorDialogActivityCouldNotOpenVideoViewerAppError, Toast.LENGTH_LONG).show();
			                } 
					        catch (Exception e) {
			                	e.printStackTrace();
			                	Toast.makeText(adaptersContext, R.string.SyncErrorDialogActivityCouldNotOpenImageViewerAppError, Toast.LENGTH_LONG).show();
			                } 
					    }
				  }
			    );
			// The loader may later replace the placeholder with a frame taken from the file path.
			imageLoader.DisplayImage(data.get(position).getFilePath(), holder.preview);
		}
		// Type 1: image file
		else if (data.get(position).getType() == 1) {
			holder.preview.setImageResource(R.drawable.no_image);
			
			holder.preview.setOnClickListener(
					new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
					    	try {
						        Intent imageIntent = new Intent();
						        imageIntent.setAction(android.content.Intent.ACTION_VIEW);
						        Uri imageURI = FileProvider.getUriForFile(adaptersContext, adaptersContext.getApplicationContext().getPackageName() + ".provider", new File(data.get(position).getFilePath()));
						        Utils.grantUriPermissions(adaptersContext, imageIntent, imageURI);
							    imageIntent.setDataAndType(imageURI, "image/*");
		                	    adaptersContext.startActivity(imageIntent);
				            } 
				            catch (ActivityNotFoundException e) {
		                	    e.printStackTrace();
		                	    Toast.makeText(adaptersContext, R.string.SyncErrorDialogActivityCouldNotOpenImageViewerAppError, Toast.LENGTH_LONG).show();
		                	} 
					        catch (Exception e) {
		                	    e.printStackTrace();
		                	    Toast.makeText(adaptersContext, R.string.SyncErrorDialogActivityCouldNotOpenImageViewerAppError, Toast.LENGTH_LONG).show();
		                	} 
					    }
				    }
			    );
			
			if (data.get(position).getType() == 2 || data.get(position).getType() == 1) {
				imageLoader.DisplayImage(data.get(position).getFilePath(), holder.preview);
			}
		}
		else {
			// Any other type gets only a generic icon, and no thumbnail load is started.
			holder.preview.setImageResource(R.drawable.no_file);
		}
		
        // Rows alternate by index parity: for example, position 3 gives 3 % 2 = 1, so the row gets
        // the grey 64,64,64 background, while even rows are black.
        if (position%2  == 0) {
        	view.setBackgroundColor(Color.rgb(0, 0, 0));
        }
        else {
        	view.setBackgroundColor(Color.rgb(64, 64, 64));
        }
		return view;
	}
	
	/**
	 * Caches one row's child views so binding skips repeated lookups.
	 */
	static class ViewHolder {
        protected TextView row_text;
        protected TextView text;
        private Button error_details;
        protected Button upload;
        protected ImageView preview;
  }

}

/*
 * Lists a customer's media files with description, modification date and a thumbnail chosen by
 * file type. Image and video types get a thumbnail through the lazy ImageLoader from the file's
 * absolute path; powerpoint and pdf get fixed icons, and anything else gets a placeholder. The
 * inflater is supplied by the caller, and getItem returns null, so rows come straight from the
 * file list.
 */
package gr.mivilin.merchandizeAdapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gr.mivilin.lazyimages.ImageLoader;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.CustomerMediaFile;

import java.util.ArrayList;

public class CustomerDetailsFilesFragmentListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ArrayList<CustomerMediaFile> customerMediaFiles;
	private Activity context;

	/**
	 * Built from the application context and used only for the image and video thumbnails.
	 */
	public ImageLoader imageLoader;

	public CustomerDetailsFilesFragmentListAdapter(Activity a, LayoutInflater inflater, ArrayList<CustomerMediaFile> mediaFiles) 
	{
		customerMediaFiles = mediaFiles;
		this.inflater = inflater;
		this.context = a;

		imageLoader=new ImageLoader(a.getApplicationContext());
	}

	public int getCount() {
		return customerMediaFiles.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	class ViewHolder
	{
		protected TextView title;
		protected TextView subtitle;
		protected ImageView thumbnail;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if(convertView == null)
		{
			convertView = inflater.inflate( R.layout.customer_details_files_fragment_list_item,null );
			viewHolder = new ViewHolder();

			viewHolder.title = (TextView)convertView.findViewById(R.id.CustomerDetailsFilesFragmentListViewItemTopText);
			viewHolder.subtitle = (TextView)convertView.findViewById(R.id.CustomerDetailsFilesFragmentListViewItemSubText);
			viewHolder.thumbnail = (ImageView)convertView.findViewById(R.id.CustomerDetailsFilesFragmentListViewItemThumbnail);

			convertView.setTag(viewHolder);
		}else{

			viewHolder = (ViewHolder)convertView.getTag();
		}

		// Null description or date become "" so a recycled row does not keep the previous row's
		// text.
		if(customerMediaFiles.get(position).getDescription() != null){
			viewHolder.title.setText(customerMediaFiles.get(position).getDescription());
		}else{
			viewHolder.title.setText("");
		}

		if(customerMediaFiles.get(position).getDateModified() != null){
			viewHolder.subtitle.setText(customerMediaFiles.get(position).getDateModified());
		}else{
			viewHolder.subtitle.setText("");
		}

		// The type checks below overwrite this placeholder, so the final thumbnail follows the
		// file type; a pdf that is not downloaded still shows the pdf icon.
		if(!customerMediaFiles.get(position).isDownloaded()){
			viewHolder.thumbnail.setImageResource(R.drawable.no_thumb_available);
		}

		if(customerMediaFiles.get(position).getFileType() != null){
			// Comparisons ignore case, so "JPG" counts as jpg; jpg, png, avi, 3gp and mp4 all go
			// to imageLoader with getMediaFile()'s absolute path.
			if(customerMediaFiles.get(position).getFileType().equalsIgnoreCase("powerpoint")){
				// powerpoint
				viewHolder.thumbnail.setImageResource(R.drawable.ppt_icon_win);
			}
			else if(customerMediaFiles.get(position).getFileType().equalsIgnoreCase("jpg") || 
					customerMediaFiles.get(position).getFileType().equalsIgnoreCase("avi") ||
					customerMediaFiles.get(position).getFileType().equalsIgnoreCase("3gp") ||
					customerMediaFiles.get(position).getFileType().equalsIgnoreCase("mp4") ||
					customerMediaFiles.get(position).getFileType().equalsIgnoreCase("png") ){
				// image
				imageLoader.DisplayImage(customerMediaFiles.get(position).getMediaFile().getAbsolutePath(), viewHolder.thumbnail);
			}
			else if(customerMediaFiles.get(position).getFileType().equalsIgnoreCase("pdf")){
				// pdf
				viewHolder.thumbnail.setImageResource(R.drawable.pdf_icon);
			}
			else{
				//no preview for that handled file type
				viewHolder.thumbnail.setImageResource(R.drawable.no_thumb_available);
			}
		}else{
			// A missing file type falls back to the placeholder thumbnail.
			viewHolder.thumbnail.setImageResource(R.drawable.no_thumb_available);
		}

		return convertView;
	}

}

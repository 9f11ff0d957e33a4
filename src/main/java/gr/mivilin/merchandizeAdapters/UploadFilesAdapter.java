/*
 * Lists File objects kept in ArrayAdapter's own storage, showing each file's name, its path and a
 * remove icon. Tapping the icon removes that file from the adapter and refreshes the list.
 */
package gr.mivilin.merchandizeAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gr.mivilin.merchandize.R;

import java.io.File;

public class UploadFilesAdapter extends ArrayAdapter<File> {


	private static class ViewHolder {
		public ImageView removeImage;
		public TextView header;
		public TextView details;
	}
	
	public UploadFilesAdapter(Context context) {
		// No initial list is passed, so the adapter starts empty and files come in through
		// ArrayAdapter's add methods.
		super(context, R.layout.listitem_upload_file_fragment, R.id.txtHeaderUploadFileTextView);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			view = inflater.inflate(R.layout.listitem_upload_file_fragment, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.header = (TextView) view.findViewById(R.id.txtHeaderUploadFileTextView);
			viewHolder.details = (TextView) view.findViewById(R.id.txtDetailsUploadFileTextView);
			viewHolder.removeImage = (ImageView) view.findViewById(R.id.imgUploadFileFragmentRemoveFile);
			view.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// The name goes in the header and the full path in the details line.
		File file = getItem(position);
		viewHolder.header.setText(file.getName());
		viewHolder.details.setText(file.getPath());
		viewHolder.removeImage.setOnClickListener(
			new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	// Removes the first stored file equal to the one at the position this row
				    	// had when it was bound.
				    	remove(getItem(position));
				    	notifyDataSetChanged();
				    }
			  }
		    );
		
		return view;
	}
	
}

/*
 * Turns a list of messages into rows of custom_row_view: the title, the text rendered from HTML,
 * an unread marker whose visibility comes from the message, and an icon chosen by scope. Rows are
 * recycled through a ViewHolder stored as the view's tag, so the findViewById lookups run only
 * when a row is first inflated. The list is held by reference, and the activity builds a new
 * adapter after changing it.
 */
package gr.mivilin.service;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gr.mivilin.merchandize.R;

import java.util.ArrayList;

public class MessagesAdapter extends BaseAdapter {
	
		private Context context;
	
		private ArrayList<Message> msgsFromAdapter;
		
		private LayoutInflater messagesInflater;
		
		public MessagesAdapter (Context context, ArrayList<Message> msgs){
		
			this.context = context;
		
			msgsFromAdapter = msgs;
		
			messagesInflater = LayoutInflater.from(context);
		}
		
		public Context getAdapterContext(){
			return context;
		}
		
		@Override
		public int getCount() {
			
			// A null list is reported as zero rows through the caught exception, so an adapter
			// built before data arrives shows nothing.
			try {
				return msgsFromAdapter.size();
			}
			catch (NullPointerException e)
			{				  
				  return 0;
			}
		}

		@Override
		public Message getItem(int position) {
			// Returns the message at the specified position
			return msgsFromAdapter.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever the list is reordered.
			return position;
		}
		
		/**
		 * ViewHolder  objects make the custom view smooth. 
		 * They optimize the  rendering and scrolling of our custom view
		 */
		
		static class ViewHolder {
			
			private ImageView messageIcon;
			private ImageView statusIcon;
			private TextView  title;
			private TextView  text;
			private int iconVisibility;
			}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			View rowView = convertView;
			
			if (convertView == null) {
		            holder = new ViewHolder();
		            rowView = messagesInflater.inflate(R.layout.custom_row_view, null);
		            
		            holder.title 	  = (TextView) rowView.findViewById(R.id.Title);
		            holder.text   =  (TextView) rowView.findViewById(R.id.Text);
		            holder.statusIcon = (ImageView) rowView.findViewById(R.id.unread);
		            holder.messageIcon = (ImageView) rowView.findViewById(R.id.message_icon);
		            
		            rowView.setTag(holder);
		        
			} 
			else {
		            // A recycled row keeps its old contents until they are overwritten below. If
		            // the scope is neither "private" nor "public", the row keeps whatever icon it
		            // had before.
		            holder = (ViewHolder) convertView.getTag();
		        }
			
		        holder.title.setText(getItem(position).getMsgTitle());
				holder.text.setText(Html.fromHtml(getItem(position).getMsgText()));
		                
		        holder.iconVisibility = getItem(position).getIconVisibility();
		        // This is the R.id.unread view that the activity hides directly when a message
		        // dialog closes.
		        holder.statusIcon.setVisibility(holder.iconVisibility);
		        
		        if (getItem(position).getmsgScope().equalsIgnoreCase("private")){
		        	holder.messageIcon.setImageResource(R.drawable.private_message);
		        	
		        }
		        
		        if (getItem(position).getmsgScope().equalsIgnoreCase("public")){
		        	holder.messageIcon.setImageResource(R.drawable.public_message);
		        }
		        		      			        
		     return rowView;
		}
		
}

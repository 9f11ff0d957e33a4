/*
 * Adapts a list of Feed objects to list rows and fills each one with the sender name, text, id,
 * link and a relative creation time. The list passed to the three-argument constructor is what
 * getCount, getItem and getView read, so changes made to that list show up on the next redraw.
 */
package gr.mivilin.yammer.ui.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gr.mivilin.merchandize.R;
import gr.mivilin.yammer.model.Feed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListFeedAdapter extends ArrayAdapter<Feed> {
	
	private List<Feed> mFeeds;
	private Context mContext;
	
	public ListFeedAdapter(Context context, int resource) {
		super(context, resource);
	}

	public ListFeedAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	public ListFeedAdapter(Context context, int resource, List<Feed> feeds) {
		super(context, resource, feeds);
		mContext = context;
		mFeeds = feeds;
	}

	@Override
	public int getCount() {
		return mFeeds.size();
	}

	@Override
	public Feed getItem(int position) {
		return mFeeds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused: every call inflates a fresh row and builds a new holder.
		ViewHolder holder = new ViewHolder();
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView;
		// replies use a separate row layout
		if(!mFeeds.get(position).isReplyFeed())
			rowView = inflater.inflate(R.layout.yammer_view_feed, parent, false);
		else
			rowView = inflater.inflate(R.layout.yammer_view_feed_reply, parent, false);

		holder.display_user_id = (TextView) rowView.findViewById(R.id.feed_user_id);
		holder.display_url = (TextView) rowView.findViewById(R.id.feed_url);
		holder.display_id = (TextView) rowView.findViewById(R.id.feed_id);
		holder.display_text = (TextView) rowView.findViewById(R.id.feed_text);
		holder.display_created_at = (TextView) rowView.findViewById(R.id.feed_created_at);
		rowView.setTag(holder);

		DateFormat df = new DateFormat();
		Date date = null;
		holder.display_user_id.setText(mFeeds.get(position).getUser().getFull_name());

		holder.display_text.setText(mFeeds.get(position).getText());
		holder.display_id.setText(mFeeds.get(position).getId());
		holder.display_url.setText(mFeeds.get(position).getWeb_url());
		
		try {
			// Parses created-at as local time with no zone. A value like 2014-03-05T10:15:00+00:00
			// still parses, because parse stops after the seconds; a malformed value is caught
			// here and leaves date null.
			date = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")).parse(mFeeds.get(position).getCreated_at());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// On a failed parse, the time view keeps whatever text the layout gave it. Otherwise the
		// time is shown relative to now at minute resolution, for example "5 minutes ago", and
		// switches to an absolute date once it is more than a week old.
		if (date != null)
			holder.display_created_at.setText((String) DateUtils.getRelativeDateTimeString(mContext, date.getTime(), 60*1000, DateUtils.WEEK_IN_MILLIS, 0));

		return rowView;
	}

}

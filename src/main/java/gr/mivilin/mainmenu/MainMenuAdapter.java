package gr.mivilin.mainmenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gr.mivilin.merchandize.R;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer: one per MainMenuListItem, showing its icon and title. It keeps
 * the list it is given, not a copy, so the drawer follows the changes MainMenuAbstractActivity
 * makes to that list after notifyDataSetChanged.
 */
public class MainMenuAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<MainMenuListItem> items;

    public MainMenuAdapter(Activity context, ArrayList<MainMenuListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MainMenuListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.main_menu_drawer_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.MainMenuDrawerListItemImageView);
            holder.title = (TextView) view.findViewById(R.id.MainMenuDrawerListItemTextView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        MainMenuListItem item = items.get(position);
        holder.icon.setImageDrawable(item.getDrawable());
        holder.title.setText(context.getString(item.getTitleResourceId()));

        return view;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}

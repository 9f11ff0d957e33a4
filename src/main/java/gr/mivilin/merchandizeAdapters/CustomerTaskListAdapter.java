/*
 * Binds a list of customer visit actions to list rows. Each row shows the task text, a circular
 * badge coloured by the item's badge number, an icon picked from the item's action name, and a
 * faded look once the action is done. Badge colours are read once, at construction, from a
 * string-array resource into a sparse array keyed from 1, which getView consults for every row.
 * The adapter keeps its own reference to the item list; getCount, getItem and getView all read it,
 * and setActionItems swaps it for another list.
 */
package gr.mivilin.merchandizeAdapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;

import gr.mivilin.merchandize.R;

import java.util.ArrayList;

public class CustomerTaskListAdapter extends ArrayAdapter<CustomerActionListItems> {

	/**
	 * Every read in this adapter goes through this list. It starts as the same list object passed
	 * to the constructor, so changes the caller makes to that list show up here.
	 */
	private ArrayList<CustomerActionListItems> todoItems;
	/**
	 * Maps badge number to colour string and is filled once by initSparseArray; get returns null
	 * for a badge number that has no key.
	 */
	private SparseArray<String> colorsForBadges;

	public CustomerTaskListAdapter(Context context, int textViewResourceId, ArrayList<CustomerActionListItems> items) {
		super(context, textViewResourceId, items);
		this.todoItems = items;
		
		/* Populate the Colors for the Badges from the resources */
		this.colorsForBadges = initSparseArray();
	}

	/**
	 * Keys start at 1 because getView treats badge 0 as no badge. With a resource array of three
	 * entries, keys 1, 2 and 3 take the first, second and third colour, so badge 3 paints the
	 * third. Each entry must be a string Color.parseColor accepts, such as a #RRGGBB value.
	 */
	private SparseArray<String> initSparseArray() {

		SparseArray<String> itemsArray = new SparseArray<String>();
		
		String[] items = getContext().getResources().getStringArray(R.array.ColorForBadges);
		
		int i, j;
		for (i = 0; i < items.length; i++) {
			j = i + 1;
			itemsArray.put(j, items[i]);
		}
		return itemsArray;
	}

	@Override
	public int getCount() {
		return todoItems.size();
	}

	/**
	 * Reuses the recycled row when there is one, otherwise inflates a fresh row, then rewrites the
	 * text, badge colour, icon and alpha for the item at position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null root, the inflater does not apply the layout parameters declared on the
			// layout's root element.
			v = vi.inflate(R.layout.cus_visit_actions_item, null);
		}
		String o = todoItems.get(position).getTaskDescription();
		TextView wordTV = (TextView) v.findViewById(R.id.CusVisitActionItemText);
		ImageView badgeImg = (ImageView) v.findViewById(R.id.CusVisitActionBadge);
		
		// The badge number is also the key into colorsForBadges.
		int bageNumber = (todoItems.get(position).getBagde());
		
		wordTV.setText(o);

		// for the Image
		ImageView image = findImageView(v, parent);

		/* Draw the badge in color if the Bagde is greater than zero */
		GradientDrawable bgShape = (GradientDrawable)badgeImg.getBackground();
		// The badge view's background must be a GradientDrawable for the cast above to work, and
		// setting its colour recolours the circle in place. For example, badge 2 paints the second
		// colour of the resource array, while 0 or below leaves the circle transparent.
		if (bageNumber > 0) {
			bgShape.setColor(Color.parseColor(colorsForBadges.get(bageNumber)));
		} else {
			/* If the Badge is Zero (No Visibility) then paint the circle transparent (invisible) */
			bgShape.setColor(Color.TRANSPARENT);
		}
		
		// Actions are matched by name ignoring case, and only the first matching branch runs.
		// Several names share one icon, for example Merchandise and MERCHANDISEPLUS, or Survey and
		// BENCHMARKS. An action that matches no name leaves the image's resource and visibility as
		// they were when this view was last bound.
		if (todoItems.get(position).getAction().equalsIgnoreCase("Survey")) {
			image.setImageResource(R.drawable.task_list_benchmarks_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("Merchandise")) {
			image.setImageResource(R.drawable.merch_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("MERCHANDISEPLUS")) {
			image.setImageResource(R.drawable.merch_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("BLANK")) {
			// INVISIBLE rather than GONE keeps the icon's space in the row's layout while hiding
			// it.
			image.setImageResource(R.drawable.black);
			/* Don't show this icon */
			image.setVisibility(View.INVISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("COMMENTS")) {
			image.setImageResource(R.drawable.task_list_comments_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("ENDVISIT")) {
			image.setImageResource(R.drawable.visitactions_endvisit);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("PHOTO")) {
			image.setImageResource(R.drawable.task_list_photo_2_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("SALES")) {
			image.setImageResource(R.drawable.task_list_sales_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("SALESPLUS")) {
			image.setImageResource(R.drawable.task_list_sales_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("EXVANPLUS")) {
			image.setImageResource(R.drawable.task_list_xvan_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("Location")) {
			image.setImageResource(R.drawable.task_list_location_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("FIELDSERVICE")) {
			image.setImageResource(R.drawable.task_list_field_service_call);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("Signature")) {
			image.setImageResource(R.drawable.task_list_signature_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("EXVANVIEW")) {
			image.setImageResource(R.drawable.xvan_menu_view_blue);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("DOCUMENTVIEW")) {
			/* Icon drawn with the Iconics font */
			image.setImageDrawable(new IconicsDrawable(getContext()).icon("cmd_file_multiple")
					.color(getContext().getResources().getColor(R.color.DarkBlue)).paddingDp(7).sizeDp(48));
			// The Iconics drawable draws a named icon-font glyph at 48dp with 7dp padding,
			// coloured from the DarkBlue colour resource.
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("ExvanSales")) {
			image.setImageResource(R.drawable.task_list_xvan_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("COLLECTION")) {
			image.setImageResource(R.drawable.task_list_collection_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("BENCHMARKS")) {
			image.setImageResource(R.drawable.task_list_benchmarks_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("SimpleVisit")) {
			image.setImageResource(R.drawable.task_list_no_visit_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("MUSICUSES")) {
			image.setImageResource(R.drawable.task_list_musicuses_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("SECOND_DISPLAYS")) {
			image.setImageResource(R.drawable.task_list_second_displays_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("CHECKOUTS")) {
			image.setImageResource(R.drawable.task_list_second_displays_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("LOCATION_MAP")) {
			image.setImageResource(R.drawable.task_list_location_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("INTENT")) {
			image.setImageResource(R.drawable.task_list_openaction_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("UPLOADMEDIA")) {
			image.setImageResource(R.drawable.task_list_uploadmedia_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("PHOTOPLUS")) {
			image.setImageResource(R.drawable.task_list_photo_3_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("REPORT")) {
			image.setImageResource(R.drawable.reports_icon);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("COLLECTION_VIEW")) {
			image.setImageResource(R.drawable.xvan_menu_view_blue);
			image.setVisibility(View.VISIBLE);
			
		} else if (todoItems.get(position).getAction().equalsIgnoreCase("NEW_SIGNATURE")) {
			image.setImageResource(R.drawable.task_list_signature_icon);
			image.setVisibility(View.VISIBLE);
			
		} 

		// Both branches set alpha, so a recycled row that last showed a done action returns to
		// full opacity; done actions draw at 40 percent.
		if (todoItems.get(position).getActionDone()) {
			v.setAlpha(0.4f);
		} else {
			v.setAlpha(1.0f);
		}

		return v;
	}

	/**
	 * Returns the convert view itself when it is an ImageView. Otherwise it searches the direct
	 * children of the list parent first, and only if none is an ImageView, the direct children of
	 * the row, which must then be a ViewGroup for the cast. Nested views are not searched, and
	 * null comes back when neither level holds an ImageView.
	 */
	private ImageView findImageView(View v, ViewGroup parent) {
		ImageView image = null;

		/* If I am using a ViewHolder its could be this */
		if (v instanceof ImageView) {
			image = (ImageView) v;
			return image;

			/* If I am using a plain view */
		} else {
			/* Try The parent */
			image = findImageViewInGroup(parent);
			if (image != null) {
				return image;
			}
			/* If Parent Group Not Found Try the View */
			else {
				image = findImageViewInGroup((ViewGroup) v);
			}
		}
		return image;
	}

	/**
	 * Linear scan that stops at the first direct child that is an ImageView, so an ImageView
	 * deeper in the hierarchy is not found.
	 */
	private ImageView findImageViewInGroup(ViewGroup group) {
		for (int i = 0, count = group.getChildCount(); i < count; i++) {
			if (group.getChildAt(i) instanceof ImageView) {
				return ((ImageView) group.getChildAt(i));
			}
		}
		return null;
	}

	@Override
	public CustomerActionListItems getItem(int position) {
		return todoItems.get(position);
	}

	/**
	 * Later calls to getCount, getItem and getView read the new list; nothing here tells the list
	 * view to redraw.
	 */
	public void setActionItems(ArrayList<CustomerActionListItems> actionItems) {
		this.todoItems = actionItems;
	}

	public void clear() {
		todoItems.clear();
	}
}

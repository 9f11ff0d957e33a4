/*
 * Shows a database, its tables and their columns as a tree of levels 0, 1 and 2, each row a
 * horizontal layout of a level icon and the node's text. getNewChildView builds a row and hands it
 * to updateView. The tree library also calls updateView when it reuses a row for another node, so
 * updateView is where the icon is set for the current level. A click records the selected item,
 * expands or collapses nodes that have children, and updates the query analyzer's execute button
 * in the same activity.
 */
package gr.mivilin.merchandizeAdapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gr.mivilin.merchandize.R;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

/**
 * Simple adapter that shows the database, its tables and their columns as a tree, with an icon and a description per item.
 * 
 */
public class DatabaseExplorerTreeViewAdapter extends AbstractTreeViewAdapter<DatabaseExplorerTreeViewItem> {

	/**
	 * Last clicked item, returned by getSelectedItem; null until the first click.
	 */
	private DatabaseExplorerTreeViewItem 							selectedItem;
	/**
	 * Level of the last clicked item, or -1 before any click; getItemId returns it for every
	 * position.
	 */
	private long 													selectedID				= -1L;
	
	/**
	 * Fixed ids used only to find the text and image views again inside one row, so they need to
	 * be unique within a row only.
	 */
	private int														TEXTVIEWID				= 1;
	private int														IMAGEVIEWID				= 2;

	public DatabaseExplorerTreeViewAdapter(Activity activity, TreeStateManager<DatabaseExplorerTreeViewItem> treeStateManager,
			int numberOfLevels) {
		super(activity, treeStateManager, numberOfLevels);
	}

	@Override
	public long getItemId(int position) {
		
		return selectedID;
	}

	@Override
	public View getNewChildView(TreeNodeInfo<DatabaseExplorerTreeViewItem> treeNodeInfo) {
		
		final LinearLayout viewLayout = new LinearLayout(getActivity());
		
		viewLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		final ImageView viewImage = new ImageView(getActivity());
		viewImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		viewImage.setId(IMAGEVIEWID);
		/* Choose the Image */
		final int level = treeNodeInfo.getLevel();
		// The image view is added only for levels 0 to 2, so rows built for deeper levels hold the
		// text view alone.
		if (level == 0){
			/* Show the Database Icon */
			viewImage.setImageResource(R.drawable.database_tree_view);
			viewLayout.addView(viewImage);
			
		} else if (level == 1){
			/* Show the Database Table Icon */
			viewImage.setImageResource(R.drawable.table);
			viewLayout.addView(viewImage);
			
		} else if (level == 2){
			/* Show the Database Table Column Icon */
			viewImage.setImageResource(R.drawable.table_column);
			viewLayout.addView(viewImage);
		}
				
		final TextView childTextView = new TextView(getActivity());
		childTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		childTextView.setId(TEXTVIEWID);
		// Padding is converted from dp to pixels by the display density: at density 2.0 the left
		// padding is 20 px and the top and bottom are 4 px each.
		childTextView.setPadding((int)(10 * getActivity().getResources().getDisplayMetrics().density), (int)(2 * getActivity().getResources().getDisplayMetrics().density), 0, (int)(2 * getActivity().getResources().getDisplayMetrics().density));
        
		
		viewLayout.addView(childTextView);

		return updateView(viewLayout, treeNodeInfo);
	}

	@Override
	public View updateView(View view, TreeNodeInfo<DatabaseExplorerTreeViewItem> treeNodeInfo) {
		
		LinearLayout viewLayout = (LinearLayout) view;
		
		/* Choose the Image for this node's level, since the row may have been built for another level */
		final int level = treeNodeInfo.getLevel();
		ImageView viewImage = (ImageView) viewLayout.findViewById(IMAGEVIEWID);
		// A row first built for a level above 2 has no image view. When such a row is reused for
		// levels 0 to 2, one is created and inserted at index 0 so it sits before the text.
		if (viewImage == null && level <= 2){
			viewImage = new ImageView(getActivity());
			viewImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			viewImage.setId(IMAGEVIEWID);
			viewLayout.addView(viewImage, 0);
		}
		if (viewImage != null){
			if (level == 0){
				viewImage.setImageResource(R.drawable.database_tree_view);
			} else if (level == 1){
				viewImage.setImageResource(R.drawable.table);
			} else if (level == 2){
				viewImage.setImageResource(R.drawable.table_column);
			} else {
				// Deeper levels keep the image view but clear its drawable.
				viewImage.setImageDrawable(null);
			}
		}
		
		TextView descriptionTextView = (TextView) viewLayout.findViewById(TEXTVIEWID);
		// The size is given in sp, so the platform scales it with screen density.
		descriptionTextView.setTextSize(15);
		descriptionTextView.setText(treeNodeInfo.getId().getText());

		return viewLayout;
	}

	@Override
	public void handleItemClick(View view, Object id) {
		
		/* Get the Clicked Item */
		final DatabaseExplorerTreeViewItem clickedItem = (DatabaseExplorerTreeViewItem) id;
		
		/* Assign the Selected Row ID */
		selectedItem = (DatabaseExplorerTreeViewItem) id;
		
		final TreeNodeInfo<DatabaseExplorerTreeViewItem> clickedItemTreeNodeInfo = getManager().getNodeInfo(clickedItem);
		selectedID = clickedItemTreeNodeInfo.getId().getLevel();
		
		// Only nodes with children go to the library's click handling, which toggles their
		// expansion; clicks on leaves only update the selection and the button.
		if (clickedItemTreeNodeInfo.isWithChildren()){
			super.handleItemClick(view, id);
		}
		
		/* Update the Execute Button of the Query Analyzer Tab */
		final Button queryAnalyzerTab2ExcecuteButton = (Button) getActivity().findViewById(R.id.queryInputTab2ExcecuteButton);
		
		if (clickedItem == null){
			queryAnalyzerTab2ExcecuteButton.setText(R.string.QueryAnalyzerNoTableToExecuteButtonLabel);
			queryAnalyzerTab2ExcecuteButton.setEnabled(false);
			
		} else {
			// The execute button is looked up in the activity's layout, not in this tree. An empty
			// table name disables it with the no-table label; any other name enables it with a
			// label naming the table.
			if (clickedItem.getTableName().equalsIgnoreCase("")){
				queryAnalyzerTab2ExcecuteButton.setText(R.string.QueryAnalyzerNoTableToExecuteButtonLabel);
				queryAnalyzerTab2ExcecuteButton.setEnabled(false);
				
			} else {
				queryAnalyzerTab2ExcecuteButton.setText("Show contents of " + clickedItem.getTableName());
				queryAnalyzerTab2ExcecuteButton.setEnabled(true);
			}
		}
	}
	
	public DatabaseExplorerTreeViewItem getSelectedItem(){
		
		return selectedItem;
	}
}

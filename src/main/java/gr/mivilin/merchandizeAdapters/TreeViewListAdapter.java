/*
 * Fills a tree list of merchandizing categories with rows built in code, each a LinearLayout
 * holding one TextView found by a fixed id. getNewChildView builds the row shell and hands it to
 * updateView, which also refills rows the tree library reuses. A click records the node's category
 * id as the selection, passes only nodes with children to the base class, and then highlights the
 * clicked row.
 */
package gr.mivilin.merchandizeAdapters;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import gr.mivilin.merchandize.MerchandizeIntroActivity;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.MerchandizingCategories;

import java.util.ArrayList;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

//This is the list adapter that fills the tree view of merchandizing categories.
public class TreeViewListAdapter extends AbstractTreeViewAdapter<MerchandizingCategories> {

	/**
	 * Holds -1 until the first click; after that it holds the last clicked category's id, read
	 * through getSelectedID.
	 */
	long selectedID = -1;

	/**
	 * Set on every row's TextView so updateView can find it with findViewById inside the row.
	 */
	int TEXTVIEWID = 0x01;

	public TreeViewListAdapter(MerchandizeIntroActivity merchandizeIntroActivity, TreeStateManager<MerchandizingCategories> treeStateManager, int numberOfLevels, ArrayList<ArrayList<MerchandizingCategories>> list) {
		super(merchandizeIntroActivity, treeStateManager, numberOfLevels);
	}

	@Override
	public View getNewChildView(TreeNodeInfo<MerchandizingCategories> treeNodeInfo) {
		
		LinearLayout viewLayout = new LinearLayout(getActivity());
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		viewLayout.setLayoutParams(layoutParams);
		
		TextView child_textView = new TextView(getActivity());
		ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		child_textView.setLayoutParams(linearLayoutParams);
		
		child_textView.setId(TEXTVIEWID);
		// Padding is 10dp on the left and 2dp on top and bottom, converted to pixels with the
		// screen density and truncated by the int cast; for example, density 1.5 gives 15 px left
		// and 3 px top and bottom.
		child_textView.setPadding((int)(10*this.getActivity().getResources().getDisplayMetrics().density), (int)(2*this.getActivity().getResources().getDisplayMetrics().density), 0, (int)(2*this.getActivity().getResources().getDisplayMetrics().density));
		
		viewLayout.addView(child_textView);
		
		// updateView fills the text, so new and reused rows get their content through the same
		// path.
		return updateView(viewLayout, treeNodeInfo);
	}

	@Override
	public View updateView(View viewToUpdate, TreeNodeInfo<MerchandizingCategories> node) {
		
		LinearLayout viewLayout = (LinearLayout)viewToUpdate;

		TextView descriptionChild = (TextView)viewLayout.findViewById(TEXTVIEWID);
		// The value is 15 in scaled pixels; the platform applies the screen density.
		descriptionChild.setTextSize(15);
		descriptionChild.setText(node.getId().getText());
		
		return viewLayout;
	}

	@Override
	public long getItemId(int position) {
		
		// The row id is the category's own id rather than its position, so it stays tied to the
		// category as nodes expand or collapse.
		return getTreeId(position).getCategoryID();
	}

	public long getSelectedID() {
		return selectedID;
	}

	//Use the -invalidateTreeList()- to select the to-be-selected row and unselect the previous one.
	private void invalidateTreeList(View view) {
		
		// getChildCount counts only the row views currently attached to the list, so only those
		// are reset to transparent before the clicked row is highlighted.
		TreeViewList myViewList = (TreeViewList)getActivity().findViewById(R.id.CategoriesList);
		for (int i = 0; i < myViewList.getChildCount(); i++)
			myViewList.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
		
		view.setBackgroundColor(this.getActivity().getResources().getColor(R.color.LightBlue));
	}

	@Override
	public void handleItemClick(View view, Object id) {
		
		final MerchandizingCategories merchandizingCategories = (MerchandizingCategories) id;
		
		final TreeNodeInfo<MerchandizingCategories> info = this.getManager().getNodeInfo(merchandizingCategories);
		
		// The selection is recorded on every click, for leaf and parent nodes alike.
		selectedID = (info.getId()).getCategoryID(); //Get it's ID on click
		// Only nodes with children go to the base handler, which expands or collapses them; a leaf
		// click only selects and highlights.
		if (info.isWithChildren()) { //If it has children
			super.handleItemClick(view, id);
		}
		invalidateTreeList(view); 
	}
}

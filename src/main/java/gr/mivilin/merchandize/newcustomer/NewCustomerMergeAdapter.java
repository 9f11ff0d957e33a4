/*
 * Builds one scrolling list from several pieces: for each category of customer attributes it adds
 * a title text, a thin divider and a CustomerCreateOrEditAdapter over that category's attributes.
 * Callers pass the attributes to the constructor or set them with setAttributes, then call
 * categorizeAttributes. Each call appends a new set of sections to those already added.
 */
package gr.mivilin.merchandize.newcustomer;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;

import gr.mivilin.extras.StringUtils;
import gr.mivilin.merchandize.R;

public class NewCustomerMergeAdapter extends MergeAdapter {

    /**
     * Keys must run 0..size-1, because categorizeAttributes reads them with get(i).
     */
    SparseArray<NewCustomerAttribute> attributes;
    Context activityContext;
    private boolean isViewMode;
    private CustomerCreateOrEditAdapter.ClearValueListener mClearValueListener;

    public NewCustomerMergeAdapter(Context context, SparseArray<NewCustomerAttribute> attributes, boolean isViewMode, CustomerCreateOrEditAdapter.ClearValueListener pClearValueListener) {
        this.attributes = attributes;
        this.activityContext = context;
        this.isViewMode = isViewMode;
        mClearValueListener = pClearValueListener;
    }

    public NewCustomerMergeAdapter(Context context, boolean isViewMode) {
        this.activityContext = context;
        this.isViewMode = isViewMode;
    }

    public void setAttributes(SparseArray<NewCustomerAttribute> attributes) {
        this.attributes = attributes;
    }

    /**
     * Groups in one pass. categories[j] holds the name of group j. A case-insensitive match adds
     * the attribute to that group; otherwise a new group opens at the next index. Within a group
     * the key is the attribute's position, or one past the group's last key when the position is
     * -1. Example: A('Main', 0), B('main', -1), C('Tax', 0) give group 0 {0:A, 1:B} and group 1
     * {0:C}.
     */
    public void categorizeAttributes() {
        SparseArray<SparseArray<NewCustomerAttribute>> categorizedAttributes = new SparseArray<SparseArray<NewCustomerAttribute>>();

        String[] categories = new String[attributes.size()];
        CustomerCreateOrEditAdapter adapter;
        for (int i = 0; i < attributes.size(); i++) {
            NewCustomerAttribute currentAttribute = attributes.get(i);

            boolean hasNotBeenFoundCategory = true;

            for (int j = 0, currentCategoriesSize = categorizedAttributes.size(); j < currentCategoriesSize; j++) {
                if (categories[j] == null) {
                    continue;
                }
                if (currentAttribute.getCategory().equalsIgnoreCase(categories[j])) {
                    if (currentAttribute.getPosition() != -1) {
                        categorizedAttributes.get(j).append(currentAttribute.getPosition(), currentAttribute);
                    } else {
                        categorizedAttributes.get(j).append(categorizedAttributes.get(j).keyAt(categorizedAttributes.get(j).size() - 1) + 1, currentAttribute);
                    }
                    hasNotBeenFoundCategory = false;
                    break;
                }
            }
            if (hasNotBeenFoundCategory) {
                SparseArray<NewCustomerAttribute> newCategory = new SparseArray<NewCustomerAttribute>();
                if (currentAttribute.getPosition() != -1) {
                    newCategory.append(currentAttribute.getPosition(), currentAttribute);
                } else {
                    // A first member with no position takes key 0 in its new group.
                    newCategory.append(0, currentAttribute);
                }
                // Groups are keyed 0, 1, 2 in order of first appearance, so categories[] stays
                // aligned with the group keys.
                categorizedAttributes.append(categorizedAttributes.size(), newCategory);
                categories[categorizedAttributes.size() - 1] = currentAttribute.getCategory();
            }
        }

        int categorizedAttributesSize = categorizedAttributes.size();
        for (int i = 0; i < categorizedAttributesSize; i++) {
            // The heading text is read from the group's member at key 0.
            String catTitle = categorizedAttributes.get(i).get(0).getCategory();
            // A blank category gets no heading and no divider, only its rows.
            if (StringUtils.isNotBlank(catTitle)) {
                addView(addTitleTextView(catTitle));
                addView(addLine());
            }

            // Each group gets its own row adapter with the view-mode flag and the clear-value
            // listener; the two-argument constructor leaves the listener null.
            adapter = new CustomerCreateOrEditAdapter(activityContext, categorizedAttributes.get(i), this.isViewMode, mClearValueListener);
            this.addAdapter(adapter);
        }
    }

    private TextView addTitleTextView(String title) {
        TextView titleTextView = new TextView(activityContext);
        titleTextView.setText(title);
        titleTextView.setTextSize(14);
        titleTextView.setTextColor(activityContext.getResources().getColor(R.color.DarkBlue));
        titleTextView.setPadding(5, 20, 5, 10);
        return titleTextView;
    }

    private View addLine() {
        View v = new View(activityContext);
        // The divider spans the parent's width and is 5 pixels high.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
        v.setLayoutParams(params);
        v.setBackgroundColor(Color.parseColor("#eeeeee"));
        return v;
    }
}

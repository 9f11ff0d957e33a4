/*
 * Builds customer list rows whose columns and text lines are created at runtime from ListColumn
 * definitions, and fits as many columns as the screen's width in dp allows. newView recomputes the
 * column count and weights only when the display width changes. It then inflates one column
 * container per visible column, adds a single-line TextView per RowItem and records a Badge for
 * each row that names one. bindView lets SimpleCursorAdapter fill the mapped views, dims visited
 * rows, and colors each badge drawable by looking up the cursor's integer value in a color table
 * loaded once at construction.
 */
package gr.mivilin.merchandizeAdapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.devspark.robototextview.RobotoTypefaces;

import gr.mivilin.customerlist.listxml.ListColumn;
import gr.mivilin.customerlist.listxml.RowItem;
import gr.mivilin.extras.ScreenSizeUtils;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.merchandize.R;

import java.util.ArrayList;

public class CustomerListColumnCursorAdapter extends SimpleCursorAdapter {

    /**
     * Positions of generated TextViews that carry a badge, with the cursor column naming its
     * color. Each newView call appends to this list, and bindView walks all of it.
     */
    private ArrayList<Badge> badges = new ArrayList<Badge>();
    /**
     * Read by index with valueAt, so column order follows ascending key order.
     */
    private SparseArray<ListColumn> columns;
    private SparseArray<String> colors;
    /**
     * Widths in dp, since getMaxColumnsForDimension sums them against the screen width converted
     * to dp.
     */
    private int[] columnWidths;
    /**
     * Reallocated by each getMaxColumnsForDimension call; newView reads only the first maxColumns
     * entries.
     */
    private float[] columnWeights;
    /**
     * Last display width in pixels used to compute maxColumns, so the layout is recomputed only
     * when the width changes.
     */
    private int max_width;
    private int maxColumns;
    private DisplayMetrics displayMetrics;

    /**
     *
     * @param context The context where the ListView associated with this
     * adapter is running
     * @param layout resource identifier of a layout file that defines the views
     * for this list item. The layout file should include at least those named
     * views defined in "from"
     * @param c The database cursor. Can be null if the cursor is not available
     * yet.
     * @param from A list of column names representing the data to bind to the
     * UI. Can be null if the cursor is not available yet.
     * @param to The views that should display column in the "from" parameter.
     * These should all be TextViews. The first N views in this list are given
     * the values of the first N columns in the from parameter. Can be null if
     * the cursor is not available yet.
     */
    public CustomerListColumnCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, SparseArray<ListColumn> columns, int[] widths) {
        // Flags 0 means no auto-requery and no content observer; cursor changes must be pushed in
        // by the caller.
        super(context, layout, c, from, to, 0);
        this.columns = columns;
        this.columnWidths = widths;
        // Zero never matches a real display width, so the first newView call always computes
        // maxColumns and columnWeights.
        max_width = 0;
        maxColumns = 1;
        displayMetrics = new DisplayMetrics();

        // The badge color table is read from resources once here and reused by every bindView
        // call.
        getColorsForBadges(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // The root of the inflated layout is cast to ViewGroup below, so the layout must have a
        // ViewGroup root. The weighted LinearLayout.LayoutParams only take effect if that root is
        // a LinearLayout.
        View result = super.newView(context, cursor, parent);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        // Recompute only when the pixel width differs from the last one, for example after
        // rotation. Otherwise the cached maxColumns and columnWeights are reused.
        if (displayMetrics.widthPixels != max_width) {
            maxColumns = getMaxColumnsForDimension(context, columnWidths, displayMetrics.widthPixels);
            max_width = displayMetrics.widthPixels;
        }
        for (int i = 0; i < maxColumns; i++) {

            ViewGroup columnLayout = (ViewGroup) layoutInflater.inflate(R.layout.customer_list_column, null);
            // Column containers get row -1, which getViewId maps to 99, so column 2's container id
            // is 19000 + 99 + 200 = 19299.
            columnLayout.setId(getViewId(-1, i));
            ((ViewGroup) result).addView(columnLayout);
            // Zero width plus a weight gives each column a share of the row in proportion to its
            // dp width over the screen's dp width.
            columnLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    columnWeights[i]));

            // columns must hold at least maxColumns entries, or valueAt fails for the extra
            // indexes.
            ArrayList<RowItem> rows = columns.valueAt(i).getRows();
            int rowsSize = rows.size();
            for (int j = 0; j < rowsSize; j++) {
                TextView tv = new TextView(context);
                // The first line of a column uses the BasicLineItem style and typeface; every
                // following line uses the secondary style.
                if (j == 0) {
                    tv.setTextAppearance(context, R.style.BasicLineItem);
                    tv.setTypeface(RobotoTypefaces.obtainTypeface(context, 4));
                } else {
                    tv.setTextAppearance(context, R.style.SecondaryLineItem);
                    tv.setTypeface(RobotoTypefaces.obtainTypeface(context, 2));
                }
                tv.setSingleLine();
                // Color and text size are applied only when the RowItem sets them, so the style's
                // values stay in place otherwise.
                if (rows.get(j).getColor() != null) {
                    tv.setTextColor(rows.get(j).getColor());
                }
                if (rows.get(j).getTextSize() != null) {
                    tv.setTextSize(rows.get(j).getTextSize());
                }
                // getBadge holds the cursor column name that bindView later reads to pick this
                // badge's color.
                if (StringUtils.isNotBlank(rows.get(j).getBadge())) {
                    Badge badge = new Badge(rows.get(j).getBadge(), j, i);
                    badges.add(badge);
                    float textSize = tv.getTextSize();
                    // mutate gives this TextView its own drawable state, so bindView's setColor on
                    // one row doesn't recolor every other row sharing the resource.
                    GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.task_badge).mutate();
                    // The badge is drawn as a square whose side equals the text size in pixels,
                    // left of the text.
                    drawable.setBounds(0, 0, (int) textSize, (int) textSize);
                    tv.setCompoundDrawables(drawable, null, null, null);
                }
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // For super.bindView to fill this view, the to array must contain the same id; row
                // 1 of column 0 is 19001.
                tv.setId(getViewId(j, i));

                columnLayout.addView(tv);
            }
        }
        return result;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // Rows whose visited value is nonzero are drawn at 30% opacity. Both branches set alpha,
        // because recycled views may carry the previous row's value.
        if (cursor.getColumnIndex("visited") != -1) {
            if (cursor.getInt(cursor.getColumnIndex("visited")) != 0) {
                view.setAlpha((float) 0.3);
            } else {
                view.setAlpha(1);
            }
        }

        // findViewById returns null when this row view lacks a recorded id, so such badges are
        // skipped.
        for (Badge badge : badges) {
            TextView tv = (TextView) view.findViewById(getViewId(badge.getRow(), badge.getColumn()));

            if (tv != null) {
                if (cursor.getColumnIndex(badge.getDatamember()) != -1) {

                    int currentValue = cursor.getInt(cursor.getColumnIndex(badge.getDatamember()));
                    // Colors are keyed from 1; with three configured colors, value 2 picks the
                    // second entry, while 0 or 4 find nothing and fall to transparent.
                    String badgeColor = colors.get(currentValue);
                    if (badgeColor == null) {
                        ((GradientDrawable) tv.getCompoundDrawables()[0]).setColor(Color.TRANSPARENT);

                    } else {
                        ((GradientDrawable) tv.getCompoundDrawables()[0]).setColor(Color.parseColor(badgeColor));
                    }
                }
            }

        }
    }

    /**
     * Returns how many leading columns fit into the screen width in dp and fills columnWeights for
     * them. For example, a 360 dp screen with widths {200, 150, 100} sums 200 and then 350, both
     * of which fit with weights 0.56 and 0.42. It then reaches 450, breaks, and returns 2.
     */
    private int getMaxColumnsForDimension(Context ctx, int[] widths, int pxWidth) {
        columnWeights = new float[widths.length];
        int maxColumns = 0;
        int dpWidth = ScreenSizeUtils.pxToDpNotExact(pxWidth, ctx);
        int currentTotalWidth = 0;
        for (int i = 0; i < widths.length; i++) {
            currentTotalWidth += widths[i];
            // The maxColumns != 0 test always keeps the first column, even when its width alone
            // exceeds the screen. Its weight can then be above 1.
            if (currentTotalWidth > dpWidth && maxColumns != 0) {
                break;
            }
            columnWeights[i] = (float) (widths[i]) / dpWidth;
            maxColumns++;
        }
        return maxColumns;
    }

    /**
     * Maps each string in the ColorForBadges array to key index + 1, so cursor value 0 has no
     * color. Each string must be accepted by Color.parseColor, which throws on invalid input.
     */
    private void getColorsForBadges(Context ctx) {
        colors = new SparseArray<String>();
        String[] values = ctx.getResources().getStringArray(R.array.ColorForBadges);
        for (int i = 0; i < values.length; i++) {
            colors.put(i + 1, values[i]);
        }
    }

    /**
     * Links a generated TextView, identified by row and column index, to the cursor column that
     * supplies its badge color value.
     */
    private class Badge {

        private int row;
        private int column;
        private String datamember;

        public Badge(String datamember, int row, int column) {
            this.datamember = datamember;
            this.row = row;
            this.column = column;
        }

        public String getDatamember() {
            return datamember;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /**
     * Row -1 means the column container and becomes 99. Row and column are then packed as 19000 +
     * row + 100 * column, so row 3 of column 1 is 19103. Rows must stay below 99 to keep ids of
     * adjacent columns apart.
     */
    public static int getViewId(int row, int column) {
        //start from id 19000
        row = (row < 0) ? 99 : row;
        return 19000 + row + 100 * column;
    }

}

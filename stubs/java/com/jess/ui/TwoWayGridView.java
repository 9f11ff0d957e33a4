/*
 * Stand-in for com.jess.ui.TwoWayGridView (TwoWayGridView library, not served by any registry): a grid of
 * the adapter's items that scrolls vertically (items fill rows) or horizontally (items fill columns),
 * with one scroll direction for portrait and one for landscape.
 */
package com.jess.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {
    private static final int SCROLL_VERTICAL = 0;
    private static final int SCROLL_HORIZONTAL = 1;
    /** Width of a column when scrolling vertically, height of a row when scrolling horizontally, in dp. */
    private static final int CELL_SIZE_DP = 96;

    private ListAdapter mAdapter;
    private int mScrollDirectionPortrait = SCROLL_VERTICAL;
    private int mScrollDirectionLandscape = SCROLL_VERTICAL;
    private int mRowsShown;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public TwoWayGridView(Context context) {
        super(context);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    /** @param direction 0 vertical, 1 horizontal */
    public void setScrollDirectionPortrait(int direction) {
        mScrollDirectionPortrait = direction;
        rebuild();
    }

    /** @param direction 0 vertical, 1 horizontal */
    public void setScrollDirectionLandscape(int direction) {
        mScrollDirectionLandscape = direction;
        rebuild();
    }

    private int currentScrollDirection() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? mScrollDirectionLandscape : mScrollDirectionPortrait;
    }

    private int cellSizePx() {
        return (int) (CELL_SIZE_DP * getResources().getDisplayMetrics().density);
    }

    private int rowsForHeight(int height) {
        return Math.max(1, height / cellSizePx());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (currentScrollDirection() == SCROLL_HORIZONTAL && rowsForHeight(h) != mRowsShown) {
            post(new Runnable() {
                @Override
                public void run() {
                    rebuild();
                }
            });
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        if (mAdapter != null) {
            if (currentScrollDirection() == SCROLL_HORIZONTAL) {
                buildHorizontal();
            } else {
                buildVertical();
            }
        }
        updateEmptyStatus();
    }

    private void buildVertical() {
        GridView grid = new GridView(getContext());
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(cellSizePx());
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                performItemClick(view, position, id);
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void buildHorizontal() {
        HorizontalScrollView scroller = new HorizontalScrollView(getContext());
        GridLayout grid = new GridLayout(getContext());
        grid.setOrientation(GridLayout.VERTICAL);
        mRowsShown = rowsForHeight(getHeight());
        grid.setRowCount(mRowsShown);
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            final View child = mAdapter.getView(i, null, grid);
            if (mAdapter.isEnabled(i)) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performItemClick(child, position, mAdapter.getItemId(position));
                    }
                });
            }
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = cellSizePx();
            params.height = getHeight() > 0 ? getHeight() / mRowsShown : cellSizePx();
            grid.addView(child, params);
        }
        scroller.addView(grid);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}

/*
 * Stand-in for shared.ui.actionscontentview.ActionsContentView (ActionsContentView library, not served by
 * any registry): a side-menu layout. It takes two children, the actions (menu) first and the content
 * second. showActions slides the content right so that only its spacing-wide left strip stays visible
 * beside the actions; showContent slides it back. A horizontal fling does the same, from anywhere
 * (swiping type 0) or only from the edge strip (swiping type 1).
 */
package shared.ui.actionscontentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ActionsContentView extends ViewGroup {
    private static final int SWIPING_ALL = 0;
    private static final int SWIPING_EDGE = 1;
    private static final int DEFAULT_SPACING_DP = 50;
    private static final long ANIMATION_DURATION_MS = 250;

    private final int mSpacingWidth;
    private int mSwipingType = SWIPING_ALL;
    private boolean mActionsShown;
    private final GestureDetector mGestureDetector;
    private boolean mSwipeHandled;

    public ActionsContentView(Context context) {
        this(context, null);
    }

    public ActionsContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionsContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSpacingWidth = (int) (DEFAULT_SPACING_DP * getResources().getDisplayMetrics().density);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY) || !swipeMayStartAt(e1.getX())) {
                    return false;
                }
                if (velocityX > 0) {
                    showActions();
                } else {
                    showContent();
                }
                mSwipeHandled = true;
                return true;
            }
        });
    }

    private View getActionsView() {
        return getChildAt(0);
    }

    private View getContentView() {
        return getChildAt(1);
    }

    /** Width of the strip of content that stays visible while the actions are shown. */
    public int getSpacingWidth() {
        return mSpacingWidth;
    }

    /** @param type 0 swipes anywhere, 1 only from the edge strip */
    public void setSwipingType(int type) {
        mSwipingType = type;
    }

    public boolean isActionsShown() {
        return mActionsShown;
    }

    public void showActions() {
        mActionsShown = true;
        slideContent();
    }

    public void showContent() {
        mActionsShown = false;
        slideContent();
    }

    private float contentOffset() {
        return mActionsShown ? Math.max(getWidth() - mSpacingWidth, 0) : 0;
    }

    private void slideContent() {
        View content = getContentView();
        if (content == null) {
            return;
        }
        if (getWidth() == 0) {
            requestLayout();
            return;
        }
        content.animate().translationX(contentOffset()).setDuration(ANIMATION_DURATION_MS).start();
    }

    private boolean swipeMayStartAt(float x) {
        if (mSwipingType != SWIPING_EDGE) {
            return true;
        }
        float contentLeft = contentOffset();
        return x >= contentLeft && x <= contentLeft + mSpacingWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View actions = getActionsView();
        if (actions != null) {
            actions.measure(MeasureSpec.makeMeasureSpec(Math.max(width - mSpacingWidth, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        View content = getContentView();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View actions = getActionsView();
        if (actions != null) {
            actions.layout(0, 0, actions.getMeasuredWidth(), actions.getMeasuredHeight());
        }
        View content = getContentView();
        if (content != null) {
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
            if (changed) {
                content.setTranslationX(contentOffset());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mSwipeHandled = false;
        }
        mGestureDetector.onTouchEvent(ev);
        // while the actions are shown, a tap on the visible strip of content brings the content back
        if (mActionsShown && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() >= contentOffset()) {
            return true;
        }
        return mSwipeHandled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        if (!mSwipeHandled && mActionsShown && event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getX() >= contentOffset()) {
            showContent();
        }
        return true;
    }
}

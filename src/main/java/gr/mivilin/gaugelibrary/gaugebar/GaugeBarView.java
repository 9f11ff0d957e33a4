package gr.mivilin.gaugelibrary.gaugebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A bar of blocks that light up from the low end according to a value given as a percentage (0 to 100).
 * The first redBlocks blocks are red, the last greenBlocks blocks are green and the ones between are
 * yellow. Blocks above the value are drawn faded. The bar runs horizontally when the view is wider than
 * tall, else vertically from the bottom.
 */
public class GaugeBarView extends View {

	/**
	 * Alpha of the blocks that are not lit.
	 */
	private static final int UNLIT_ALPHA = 50;

	/**
	 * Gap between blocks as a part of a block's size.
	 */
	private static final float GAP_RATIO = 0.15f;

	private int mSumBlocks = 10;
	private int mGreenBlocks = 3;
	private int mRedBlocks = 3;
	private float mValue = 0;

	private Paint mBlockPaint;
	private RectF mBlockRect = new RectF();

	public GaugeBarView(Context context) {
		super(context);
		mBlockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBlockPaint.setStyle(Paint.Style.FILL);
	}

	public void setSumBlocks(int sumBlocks) {
		mSumBlocks = sumBlocks;
		invalidate();
	}

	public void setGreenBlocks(int greenBlocks) {
		mGreenBlocks = greenBlocks;
		invalidate();
	}

	public void setRedBlocks(int redBlocks) {
		mRedBlocks = redBlocks;
		invalidate();
	}

	/**
	 * @param value percentage of the bar that is lit; below 0 lights nothing, above 100 lights all
	 */
	public void setValue(float value) {
		mValue = value;
		invalidate();
	}

	/**
	 * The number of blocks lit for the current value, rounded to the nearest block.
	 */
	private int getLitBlocks() {
		if (mSumBlocks <= 0) {
			return 0;
		}
		int lit = Math.round(mValue * mSumBlocks / 100f);
		return Math.max(0, Math.min(mSumBlocks, lit));
	}

	/**
	 * The colour of the block at index (0 is the low end).
	 */
	private int getBlockColor(int index) {
		if (index < mRedBlocks) {
			return Color.RED;
		}
		if (index >= mSumBlocks - mGreenBlocks) {
			return Color.GREEN;
		}
		return Color.YELLOW;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSumBlocks <= 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		boolean horizontal = width >= height;
		float length = horizontal ? width : height;
		// each block takes an equal share of the length, a part of which is the gap after it
		float share = length / mSumBlocks;
		float gap = share * GAP_RATIO;
		int lit = getLitBlocks();

		for (int i = 0; i < mSumBlocks; i++) {
			if (horizontal) {
				float start = left + i * share;
				mBlockRect.set(start, top, start + share - gap, top + height);
			} else {
				// vertical bars fill from the bottom up
				float end = top + height - i * share;
				mBlockRect.set(left, end - share + gap, left + width, end);
			}
			mBlockPaint.setColor(getBlockColor(i));
			mBlockPaint.setAlpha(i < lit ? 255 : UNLIT_ALPHA);
			canvas.drawRect(mBlockRect, mBlockPaint);
		}
	}
}

/*
 * Text view that can paint a small label line above its own text. When the label is enabled, each
 * draw rebuilds the label Paint from the current size, color and alignment fields. It then
 * computes the label's x position from the scroll offset and width and draws the label before the
 * normal text. The setters only store values, so a change shows up on the next draw.
 */
package gr.mivilin.labeledviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LabeledTextView extends AppCompatTextView {

	private int labelTextSize = 30;
	private int labelColor = 0x99333399;
	/**
	 * This is computed while the view is still unmeasured; alignLabel overwrites it on every
	 * labelled draw.
	 */
	private int labelPositionX = getScrollX() + (getWidth()) / 2;
	private Paint label;
	/**
	 * 1 aligns left, 2 aligns right, and 0 or any other value centers, as the default branch of
	 * alignLabel's switch handles it.
	 */
	private int labelAlignment = 0;
	private boolean showLabel = false;
	private String labelText = "";

	public LabeledTextView(Context context) {
		super(context);
	}

	public LabeledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LabeledTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (showLabel) {
			setUpLabel();
			// The y coordinate equals the label text size, so the label baseline sits one label
			// height down from the top, inside the top padding that setUpLabel sets.
			canvas.drawText(labelText, labelPositionX, labelTextSize, label);
		}
		super.onDraw(canvas);
	}

	private void setUpLabel() {
		label = new Paint(Paint.ANTI_ALIAS_FLAG);
		label.setStyle(Paint.Style.FILL_AND_STROKE);
		label.setTextSize(labelTextSize);
		label.setColor(labelColor);
		label.setStrokeWidth(1);
		alignLabel(label, labelAlignment);
		// Top and bottom padding equal to the label size keep the view's own text clear of the
		// label drawn above it.
		setPadding(10, labelTextSize, 10, labelTextSize);
		setCompoundDrawablePadding(10);
	}

	private void alignLabel(Paint label, int alignment) {
		switch (alignment) {
		default:
			label.setTextAlign(Paint.Align.CENTER);
			// Adding the scroll offset keeps the label on the visible area; a width of 400 with
			// scrollX 0 gives x = 200.
			labelPositionX = getScrollX() + getWidth() / 2;
			break;
		case 1:
			label.setTextAlign(Paint.Align.LEFT);
			labelPositionX = getScrollX();
			break;
		case 2:
			label.setTextAlign(Paint.Align.RIGHT);
			labelPositionX = getScrollX() + getWidth();
		}
	}

	public int getLabelTextSize() {
		return labelTextSize;
	}

	public void setLabelTextSize(int labelTextSize) {
		// The dp argument is converted to pixels before it is stored, so getLabelTextSize returns
		// pixels.
		this.labelTextSize = (int) MetricsConverter.convertDpToPixel(labelTextSize);
	}

	public int getLabelColor() {
		return labelColor;
	}

	public void setLabelColor(int labelColor) {
		this.labelColor = labelColor;
	}

	public int getLabelAlignment() {
		return labelAlignment;
	}
	/**
	 * 
	 * @param alignment
	 * 0->center (default)
	 * 1->left
	 * 2->right
	 */
	public void setLabelAlignment(int alignment) {
		this.labelAlignment = alignment;
	}

	public String getLabelText() {
		return labelText;
	}

	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public boolean getShowLabel() {
		return showLabel;
	}

	public void showLabel(final boolean showLabel) {
		this.showLabel = showLabel;
	}

}

package gr.mivilin.gaugelibrary.lights;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A traffic light. In FULL form it draws a housing with the three lights stacked (red on top, yellow,
 * green) and only the light of the value lit; in COMPACT form it draws only the light of the value.
 * Form and value are set first, then initialize() prepares the drawing.
 */
public class LightsView extends View {

	public enum Form {
		FULL,
		COMPACT
	}

	public enum Value {
		RED,
		YELLOW,
		GREEN
	}

	/**
	 * Alpha of the lights that are off (FULL form).
	 */
	private static final int OFF_ALPHA = 60;

	private static final int HOUSING_COLOR = Color.DKGRAY;

	private Form mForm = Form.FULL;
	private Value mValue = Value.RED;

	private Paint mHousingPaint;
	private Paint mLightPaint;
	private RectF mHousingRect = new RectF();

	public LightsView(Context context) {
		super(context);
	}

	public void setForm(Form form) {
		mForm = form;
	}

	public void setValue(Value value) {
		mValue = value;
	}

	/**
	 * Prepares the paints for the form and value set and redraws the view.
	 */
	public void initialize() {
		mHousingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mHousingPaint.setStyle(Paint.Style.FILL);
		mHousingPaint.setColor(HOUSING_COLOR);
		mLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLightPaint.setStyle(Paint.Style.FILL);
		invalidate();
	}

	private static int colorOf(Value value) {
		switch (value) {
			case GREEN:
				return Color.GREEN;
			case YELLOW:
				return Color.YELLOW;
			case RED:
			default:
				return Color.RED;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// nothing is drawn before initialize()
		if (mLightPaint == null || mValue == null) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}

		if (mForm == Form.COMPACT) {
			float radius = Math.min(width, height) / 2f;
			mLightPaint.setColor(colorOf(mValue));
			canvas.drawCircle(left + width / 2f, top + height / 2f, radius, mLightPaint);
			return;
		}

		// FULL: three lights in a column, each in a third of the height
		mHousingRect.set(left, top, left + width, top + height);
		float corner = Math.min(width, height / 3f) / 4f;
		canvas.drawRoundRect(mHousingRect, corner, corner, mHousingPaint);

		float slot = height / 3f;
		float radius = Math.min(width, slot) / 2f * 0.8f;
		Value[] order = {Value.RED, Value.YELLOW, Value.GREEN};
		for (int i = 0; i < order.length; i++) {
			mLightPaint.setColor(colorOf(order[i]));
			mLightPaint.setAlpha(order[i] == mValue ? 255 : OFF_ALPHA);
			canvas.drawCircle(left + width / 2f, top + slot * i + slot / 2f, radius, mLightPaint);
		}
	}
}

package gr.mivilin.gaugelibrary.speedometer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

/**
 * A half-circle dial from 0 (left) to maxSpeed (right) with coloured ranges along the rim, a labelled
 * major tick every majorTickStep and a needle at the speed set.
 */
public class SpeedometerView extends View {

	/**
	 * Turns a dial position into the label shown at its tick.
	 */
	public interface LabelConverter {
		String getLabelFor(double progress, double maxProgress);
	}

	/**
	 * Duration of the needle's move when setSpeed animates it, in ms.
	 */
	private static final long ANIMATION_DURATION = 800;

	private double mMaxSpeed = 100;
	private double mMajorTickStep = 20;
	private double mSpeed = 0;
	private LabelConverter mLabelConverter;
	private ArrayList<ColoredRange> mColoredRanges = new ArrayList<ColoredRange>();
	private ValueAnimator mAnimator;

	private Paint mRangePaint;
	private Paint mTickPaint;
	private Paint mLabelPaint;
	private Paint mNeedlePaint;
	private RectF mOval = new RectF();

	private static class ColoredRange {
		private double begin;
		private double end;
		private int color;

		private ColoredRange(double begin, double end, int color) {
			this.begin = begin;
			this.end = end;
			this.color = color;
		}
	}

	public SpeedometerView(Context context) {
		super(context);
		mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRangePaint.setStyle(Paint.Style.STROKE);
		mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTickPaint.setColor(Color.DKGRAY);
		mTickPaint.setStyle(Paint.Style.STROKE);
		mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLabelPaint.setColor(Color.DKGRAY);
		mLabelPaint.setTextAlign(Paint.Align.CENTER);
		mNeedlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mNeedlePaint.setColor(Color.BLACK);
		mNeedlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mNeedlePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setLabelConverter(LabelConverter labelConverter) {
		mLabelConverter = labelConverter;
		invalidate();
	}

	public void setMaxSpeed(double maxSpeed) {
		mMaxSpeed = maxSpeed;
		invalidate();
	}

	public void setMajorTickStep(double majorTickStep) {
		mMajorTickStep = majorTickStep;
		invalidate();
	}

	/**
	 * Colours the rim between two dial positions.
	 */
	public void addColoredRange(double begin, double end, int color) {
		mColoredRanges.add(new ColoredRange(begin, end, color));
		invalidate();
	}

	/**
	 * Moves the needle; positions outside 0..maxSpeed stop at the dial's ends.
	 *
	 * @param animate when true the needle moves to the new position, else it jumps there
	 */
	public void setSpeed(double speed, boolean animate) {
		double target = Math.max(0, Math.min(mMaxSpeed, speed));
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		if (!animate) {
			mSpeed = target;
			invalidate();
			return;
		}
		mAnimator = ValueAnimator.ofFloat((float) mSpeed, (float) target);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mSpeed = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	/**
	 * The canvas angle (degrees, clockwise from 3 o'clock) of a dial position: 180 at 0, 360 at maxSpeed.
	 */
	private float angleOf(double position) {
		if (mMaxSpeed <= 0) {
			return 180f;
		}
		return (float) (180 + 180 * position / mMaxSpeed);
	}

	private String labelOf(double position) {
		if (mLabelConverter != null) {
			return mLabelConverter.getLabelFor(position, mMaxSpeed);
		}
		return String.valueOf((int) Math.round(position));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		// the half circle stands on the bottom edge, centred
		float radius = Math.min(width / 2f, height) * 0.9f;
		float centerX = getPaddingLeft() + width / 2f;
		float centerY = getPaddingTop() + height - (Math.min(width / 2f, height) - radius) / 2f;
		float rimWidth = radius / 10f;

		// coloured ranges along the rim
		float rimRadius = radius - rimWidth / 2f;
		mOval.set(centerX - rimRadius, centerY - rimRadius, centerX + rimRadius, centerY + rimRadius);
		mRangePaint.setStrokeWidth(rimWidth);
		for (ColoredRange range : mColoredRanges) {
			double begin = Math.max(0, Math.min(mMaxSpeed, range.begin));
			double end = Math.max(0, Math.min(mMaxSpeed, range.end));
			if (end <= begin) {
				continue;
			}
			mRangePaint.setColor(range.color);
			canvas.drawArc(mOval, angleOf(begin), angleOf(end) - angleOf(begin), false, mRangePaint);
		}

		// major ticks with their labels inside the rim
		mTickPaint.setStrokeWidth(rimWidth / 4f);
		mLabelPaint.setTextSize(radius / 8f);
		if (mMajorTickStep > 0 && mMaxSpeed > 0) {
			for (double position = 0; position <= mMaxSpeed + mMajorTickStep / 1000; position += mMajorTickStep) {
				double angle = Math.toRadians(angleOf(position));
				float cos = (float) Math.cos(angle);
				float sin = (float) Math.sin(angle);
				float outer = radius;
				float inner = radius - rimWidth * 1.5f;
				canvas.drawLine(centerX + outer * cos, centerY + outer * sin, centerX + inner * cos, centerY + inner * sin, mTickPaint);
				float labelRadius = inner - mLabelPaint.getTextSize();
				canvas.drawText(labelOf(position), centerX + labelRadius * cos,
						centerY + labelRadius * sin + mLabelPaint.getTextSize() / 3f, mLabelPaint);
			}
		}

		// the needle and its hub
		double needleAngle = Math.toRadians(angleOf(mSpeed));
		float needleLength = radius - rimWidth;
		mNeedlePaint.setStrokeWidth(rimWidth / 3f);
		canvas.drawLine(centerX, centerY, centerX + needleLength * (float) Math.cos(needleAngle),
				centerY + needleLength * (float) Math.sin(needleAngle), mNeedlePaint);
		canvas.drawCircle(centerX, centerY, rimWidth / 2f, mNeedlePaint);
	}
}

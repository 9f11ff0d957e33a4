package gr.mivilin.merchandize.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger-drawing area of SignatureActivity (R.id.SignatureActivityView). Strokes are drawn in
 * black on a white bitmap of the view's size, which SignatureActivity saves as the signature
 * image; isDrawn tells whether anything was drawn since the last clear.
 */
public class SingatureView extends View {

	private static final float TOUCH_TOLERANCE = 4;

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private final Path mPath = new Path();
	private final Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	private final Paint mPaint = new Paint();
	private float mX, mY;
	private boolean mIsDrawn = false;

	public SingatureView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0)
			return;

		// A new size starts a new white bitmap; what was drawn at the old size is copied on top.
		Bitmap oldBitmap = mBitmap;
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(Color.WHITE);
		if (oldBitmap != null)
			mCanvas.drawBitmap(oldBitmap, 0, 0, mBitmapPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (mBitmap != null)
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPath.reset();
				mPath.moveTo(x, y);
				mX = x;
				mY = y;
				mIsDrawn = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// Short moves are skipped so the quadratic segments stay smooth.
				if (Math.abs(x - mX) >= TOUCH_TOLERANCE || Math.abs(y - mY) >= TOUCH_TOLERANCE) {
					mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
					mX = x;
					mY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
				// The finished stroke is committed to the bitmap, which is what gets saved.
				mPath.lineTo(mX, mY);
				if (mCanvas != null)
					mCanvas.drawPath(mPath, mPaint);
				mPath.reset();
				break;
			default:
				return false;
		}
		invalidate();
		return true;
	}

	/**
	 * The canvas of the saved bitmap; SignatureActivity clears it by drawing white on it.
	 */
	public Canvas getCanvas() {
		return mCanvas;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public boolean getIsDrawn() {
		return mIsDrawn;
	}

	public void setIsDrawn(boolean isDrawn) {
		mIsDrawn = isDrawn;
	}
}

package gr.mivilin.merchandizeClasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gr.mivilin.merchandize.R;

import java.util.StringTokenizer;

/**
 * TileButton is a extended custom class of View class. There are 7 predefined
 * button styles, that optimize the position of the image on the button.
 * TileButton also appends a colored stripe at the left side of the button and
 * the label is positioned according to the image position. The image can be
 * drawn partially or totally beyond the borders of the button. Also the
 * position of the image can be modified and customized manually. All user
 * defined statements should be set before adding the button to an Activity
 * for proper display. The user can access the dimensions of the TileButton and
 * modify according to the button's or other object's position in the Activity.
 * Generally each TileButton has at least one label, one image, width and a
 * stripe. But although the button is created without these four features, they
 * can be easily setted, modified and get.
 */
public class TileButton extends View {

	public static final String LABEL_SANS_SERIF = "Sans Serif";

	public static final String LABEL_SERIF = "Serif";

	public static final String LABEL_MONOSPACE = "Monospace";

	/**
	 * The values 0 to 3 equal Typeface.NORMAL, BOLD, ITALIC and BOLD_ITALIC, so they can be passed
	 * straight to Typeface.create.
	 */
	public static final int LABEL_NORMAL = 0;

	public static final int LABEL_BOLD = 1;

	public static final int LABEL_ITALIC = 2;

	public static final int LABEL_BOLD_ITALIC = 3;

	/**
	 * Codes understood by setButtonStyle. Any other value is ignored there.
	 */
	public static final int BUTTON_STYLE_IMAGE_CENTER = 0;

	public static final int BUTTON_STYLE_IMAGE_LEFT = 1;

	public static final int BUTTON_STYLE_IMAGE_RIGHT = 2;

	public static final int BUTTON_STYLE_IMAGE_TOP = 3;

	public static final int BUTTON_STYLE_IMAGE_BOTTOM = 4;

	public static final int BUTTON_STYLE_IMAGE_BACKGROUND = 5;

	public static final int BUTTON_STYLE_IMAGE_NO_IMAGE = 6;

	/**
	 * Stripe widths in density-independent units. The setters multiply them by the display
	 * density.
	 */
	public static final float THIN_STRIPE_WIDTH = 10;

	public static final float WIDE_STRIPE_WIDTH = 30;

	public static final float XTHIN_STRIPE_WIDTH = 20;

	public static final float XWIDE_STRIPE_WIDTH = 60;

	/**
	 * -1 means the density is not known. The constructors replace it, and the setters skip scaling
	 * only while it is still -1.
	 */
	private float dpi_factor = -1;

	private String label;

	private String label2;

	private float textPosX = 0;

	private float textPosY = 0;

	private float textPosX2 = 0;

	private float textPosY2 = 0;

	private float textMaxWidth = -1;

	private float textMaxHeight = -1;

	private float textMaxWidth2 = -1;

	private float textMaxHeight2 = -1;

	private int textColor = Color.BLACK;

	private float textSize = 10;

	private Typeface textTypeFace = null;

	private int textColor2 = Color.BLACK;

	private float textSize2 = 10;

	private Typeface textTypeFace2 = null;

	private float imagePosX = 0;

	private float imagePosY = 0;

	private int imageResId;

	private Bitmap image;

	private Bitmap scaledImage;

	private int imageWidth = 1;

	private int imageHeight = 1;

	private Paint imagePaint = null;

	private int backgroundColor = Color.WHITE;

	private int backgroundColor2 = Color.WHITE;

	private float buttonWidth = 0;

	private float buttonHeight = 0;

	private double colorLightenAmount = 0.65;

	private boolean enableGradient = true;

	private GradientDrawable backgroundGradient = null;

	private float stripeWidth = 30;

	private int stripeColor = Color.WHITE;

	private int backgroundColorInTouch = Color.BLACK;

	/**
	 * True from ACTION_DOWN until the gesture ends. onDraw uses it to apply the touch color.
	 */
	private boolean is_tapped = false;

	private Spanned spannedLabel;

	private TextView spannedLabelTextView;

	private float spannedLabelPosX = 0;

	private float spannedLabelPosY = 0;

	private float spannedLabelSize = -1;

	private int spannedLabelColor = Color.BLACK;

	private GradientDrawable gradient = null;

	private Rect bounds_rect = null;

	/**
	 * Paints are created once and reused across frames to avoid allocating in onDraw.
	 */
	private Paint p1 = null;

	private Paint p2 = null;

	private Paint p3 = null;

	private Paint p4 = null;

	private Paint p5 = null;

	private LinearLayout layout = null;

	private Context context;

	// ------------------ Constructors--------------------------

	/**
	 * 
	 * A TileButton constructor that creates the button with label and image.
	 * The {@code TileButton#TileButton(Context, String)} and {@code
	 * TileButton#TileButton(Context)} create the button without image, whereas
	 * the image can be set later.
	 * 
	 * @param context The application Context
	 * @param imageResId The resource Id of the image
	 * @param label The string that represents the button
	 **/
	public TileButton(Context context, int imageResId, String label) {
		super(context);
		this.context = context;
		// This is read in every constructor, so the setters always scale by the density. The value
		// -1 remains only as the declared initial value.
		dpi_factor = this.getResources().getDisplayMetrics().density;
		this.label = label;
		this.imageResId = imageResId;
		try {
			// decodeResource yields null for data it cannot decode. An OutOfMemoryError is caught,
			// so the button still appears without an image.
			this.image = BitmapFactory.decodeResource(
					this.context.getResources(), this.imageResId);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The bitmap is shown at its own size until a size setter or a style rescales it.
		this.scaledImage = image;
		// Because the view is not focusable, the first tap in touch mode triggers the click
		// instead of only taking focus.
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
		this.setBackgroundColor(backgroundColor);
		// Required so that super.onTouchEvent handles presses and performs the click.
		this.setClickable(true);
	}

	/**
	 * 
	 * A TileButton constructor that creates the button with image. The label
	 * can be setted latter.
	 * 
	 * @param context The application Context
	 * @param imageResId The resource Id of the image
	 **/
	public TileButton(Context context, int imageResId) {
		super(context);
		this.context = context;
		dpi_factor = this.getResources().getDisplayMetrics().density;
		this.imageResId = imageResId;
		try {
			this.image = BitmapFactory.decodeResource(
					this.context.getResources(), this.imageResId);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.scaledImage = image;
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
		this.setBackgroundColor(backgroundColor);
		this.setClickable(true);
	}

	/**
	 * 
	 * A TileButton constructor that creates the button with label. The image
	 * can be setted latter.
	 * 
	 * @param context The application Context
	 * @param label The string that represents the button
	 **/

	public TileButton(Context context, String label) {
		super(context);
		this.context = context;
		dpi_factor = this.getResources().getDisplayMetrics().density;
		this.label = label;
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
		this.setBackgroundColor(backgroundColor);
		this.setClickable(true);
	}

	/**
	 * 
	 * A TileButton constructor that creates the button without label and
	 * image. Both can be setted latter.
	 * 
	 * @param context The application Context
	 **/

	public TileButton(Context context) {
		super(context);
		this.context = context;
		dpi_factor = this.getResources().getDisplayMetrics().density;
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
		this.setBackgroundColor(backgroundColor);
		this.setClickable(true);
	}

	/**
	 * 
	 * A TileButton constructor that reads the label, image and style of the
	 * button from the XML attributes.
	 * 
	 * @param context The application Context
	 * @param attrs attributes are optional
	 **/
	public TileButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		dpi_factor = this.getResources().getDisplayMetrics().density;
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
		this.setBackgroundColor(backgroundColor);
		this.setClickable(true);
		// Both factors equal the display density. X sizes read as plain numbers use the first and Y
		// sizes the second. Dimension attributes are read already in pixels.
		float div_factor_x = this.getResources().getDisplayMetrics().density;
		float div_factor_y = this.getResources().getDisplayMetrics().density;
		final TypedArray styledAttrs = this.context.obtainStyledAttributes(
				attrs, R.styleable.TileButton, 0, 0);

		/* XML Attributed Resources */
		label = styledAttrs.getString(R.styleable.TileButton_label);

		textPosX = styledAttrs.getDimension(R.styleable.TileButton_labelPosX, 0);
		textPosY = styledAttrs.getDimension(R.styleable.TileButton_labelPosY, 0);
		// An absent max size keeps -1, which means not set.
		if (styledAttrs.hasValue(R.styleable.TileButton_labelMaxWidth)) {
			textMaxWidth = (int) (styledAttrs.getInt(
			        R.styleable.TileButton_labelMaxWidth, -1) * div_factor_x);
		}
		if (styledAttrs.hasValue(R.styleable.TileButton_labelMaxHeight)) {
			textMaxHeight = (int) (styledAttrs.getInt(
			        R.styleable.TileButton_labelMaxHeight, -1) * div_factor_y);
		}
		// The two factors are equal, so their mean is the density. A size of 10 at density 2
		// becomes 20 px.
		textSize = styledAttrs.getFloat(R.styleable.TileButton_labelTextSize,
				10)
				* ((div_factor_x + div_factor_y) / 2);
		textColor = styledAttrs.getColor(R.styleable.TileButton_labelColor,
				Color.BLACK);

		// Integer.MAX_VALUE marks an absent image attribute. In that case image and scaledImage
		// stay null and no image is drawn.
		imageResId = styledAttrs.getResourceId(R.styleable.TileButton_image,
				Integer.MAX_VALUE);
		if (this.imageResId != Integer.MAX_VALUE) {
			try {
				this.image = BitmapFactory.decodeResource(
						this.context.getResources(), this.imageResId);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.scaledImage = image;
		}
		imagePosX = styledAttrs.getDimension(R.styleable.TileButton_imagePosX, 0);

		imagePosY = styledAttrs.getDimension(R.styleable.TileButton_imagePosY, 0);

		// An absent size attribute keeps the default image size of 1, as in the other constructors.
		if (styledAttrs.hasValue(R.styleable.TileButton_imageWidth)) {
			imageWidth = (int) (styledAttrs.getInt(
			        R.styleable.TileButton_imageWidth, -1) * div_factor_x);
		}

		if (styledAttrs.hasValue(R.styleable.TileButton_imageHeight)) {
			imageHeight = (int) (styledAttrs.getInt(
			        R.styleable.TileButton_imageHeight, -1) * div_factor_y);
		}
		if (image != null && styledAttrs.hasValue(R.styleable.TileButton_imageWidth)
				&& styledAttrs.hasValue(R.styleable.TileButton_imageHeight)) {
			// Rescaled from the decoded original so the size attributes take effect immediately.
			scaledImage = Bitmap.createScaledBitmap(image, imageWidth,
					imageHeight, true);
		}

		backgroundColor = styledAttrs.getColor(R.styleable.TileButton_background,
				Color.WHITE);
		colorLightenAmount = styledAttrs.getFloat(
				R.styleable.TileButton_ColorLighten, (float) 0.65);

		// A null family, from an absent attribute, gives the default family in the requested
		// style. Style values 0 to 3 match LABEL_NORMAL through LABEL_BOLD_ITALIC.
		textTypeFace = Typeface.create(
				styledAttrs.getString(R.styleable.TileButton_labelTypeface),
				styledAttrs.getInt(R.styleable.TileButton_labelStyle, 0));

		// The TypedArray must not be read after this point. All attributes are copied out above.
		styledAttrs.recycle();

	}

	/* Constructors Section ends */

	// ------------------ Class Methods (getters-setters)--------------------

	/**
	 * Defines the style of the button. For convenience the styles that can be
	 * selected are at 7 and included as stated constants:
	 * <ul>
	 * <li>BUTTON_STYLE_IMAGE_CENTER</li>
	 * <li>BUTTON_STYLE_IMAGE_LEFT</li>
	 * <li>BUTTON_STYLE_IMAGE_RIGHT</li>
	 * <li>BUTTON_STYLE_IMAGE_TOP</li>
	 * <li>BUTTON_STYLE_IMAGE_BOTTOM</li>
	 * <li>BUTTON_STYLE_IMAGE_BACKGROUND</li>
	 * <li>BUTTON_STYLE_IMAGE_NO_IMAGE</li>
	 * </ul>
	 * 
	 * @param code The Button Style Constant
	 **/

	public void setButtonStyle(int code) {
		// Every style returns without change while buttonWidth or buttonHeight is 0, so set the
		// size first. Each style except NO_IMAGE reads label.length(), and all of them measure the
		// label, so a null label throws. A style overwrites the image size, image position and
		// label position, so manual positions must be set after it. Unknown codes are ignored.
		switch (code) {
			case BUTTON_STYLE_IMAGE_BACKGROUND:
				this.createBackgroundImage();
				break;
			case BUTTON_STYLE_IMAGE_BOTTOM:
				this.createBottomImage();
				break;
			case BUTTON_STYLE_IMAGE_CENTER:
				this.createCenterImageTile();
				break;
			case BUTTON_STYLE_IMAGE_LEFT:
				this.createLeftImageTile();
				break;
			case BUTTON_STYLE_IMAGE_NO_IMAGE:
				this.createNoImage();
				break;
			case BUTTON_STYLE_IMAGE_RIGHT:
				this.createRightImage();
				break;
			case BUTTON_STYLE_IMAGE_TOP:
				this.createTopImage();
				break;
			default:
				break;
		}

	}

	/**
	 * Sets the stripe width to one of the predefined value. False selects the
	 * thin stripe (10) and true the wide stripe (30).
	 * 
	 * The width is scalled according to the screen resolution.
	 * 
	 * @param isWide The value of the width
	 * 
	 **/
	public void setStripeWidthWide(boolean isWide) {

		if (isWide) {

			// The stored width is already in pixels, and getStripeWidth returns it in that form.
			if (dpi_factor == -1) {
				this.stripeWidth = WIDE_STRIPE_WIDTH;
			} else {
				this.stripeWidth = (WIDE_STRIPE_WIDTH) * dpi_factor;
			}
		} else {

			if (dpi_factor == -1) {
				this.stripeWidth = THIN_STRIPE_WIDTH;
			} else {
				this.stripeWidth = (THIN_STRIPE_WIDTH) * dpi_factor;
			}
		}

	}

	/**
	 * 
	 * Sets the stripe width to the desired value
	 * 
	 * The width is scalled according to the screen resolution.
	 * 
	 * @param stripeWid The desiried value of the width
	 * 
	 * @see #setStripeWidthWide(boolean)
	 * 
	 **/

	public void setStripeWidth(float stripeWid) {
		if (dpi_factor == -1) {
			this.stripeWidth = stripeWid;
		} else {
			this.stripeWidth = stripeWid * dpi_factor;
		}
	}

	/**
	 * 
	 * Sets the stripe color to the desired value.
	 * 
	 * @param color is the color of the stripe
	 */
	public void setStripeColor(int color) {
		this.stripeColor = color;
	}

	/**
	 * 
	 * Sets the first background color of the button for normal state.
	 * 
	 * @param color The background color of the button
	 * 
	 **/
	public void setColorBackground(int color) {
		this.backgroundColor = color;
	}

	/**
	 * 
	 * Sets the second background color of the button for normal state. This
	 * color is used only by the gradient background.
	 * 
	 * @param color The background color of the button during gradient
	 * 
	 **/
	public void setColorBackgound2(int color) {
		this.backgroundColor2 = color;
	}

	/**
	 * 
	 * Sets the background color of the button for touch state.
	 * 
	 * @param color The background color of the button during touch
	 * 
	 **/
	public void setColorBackgroundInTouch(int color) {
		this.backgroundColorInTouch = color;
	}

	/**
	 * Sets the resource Id of the image and loads the image which represents
	 * the button.
	 * 
	 * @param resId The resource Id of the image
	 */
	public void setImage(int resId) {
		// If decoding throws, image keeps the previous bitmap, and scaledImage is reset to that
		// bitmap unscaled. In every case any earlier size is lost, so resize after calling this.
		this.imageResId = resId;
		try {
			this.image = BitmapFactory.decodeResource(
					this.context.getResources(), imageResId);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.scaledImage = image;
	}

	/**
	 * Sets the horizontal position of the image and returns whether the image
	 * is fully contained in the borders of the button with the setted position.
	 * Position in axis X is scalled according to the screen resolution.
	 * 
	 * @param x is the image position at axis X according to the button
	 * 
	 * @return boolean value which checks if x is in bounds
	 */
	public boolean setImagePositionX(float x) {

		if (dpi_factor == -1) {
			this.imagePosX = x;
		} else {
			this.imagePosX = x * dpi_factor;
		}
		// The comparison is strict, so an image whose right edge lies exactly on the button edge
		// counts as out of bounds. For example, x 60 plus width 40 on a 100 px button returns
		// false. All values are compared in pixels.
		if (imagePosX + imageWidth < buttonWidth) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the vertical position of the image and returns whether the image is
	 * fully contained in the borders of the button with the setted position.
	 * Position in axis Y is scalled according to the screen resolution.
	 * 
	 * @param y is the image position at axis Y according to the button
	 * 
	 * @return boolean value which checks if y is in bounds
	 */
	public boolean setImagePositionY(float y) {

		if (dpi_factor == -1) {
			this.imagePosY = y;
		} else {
			this.imagePosY = y * dpi_factor;
		}

		if (imagePosY + imageHeight < buttonHeight) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets both the horizontal and the vertical position of the image and
	 * returns whether the image is fully contained in the borders of the button
	 * with the setted position. Positions are scalled according to the screen
	 * resolution.
	 * 
	 * @param x is the image position at axis X according to the button
	 * @param y is the image position at axis Y according to the button
	 * 
	 * @return boolean value which checks if x and y are in bounds
	 */
	public boolean setImagePosition(float x, float y) {

		if (dpi_factor == -1) {
			this.imagePosX = x;
			this.imagePosY = y;
		} else {
			this.imagePosX = x * dpi_factor;
			this.imagePosY = y * dpi_factor;
		}
		boolean checkX = false;
		boolean checkY = false;
		if (imagePosX + imageWidth < buttonWidth) {
			checkX = true;
		}
		if (imagePosY + imageHeight < buttonHeight) {
			checkY = true;
		}
		return (checkX && checkY);
	}

	/**
	 * Sets the image width to the desired value and rescales the image if one
	 * is loaded. The given width is checked against the button width by the
	 * returned value. Width is scalled according to the screen resolution.
	 * 
	 * @param width Image width
	 * 
	 * @param scale Whether filtering is applied when the image is scaled
	 * 
	 * @return boolean value which checks if width is not greater than button
	 *         width;
	 */
	public boolean setImageWidth(int width, boolean scale) {

		if (dpi_factor == -1) {
			this.imageWidth = width;
		} else {
			// A width of 0 or less makes createScaledBitmap throw IllegalArgumentException when an
			// image is loaded.
			this.imageWidth = (int) (width * dpi_factor);
		}

		if (image != null) {
			// Scaling starts from the original bitmap, not from scaledImage, so repeated resizing
			// does not compound quality loss. The current imageHeight is used, which is 1 unless
			// set, so setImageSize avoids a 1 px tall intermediate.
			scaledImage = Bitmap.createScaledBitmap(image, imageWidth,
					imageHeight, scale);
		}

		if (width <= buttonWidth) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the image height to the desired value and rescales the image if one
	 * is loaded. The given height is checked against the button height by the
	 * returned value. Height is scalled according to the screen resolution.
	 * 
	 * @param height Image height
	 * 
	 * @param scale Whether filtering is applied when the image is scaled
	 * 
	 * @return boolean value which checks if height is not greater than button
	 *         height;
	 */
	public boolean setImageHeight(int height, boolean scale) {

		if (dpi_factor == -1) {
			this.imageHeight = height;
		} else {
			this.imageHeight = (int) (height * dpi_factor);
		}
		if (image != null) {
			scaledImage = Bitmap.createScaledBitmap(image, imageWidth,
					imageHeight, scale);
		}
		if (height <= buttonHeight) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the image size to the desired values and rescales the image if one
	 * is loaded. The given size is checked against the button width and height
	 * by the returned value. Dimensions are scalled according to the screen
	 * resolution.
	 * 
	 * @param height Image height
	 * @param width Image width
	 * 
	 * @param scale Whether filtering is applied when the image is scaled
	 * @return boolean value which checks if the size is not greater than button
	 *         width and height;
	 */
	public boolean setImageSize(int width, int height, boolean scale) {

		if (dpi_factor == -1) {
			this.imageHeight = height;
			this.imageWidth = width;
		} else {
			this.imageHeight = (int) (height * dpi_factor);
			this.imageWidth = (int) (width * dpi_factor);
		}

		if (image != null) {
			// Rescales once, for both dimensions together.
			scaledImage = Bitmap.createScaledBitmap(image, imageWidth,
					imageHeight, scale);
		}

		if (width <= buttonWidth && height <= buttonHeight) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the paint used to draw the button image.
	 * 
	 * @param imgPaint The painting info of the image
	 */
	public void setImagePaint(Paint imgPaint) {
		this.imagePaint = imgPaint;
	}

	/**
	 * Sets the label of the button. Character limitation is not provided and
	 * the string contains all the character given.
	 * 
	 * @param label the string that represents the button
	 * 
	 * @see TileButton#TileButton(Context, int, String)
	 * @see TileButton#TileButton(Context, String)
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Sets the second label of the button. Character limitation is not provided
	 * and the string contains all the character given. The second label is
	 * drawn before the first label.
	 * 
	 * @param label the string that represents the second label
	 * 
	 * @see TileButton#TileButton(Context, int, String)
	 * @see TileButton#TileButton(Context, String)
	 */
	public void setSecondLabel(String label) {
		this.label2 = label;
	}

	/**
	 * Sets the horizontal position of the first label. Position in axis x is
	 * scalled according to the screen resolution.
	 * 
	 * @param x is the label position at axis X according to the button
	 * 
	 * @see TileButton#setImagePositionX(float)
	 */
	public void setLabelPositionX(float x) {

		if (dpi_factor == -1) {
			this.textPosX = x;
		} else {
			this.textPosX = x * dpi_factor;
		}

	}

	/**
	 * Sets the horizontal position of the second label. Position in axis
	 * x is scalled according to the screen resolution.
	 * 
	 * @param x is the label position at axis X according to the button
	 * 
	 * @see TileButton#setImagePositionX(float)
	 */
	public void setSecondLabelPositionX(float x) {

		if (dpi_factor == -1) {
			this.textPosX2 = x;
		} else {
			this.textPosX2 = x * dpi_factor;
		}

	}

	/**
	 * Sets the vertical position of the first label. Position in axis Y is
	 * scalled according to the screen resolution.
	 * 
	 * @param y is the label position at axis Y according to the button
	 * 
	 * @see TileButton#setImagePositionY(float)
	 */
	public void setLabelPositionY(float y) {

		if (dpi_factor == -1) {
			this.textPosY = y;
		} else {
			this.textPosY = y * dpi_factor;
		}

	}

	/**
	 * Sets the vertical position of the second label. Position in axis
	 * Y is scalled according to the screen resolution.
	 * 
	 * @param y is the label position at axis Y according to the button
	 * 
	 * @see TileButton#setImagePositionY(float)
	 */
	public void setSecondLabelPositionY(float y) {

		if (dpi_factor == -1) {
			this.textPosY2 = y;
		} else {
			this.textPosY2 = y * dpi_factor;
		}

	}

	/**
	 * Sets both the horizontal and the vertical position of the first label.
	 * Position in axis X and Y is scalled according to the screen resolution.
	 * 
	 * @param x is the label position at axis X according to the button
	 * @param y is the label position at axis Y according to the button
	 * 
	 * @see TileButton#setImagePosition(float, float)
	 */
	public void setLabelPosition(float x, float y) {
		if (dpi_factor == -1) {
			this.textPosX = x;
			this.textPosY = y;
		} else {
			this.textPosX = x * dpi_factor;
			this.textPosY = y * dpi_factor;
		}
	}

	/**
	 * Sets both the horizontal and the vertical position of the second label.
	 * Position in axis X and Y is scalled according to the screen resolution.
	 * 
	 * @param x is the label position at axis X according to the button
	 * @param y is the label position at axis Y according to the button
	 * 
	 * @see TileButton#setImagePosition(float, float)
	 */
	public void setSecondLabelPosition(float x, float y) {

		if (dpi_factor == -1) {
			this.textPosX2 = x;
			this.textPosY2 = y;
		} else {
			this.textPosX2 = x * dpi_factor;
			this.textPosY2 = y * dpi_factor;
		}

	}

	/**
	 * Sets the color of the first label. Default color is 0xFF000000 which is
	 * set in the declaration. Colors have the format 0xAARRGGBB as described
	 * in the documentation of android.graphics.Color
	 * 
	 * @param color is the color of the label text
	 */
	public void setLabelColor(int color) {
		this.textColor = color;
	}

	/**
	 * Sets the color of the second label. Default color is 0xFF000000 which is
	 * set in the declaration. Colors have the format 0xAARRGGBB as described
	 * in the documentation of android.graphics.Color
	 * 
	 * @param color is the color of the second label text
	 */
	public void setSecondLabelColor(int color) {
		this.textColor2 = color;
	}

	/**
	 * Sets the size of the text of the first label. Default value is 10. Size
	 * is scalled according to the screen resolution.
	 * 
	 * @param size is the size of the text of the first label
	 */
	public void setLabelTextSize(float size) {
		if (dpi_factor == -1) {
			this.textSize = size;
		} else {
			this.textSize = size * dpi_factor;
		}
	}

	/**
	 * Sets the size of the text of the second label. Default value is 10. Size
	 * is scalled according to the screen resolution.
	 * 
	 * @param size is the size of the second text of the label
	 */

	public void setSecondLabelTextSize(float size) {
		if (dpi_factor == -1) {
			this.textSize2 = size;
		} else {
			this.textSize2 = size * dpi_factor;
		}
	}

	/**
	 * Sets the text style of the first label. Not all fonts have all the
	 * typeface options. The typeface is created with
	 * {@code Typeface.create(String, int)}.
	 * 
	 * @param textStyle is the family name of the type face of the first label
	 * @param style the aditional style of the type face
	 */
	public void setLabelTextStyle(String textStyle, int style) {

		this.textTypeFace = Typeface.create(textStyle, style);

	}

	/**
	 * 
	 * Sets the text style of the second label. Not all fonts have all the
	 * typeface options. The typeface is created with
	 * {@code Typeface.create(String, int)}.
	 * 
	 * @param textStyle is the family name of the type face of the second label
	 * @param style the aditional style of the type face
	 */

	public void setSecondLabelTextStyle(String textStyle, int style) {

		this.textTypeFace2 = Typeface.create(textStyle, style);
	}

	/**
	 * Sets the type face of the first label.
	 * 
	 * @param textStyle is the type face of the first label
	 */

	public void setLabelTextStyle(Typeface textStyle) {

		this.textTypeFace = textStyle;
	}

	/**
	 * Sets the type face of the second label.
	 * 
	 * @param textStyle is the type face of the second label
	 */

	public void setSecondLabelTextStyle(Typeface textStyle) {

		this.textTypeFace2 = textStyle;
	}

	/**
	 * Sets the max width of the first label. The width is scalled according to
	 * the screen resolution.
	 * 
	 * @param maxWidth is the desired max width
	 */
	public void setLabelTextMaxWidth(float maxWidth) {

		if (dpi_factor == -1) {
			this.textMaxWidth = maxWidth;
		} else {
			this.textMaxWidth = maxWidth * dpi_factor;
		}

	}

	/**
	 * Sets the max width of the second label. The width is scalled according to
	 * the screen resolution.
	 * 
	 * @param maxWidth is the desired max width
	 */
	public void setSecondLabelTextMaxWidth(float maxWidth) {

		if (dpi_factor == -1) {
			this.textMaxWidth2 = maxWidth;
		} else {
			this.textMaxWidth2 = maxWidth * dpi_factor;
		}

	}

	/**
	 * Is the same with the setLabelTextMaxWidth but for the height. The height
	 * is scalled according to the screen resolution.
	 * 
	 * @param maxHeight is the desired max height
	 */
	public void setLabelTextMaxHeight(float maxHeight) {

		if (dpi_factor == -1) {
			this.textMaxHeight = maxHeight;
		} else {
			this.textMaxHeight = maxHeight * dpi_factor;
		}

	}

	/**
	 * Is the same with the setSecondLabelTextMaxWidth but for the height. The
	 * height is scalled according to the screen resolution.
	 * 
	 * @param maxHeight is the desired max height
	 */
	public void seSecondtLabelTextMaxHeight(float maxHeight) {

		if (dpi_factor == -1) {
			this.textMaxHeight2 = maxHeight;
		} else {
			this.textMaxHeight2 = maxHeight * dpi_factor;
		}

	}

	/**
	 * Sets both the max width and the max height of the label. Height and
	 * width are scalled according to the screen resolution.
	 * 
	 * @param maxWidth the desired max width
	 * @param maxHeight the desired max height
	 */
	public void setLabelTextMaxSize(float maxWidth, float maxHeight) {

		if (dpi_factor == -1) {
			this.textMaxWidth = maxWidth;
			this.textMaxHeight = maxHeight;
		} else {
			this.textMaxWidth = maxWidth * dpi_factor;
			this.textMaxHeight = maxHeight * dpi_factor;
		}

	}

	/**
	 * Sets both the max width and the max height of the second label. Height
	 * and width are scalled according to the screen resolution.
	 * 
	 * @param maxWidth the desired max width
	 * @param maxHeight the desired max height
	 */

	public void setSecondLabelTextMaxSize(float maxWidth, float maxHeight) {

		if (dpi_factor == -1) {
			this.textMaxWidth2 = maxWidth;
			this.textMaxHeight2 = maxHeight;
		} else {
			this.textMaxWidth2 = maxWidth * dpi_factor;
			this.textMaxHeight2 = maxHeight * dpi_factor;
		}

	}

	/**
	 * 
	 * Sets the label text in a {@code android.text.Spanned} format. A new
	 * TextView holding the spanned text is created, so the TextView is not
	 * null only after this method is used.
	 * 
	 * @param fromString the label of the TileButton
	 */
	public void setSpannedLabel(Spanned fromString) {

		this.spannedLabel = fromString;
		// Each call creates a new TextView. The spanned label is drawn only after this method has
		// run.
		spannedLabelTextView = new TextView(context);
		spannedLabelTextView.setText(this.spannedLabel);

	}

	/**
	 * Sets the position on axis x of the label with Spanned format. Position on
	 * axis X is scalled according to the screen resolution.
	 * 
	 * @param x position on axis x
	 */
	public void setSpannedLabelPositionX(float x) {

		if (dpi_factor == -1) {
			this.spannedLabelPosX = x;
		} else {
			this.spannedLabelPosX = x * dpi_factor;
		}

	}

	/**
	 * Sets the position on axis y of the label with Spanned format. Position on
	 * axis Y is scalled according to the screen resolution.
	 * 
	 * @param y position on axis y
	 */
	public void setSpannedLabelPositionY(float y) {

		if (dpi_factor == -1) {
			this.spannedLabelPosY = y;
		} else {
			this.spannedLabelPosY = y * dpi_factor;
		}

	}

	/**
	 * Sets both positions on axis x and y of the label with Spanned format.
	 * Positions are scalled according to the screen resolution.
	 * 
	 * @param x position on axis x
	 * @param y position on axis y
	 */
	public void setSpannedLabelPosition(float x, float y) {

		if (dpi_factor == -1) {
			this.spannedLabelPosX = x;
			this.spannedLabelPosY = y;
		} else {
			this.spannedLabelPosX = x * dpi_factor;
			this.spannedLabelPosY = y * dpi_factor;
		}

	}

	/**
	 * Sets the text size of the Spanned label. The default value is -1, in
	 * which case the text size of the TextView is left unchanged. The size is
	 * not scalled.
	 * 
	 * @param textSize the desired size of the spanned label text
	 * 
	 */
	public void setSpannedTextSize(float textSize) {

		this.spannedLabelSize = textSize;
	}

	/**
	 * Sets the color of the Spanned label text in ARGB format. The default
	 * color is BLACK (0xFF000000).
	 * 
	 * @param color is the desired color
	 * 
	 */

	public void setSpannedLabelColor(int color) {
		this.spannedLabelColor = color;
	}

	/**
	 * Sets the color lighten factor.
	 * 
	 * @param lightenScalar is the amount of the light enhanced in each tone of
	 *        the color as a factor.
	 * 
	 * @see #setColorBackgound2(int)
	 * @see #setColorBackground(int)
	 */

	public void setColorLightenAmount(double lightenScalar) {

		this.colorLightenAmount = lightenScalar;

	}

	/**
	 * Enables the gradient filling of the button background.
	 * 
	 * @param isEnabled true or false for enabling or disabling.
	 */

	public void enableGradient(boolean isEnabled) {

		this.enableGradient = isEnabled;

	}

	/**
	 * Set a custom gradient background. If it is not set, a gradient from the
	 * two background colors is drawn when the gradient is enabled.
	 * 
	 * @param gradient The gradient color gradient
	 */

	public void setBackgroundGradient(GradientDrawable gradient) {

		this.backgroundGradient = gradient;
	}

	/**
	 * Sets the button width. The width is scalled according to the screen
	 * resolution.
	 * 
	 * @param buttonWidth The width of the button
	 */

	public void setButtonWidth(float buttonWidth) {

		if (dpi_factor == -1) {
			this.buttonWidth = buttonWidth;
		} else {
			this.buttonWidth = buttonWidth * dpi_factor;
		}

	}

	/**
	 * sets the button height. The height is scalled according to the screen
	 * resolution.
	 * 
	 * @param buttonHeight the height of the button
	 */

	public void setButtonHeight(float buttonHeight) {

		if (dpi_factor == -1) {
			this.buttonHeight = buttonHeight;
		} else {
			this.buttonHeight = buttonHeight * dpi_factor;
		}

	}

	/**
	 * Sets the size of the button with dimensions of width and height. The
	 * dimensions are scalled according to the screen resolution.
	 * 
	 * @param buttonWidth The width of the button
	 * @param buttonHeight The height of the button
	 */
	public void setButtonSize(float buttonWidth, float buttonHeight) {

		if (dpi_factor == -1) {
			this.buttonWidth = buttonWidth;
			this.buttonHeight = buttonHeight;
		} else {
			this.buttonWidth = buttonWidth * dpi_factor;
			this.buttonHeight = buttonHeight * dpi_factor;
		}

	}

	/**
	 * Returns the stripe width.
	 * 
	 * @return stripeWid width of the stripe
	 */
	public float getStripeWidth() {
		return stripeWidth;
	}

	/**
	 * Returns the stripe color.
	 * 
	 * @return stripeColor color of the stripe
	 */
	public int getStripeColor() {
		return stripeColor;
	}

	/**
	 * Returns the first background color of the button.
	 * 
	 * @return color The background color
	 */
	public int getBackgroundColor() {

		return backgroundColor;

	}

	/**
	 * Returns the color of the button in a touch state.
	 * 
	 * @return color The background color in touch state
	 */

	public int getBackgroundColorInTouch() {

		return this.backgroundColorInTouch;

	}

	/**
	 * Returns the resource Id of the button image
	 * 
	 * @return resId The resource Id of the image
	 */

	public int getImageResId() {

		return imageResId;

	}

	/**
	 * Returns the horizontal position of the image
	 * 
	 * @return posX the position of the image at axis X
	 * 
	 * @see TileButton#getLabelPositionX()
	 */
	public float getImagePositionX() {

		return imagePosX;
	}

	/**
	 * Returns the vertical position of the image
	 * 
	 * @return posY the hight position of the image in the axis Y
	 * 
	 * @see TileButton#getLabelPositionY()
	 */
	public float getImagePositionY() {

		return imagePosY;
	}

	/**
	 * Checks if the images exceeds the button borders and informs the user for
	 * the status.
	 * 
	 * @return true or false if the image is in button bounds
	 * 
	 * @see TileButton#getLabelPositionY()
	 * @see TileButton#getLabelPositionX()
	 * 
	 */

	public boolean CheckImageInButtonBounds() {

		boolean checkX = false;
		boolean checkY = false;
		// Strict comparisons, the same as in setImagePosition.
		if (imagePosX + imageWidth < buttonWidth) {
			checkX = true;
		}
		if (imagePosY + imageHeight < buttonHeight) {
			checkY = true;
		}
		return (checkX && checkY);
	}

	/**
	 * Checks if the images exceeds only the horizontal border and informs the
	 * user for the status.
	 * 
	 * @return true only if the image position plus the image width is lower
	 *         than the button width
	 */
	public boolean CheckImageInButtonBoundsX() {
		return ((imagePosX + imageWidth) < buttonWidth);
	}

	/**
	 * Checks if the images exceeds only the vertical border and informs the
	 * user for the status.
	 * 
	 * @return true only if the image position plus the image height is lower
	 *         than the button height
	 */

	public boolean CheckImageInButtonBoundsY() {
		return ((imagePosY + imageHeight) < buttonHeight);
	}

	/**
	 * Gets the Image width of the image.
	 * 
	 * @return imageWidth The image width
	 */
	public int getImageWidth() {
		return imageWidth;
	}

	/**
	 * Gets the image height of the image
	 * 
	 * @return imageHeight The image height
	 */
	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * Checks if the image width doesn't exceed the button width
	 * 
	 * @return the Boolean state of the checking.
	 */
	public boolean checkImageWidth() {
		// Unlike CheckImageInButtonBounds, this comparison is inclusive and ignores the image
		// position.
		return imageWidth <= buttonWidth;
	}

	/**
	 * Checks if the image height doesn't exceed the button height
	 * 
	 * @return the Boolean state of the checking.
	 */
	public boolean checkImageHeight() {
		return imageHeight <= buttonHeight;
	}

	/**
	 * Checks if the image sides don't exceed any the buttons sides
	 * 
	 * @return the Boolean state of the checkins
	 */
	public boolean checkImageSize() {
		return ((imageWidth <= buttonWidth) && (imageHeight <= buttonHeight));
	}

	/**
	 * Gets the Image paint of the Button
	 * 
	 * @return imagePaint The image Paint Object if it is setted
	 */
	public Paint getImagePaint() {
		return imagePaint;
	}

	/**
	 * Gets the label of the button
	 * 
	 * @return label The label of the button
	 * 
	 * @see TileButton#setLabel(String)
	 * */
	public String getLabel() {
		return label;
	}

	/**
	 * Gets the second label of the button
	 * 
	 * @return label The second label of the button
	 * 
	 * @see TileButton#setSecondLabel(String)
	 * */
	public String getSecondLabel() {
		return label2;
	}

	/**
	 * Returns the horizontal position of the label
	 * 
	 * @return posX the position of the label at axis X
	 * 
	 * @see TileButton#getImagePositionX()
	 */
	public float getLabelPositionX() {
		return textPosX;
	}

	/**
	 * Returns the horizontal position of the second label
	 * 
	 * @return posX the position of the second label at axis X
	 */
	public float getSecondLabelPositionX() {
		return textPosX2;
	}

	/**
	 * Returns the vertical position of the label
	 * 
	 * @return posY the position of the label at axis Y
	 * 
	 * @see TileButton#getImagePositionY()
	 */

	public float getLabelPositionY() {
		return textPosY;
	}

	/**
	 * Returns the vertical position of the second label
	 * 
	 * @return posY the position of the second label at axis Y
	 */
	public float getSecondLabelPositionY() {
		return textPosY2;
	}

	/**
	 * Returns the current label color. Default color of the label is
	 * 0xFF000000 and it is setted in the declaration.
	 * 
	 * @return The color of the Label
	 * 
	 * @see android.graphics.Color
	 */
	public int getLabelColor() {
		return textColor;
	}

	/**
	 * Returns the color of the second label. Default color of the label is
	 * 0xFF000000 and it is setted in the declaration.
	 * 
	 * @return The color of the second Label
	 * 
	 * @see android.graphics.Color
	 */

	public int getSecondLabelColor() {
		return textColor2;
	}

	/**
	 * Returns the current size of the first label text.
	 * 
	 * @return setted size of the label text
	 */
	public float getLabelTextSize() {
		return textSize;
	}

	/**
	 * Returns the current size of the second label text.
	 * 
	 * @return setted size of the label text
	 */
	public float getSecondLabelTextSize() {
		return textSize2;
	}

	/**
	 * Returns the max width of the first label text. If it is not set the
	 * default value is -1.
	 * 
	 * @return maxWidth the max width condition of the label
	 */
	public float getLabelTextMaxWidth() {
		return textMaxWidth;
	}

	/**
	 * Returns the max width of the second label text. If it is not set the
	 * default value is -1.
	 * 
	 * @return maxWidth the max width condition of the label
	 */

	public float getSecondLabelTextMaxWidth() {
		return textMaxWidth2;
	}

	/**
	 * Returns the max height of the label text. If it is not set the default
	 * value is -1.
	 * 
	 * @return maxHeight the max height condition
	 */

	public float getLabelTextMaxHeight() {
		return textMaxHeight;
	}

	/**
	 * Returns the max height of the second label text. If it is not set the
	 * default value is -1.
	 * 
	 * @return maxHeight the max height condition
	 */

	public float getSecondLabelTextMaxHeight() {
		return textMaxHeight2;
	}

	/**
	 * Returns the Spanned label of the button.
	 * 
	 * @return spannedLabel the label of spanned type
	 */

	public Spanned getSpannedLabel() {
		return spannedLabel;
	}

	/**
	 * Returns the String form of the spanned label.
	 * 
	 * @return the spanned label String
	 */
	public String getSpannedLabelToString() {
		// Throws NullPointerException until setSpannedLabel has been called.
		return spannedLabel.toString();
	}

	/**
	 * Returns the horizontal position of the spanned label
	 * 
	 * @return posX the position of the label at axis X
	 * 
	 * @see TileButton#getImagePositionX()
	 */
	public float getSpannedLabelPosX() {
		return spannedLabelPosX;
	}

	/**
	 * Returns the vertical position of the spanned label
	 * 
	 * @return posY the position of the label in the axis Y
	 * 
	 * @see TileButton#getLabelPositionY()
	 */
	public float getSpannedLabelPosY() {
		return spannedLabelPosY;
	}

	/**
	 * Returns the current size of the spanned label text, or -1 if it is not
	 * set.
	 * 
	 * @return setted size of the label text
	 * 
	 * @see TileButton#setSpannedTextSize(float)
	 */

	public float getSpannedLabelSize() {

		return spannedLabelSize;

	}

	/**
	 * Returns the current color of the Spanned label.
	 * 
	 * @return color of the label
	 */

	public float getSpannedLabelColor() {
		return spannedLabelColor;
	}

	/**
	 * Returns a reference of the TextView which holds the Spanned label. The
	 * TextView is initialized in {@code #setSpannedLabel(Spanned)}.
	 * 
	 * @return the reference to the relative TextView
	 */
	public TextView getSpannedLabelTextView() {
		return spannedLabelTextView;
	}

	/**
	 * Gets the color lighten factor.
	 * 
	 * @return lightenScalar the lighten scalar
	 */
	public double getColorLightenAmount() {
		return colorLightenAmount;
	}

	/**
	 * Checks if the gradient is enabled
	 * 
	 * @return enableGradient true if the gradient is enabled, false otherwise
	 * 
	 * @see #enableGradient(boolean)
	 */
	public boolean isGradientEnabled() {
		return Boolean.valueOf(enableGradient);
	}

	// ------ View specific methods (onTouch, onDraw, Measure, Setters)-------

	/**
	 * Captures the touch events of the button and tracks whether the button is
	 * in the pressed state.
	 * 
	 * @param event The touch event happened with the current TileButton
	 * 
	 * @see View
	 * @see MotionEvent
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass handles the pressed state and performs the click on ACTION_UP, because
		// the view is clickable.
		super.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				is_tapped = true;
				break;
			// Moving keeps the pressed look even after the finger leaves the button.
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				is_tapped = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				is_tapped = false;
				break;
			// Other actions, such as an extra pointer going down, clear the pressed state.
			default:
				is_tapped = false;
				break;
		}

		invalidate();
		// Returning true keeps the MOVE and UP events of this gesture coming to this view.
		return true;
	}

	/**
	 * Draws the background, the border lines, the image, the stripe and the
	 * labels of the TileButton.
	 * 
	 * @param canvas The Canvas object of the Draw-drawable object.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		int[] colors;
		if (enableGradient) {
			colors = new int[] { backgroundColor, backgroundColor2 };

			if (backgroundGradient == null) {
				// The gradient is built once, on the first draw. Values of backgroundColor and
				// backgroundColor2 set after that no longer reach it.
				if (gradient == null) {
					gradient = new GradientDrawable(
							GradientDrawable.Orientation.TOP_BOTTOM, colors);
				}
				// The bounds are read from the first frame's clip and kept. A later size change
				// does not resize the background.
				if (bounds_rect == null) {
					bounds_rect = canvas.getClipBounds();
				}
				gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				gradient.setGradientRadius(canvas.getWidth());
				gradient.setDither(true);
				gradient.setGradientCenter(1.0f, 1.0f);
				gradient.setBounds(bounds_rect);
				gradient.draw(canvas);
			} else {
				if (bounds_rect == null) {
					bounds_rect = canvas.getClipBounds();
				}

				backgroundGradient.setGradientRadius(canvas.getWidth());

				backgroundGradient.setGradientCenter(1.0f, 1.0f);

				backgroundGradient.setBounds(bounds_rect);

				backgroundGradient.draw(canvas);
			}

		} else {
			// The view background is painted before onDraw, so a color set here appears from the
			// next frame.
			this.setBackgroundColor(backgroundColor);

		}

		if (is_tapped) {

			// The same one-frame delay applies. With the gradient enabled, the gradient is painted
			// over this color.
			this.setBackgroundColor(backgroundColorInTouch);

		}

		if (p1 == null) {
			p1 = new Paint();
		}
		p1.setColor(Color.rgb(180, 180, 180));
		// A light top border and a darker bottom border. The bottom line sits at buttonHeight - 1
		// so it stays inside the view. Both lines use buttonWidth and buttonHeight, not the
		// measured size.
		canvas.drawLine(0, 0, buttonWidth, 0, p1);

		if (p2 == null) {
			p2 = new Paint();
		}
		p2.setColor(Color.rgb(120, 120, 120));
		canvas.drawLine(0, buttonHeight - 1, buttonWidth, buttonHeight - 1, p2);

		// Draw the Bitmap (image) of the button
		if (scaledImage != null) {

			// A null imagePaint draws the bitmap with default paint settings.
			canvas.drawBitmap(scaledImage, imagePosX, imagePosY, imagePaint);

		}
		// draw the stripe according to the stripePaint
		if (p3 == null) {
			p3 = new Paint();
		}
		p3.setColor(stripeColor);
		// This must follow setColor, which also takes the alpha from the color. An alpha of 90 of
		// 255 keeps the stripe about 35% opaque, so the image under it shows through.
		p3.setAlpha(90);
		// The initial field width of 30 is stored unscaled, so this branch scales it when drawing.
		// Any stored width that equals exactly 30 is scaled here as well. For example,
		// setStripeWidth(15) at density 2 stores 30, and the stripe is drawn 60 px wide.
		if (this.stripeWidth == WIDE_STRIPE_WIDTH && this.dpi_factor != -1) {
			canvas.drawRect(0, 0, this.stripeWidth * dpi_factor, buttonHeight,
					p3);
		} else {
			canvas.drawRect(0, 0, stripeWidth, buttonHeight, p3);
		}

		// Draw the Second Label Text of the Button if exist
		if (label2 != null) {
			if (p5 == null) {
				p5 = new Paint();
			}
			p5.setColor(textColor2);
			p5.setTextSize(textSize2);
			p5.setTypeface(textTypeFace2);
			p5.setAntiAlias(true);
			p5.setTextAlign(Paint.Align.LEFT);
			// Label positions are text baselines, not top edges.
			drawString(canvas, label2, textPosX2, textPosY2, p5);
		}

		// Draw the Label Text of the Button if exist
		if (label != null) {
			if (p4 == null) {
				p4 = new Paint();
			}

			p4.setColor(textColor);
			p4.setTextSize(textSize);
			p4.setTypeface(textTypeFace);
			p4.setAntiAlias(true);
			p4.setTextAlign(Paint.Align.LEFT);

			drawString(canvas, label, textPosX, textPosY, p4);
		}
		if (spannedLabelTextView != null) {

			// A value of -1 keeps the TextView's own size. Other values go to TextView.setTextSize
			// as sp, which the TextView scales itself, so dpi_factor is not applied.
			if (spannedLabelSize != -1) {
				spannedLabelTextView.setTextSize(spannedLabelSize);
			}
			spannedLabelTextView.setTextColor(spannedLabelColor);

			// A view may have only one parent, so the TextView is detached before being added
			// again. Without this, addView would throw IllegalStateException on the second frame.
			LinearLayout lay = (LinearLayout) spannedLabelTextView.getParent();
			if (lay != null) {
				lay.removeAllViews();
			}
			if (layout == null) {
				layout = new LinearLayout(context);
			}
			layout.addView(this.spannedLabelTextView);
			// A bare pixel count carries no mode bits, so each spec reaches the layout as
			// UNSPECIFIED with that size.
			layout.measure(canvas.getWidth(), canvas.getHeight());
			layout.layout(0, 0, canvas.getWidth(), canvas.getHeight());

			// The translation is not undone. This holds only because nothing is drawn after the
			// spanned label.
			canvas.translate(this.spannedLabelPosX, this.spannedLabelPosY);
			layout.draw(canvas);

		}

	}

	/**
	 * Measures the dimensions of the object according to the calculated values
	 * of the dimensions.
	 * 
	 * @param widthMeasureSpec The value of the measured Width
	 * @param heightMeasureSpec The value of the measured Height
	 * 
	 * @see #measureWidth(int) #measureHeight(int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	/**
	 * Sets the layout parameters of the Button and stores their width and
	 * height as the button size.
	 * 
	 * @param params of the LayoutParams object
	 */
	public void setLayoutParams(LinearLayout.LayoutParams params) {

		// Width and height are stored as given, in pixels and without density scaling.
		// MATCH_PARENT and WRAP_CONTENT arrive as -1 and -2 and give no size, so they keep the
		// earlier one, 0 until set, and the styles wait for a size. This
		// method overloads View.setLayoutParams rather than overriding it, so a call through a
		// ViewGroup.LayoutParams reference bypasses it.
		if (params.width >= 0) {
			this.buttonWidth = params.width;
		}
		if (params.height >= 0) {
			this.buttonHeight = params.height;
		}

		super.setLayoutParams(params);
	}

	/**
	 * Get the measured width of the object, preferring twice the image width.
	 * 
	 * @param measureSpec the specification of the width measure
	 * @return the measured width
	 */
	private int measureWidth(int measureSpec) {
		// Twice the image size. With the default imageWidth of 1, the preferred width is 2 px.
		int preferred = (imageWidth * 2);
		return getMeasurement(measureSpec, preferred);
	}

	/**
	 * Get the measured height of the object, preferring twice the image height.
	 * 
	 * @param measureSpec the specification of the height measure
	 * @return the measured height
	 */
	private int measureHeight(int measureSpec) {
		int preferred = (imageHeight) * 2;
		return getMeasurement(measureSpec, preferred);
	}

	/**
	 * Calculates the measurement of a dimension from the measure spec and the
	 * preferred size.
	 * 
	 * @param measureSpec the measure spec given by the parent
	 * @param preferred just the prefered behavior of the dimension
	 * 
	 * @return the width or height according to the given argument prefered.
	 */
	private int getMeasurement(int measureSpec, int preferred) {
		int specSize = MeasureSpec.getSize(measureSpec);
		int measurement = 0;

		switch (MeasureSpec.getMode(measureSpec)) {
			case MeasureSpec.EXACTLY:
				// The measurement can be only what is used
				measurement = specSize;
				break;
			// WRAP_CONTENT arrives here, giving the preferred size capped by the parent's limit.
			case MeasureSpec.AT_MOST:
				// The measurement can be as large as preferred or spec
				measurement = Math.min(preferred, specSize);
				break;
			default:
				// The measurement is what the preferred for.
				measurement = preferred;
				break;
		}

		return measurement;
	}

	/**
	 * Draws a string into the given canvas at the given position. Multi line
	 * strings are allowed and the lines are separated by the '\n' character.
	 * 
	 * @param canvas is the given canvas where the text should be drawn.
	 * @param str is the string that will be drawn
	 * @param posX is the position of the string on axis x
	 * @param posY is the position of the string on axis y
	 * @param pt is the paint of the text drawn
	 */
	private void drawString(Canvas canvas, String str, float posX, float posY,
			Paint pt) {
		Rect r = new Rect();
		// Bounds are measured on the whole string with the paint it is drawn with. That height sets
		// the spacing of every row.
		pt.getTextBounds(str, 0, str.length(), r);

		int height = r.height();
		// StringTokenizer skips empty tokens, so "a\n\nb" draws two rows, not three. A string made
		// only of line breaks draws nothing.
		StringTokenizer linbreak = new StringTokenizer(str, "\n");
		if (!linbreak.hasMoreTokens()) {
			return;
		}
		String strTk = linbreak.nextToken();
		float row_height;
		if (dpi_factor == -1) {
			row_height = height + 1;
		} else {
			// Example: a measured height of 10 at density 2 puts the rows 12 px apart.
			row_height = height + (1) * dpi_factor;
		}
		canvas.drawText(strTk, posX, posY, pt);

		while (linbreak.hasMoreTokens()) {
			strTk = linbreak.nextToken();
			posY += row_height;
			canvas.drawText(strTk, posX, posY, pt);
		}

	}

	// ------------------------------------------------------------------
	// Java Supporter Methods
	// ------------------------------------------------------------------

	/* 1st Button Style: */
	private void createCenterImageTile() {

		// Example for a 160×80 button: a 40×40 image at (60, 10), with the label baseline at y 65,
		// centered on its measured width.
		if (buttonHeight == 0 || buttonWidth == 0) {
			return;
		}
		imageWidth = (int) (buttonHeight / 2);
		imageHeight = (int) (buttonHeight / 2);
		// imageWidth / 2 is integer division, so an odd width shifts the image half a pixel to the
		// right.
		imagePosX = buttonWidth / 2 - imageWidth / 2;
		imagePosY = (buttonHeight / 16 * 2);

		TextView textView = createTextView(label, textSize, textColor,
				textTypeFace);

		Rect bounds = new Rect();
		textView.getPaint().getTextBounds(label, 0, label.length(), bounds);
		textPosX = buttonWidth / 2 - bounds.width() / 2;
		textPosY = (buttonHeight / 16 * 13);

		if (image != null) {
			scaledImage = Bitmap.createScaledBitmap(image, imageWidth,
					imageHeight, true);
		}
		invalidate();
	}

	/* 2nd Button Style: */
	private void createLeftImageTile() {

		if (buttonHeight == 0 || buttonWidth == 0) {
			return;
		}
		// The image fills the left half at full height. The label starts 5 px, unscaled, to the
		// right of the midline.
		imageWidth = (int) (buttonWidth / 2);
		imageHeight = (int) (buttonHeight);
		imagePosX = 0;
		imagePosY = 0;

		TextView textView = createTextView(label, textSize, textColor,
				textTypeFace);

		Rect bounds = new Rect();
		textView.getPaint().getTextBounds(label, 0, label.length(), bounds);
		textMaxWidth = imageWidth - 5;
		textPosX = (buttonWidth / 2) + 5;
		textPosY = (buttonHeight / 2) - (bounds.height() / 2);

		if (image != null) {
			scaledImage = Bitmap.createScaledBitmap(image, imageWidth,
					imageHeight, true);
		}
		invalidate();

	}

	/* 3rd Button Style */
	private void createRightImage() {

		if (buttonHeight == 0 || buttonWidth == 0) {
			return;
		}
		// The image fills the right half. The label starts 5 px from the left edge, which is
		// inside the stripe whenever the stripe is wider than 5 px.
		imageWidth = (int) (buttonWidth / 2);
		imageHeight = (int) (buttonHeight);
		imagePosX = buttonWidth / 2;
		imagePosY = 0;

		TextView textView = createTextView(label, textSize, textColor,
				textTypeFace);

		Rect bounds = new Rect();
		textView.getPaint().getTextBounds(label, 0, label.length(), bounds);
		textMaxWidth = imageWidth - 5;
		textPosX = 5;
		textPosY = (buttonHeight / 2) - (bounds.height() / 2);

		if (image != null) {
			scaledImage = Bitmap.createScaledBitmap(image, imageWidth,
					imageHeight, true);
		}
		invalidate();
	}

	/* 4th Button Style - Top Image */
	private void createTopImage() {

		if (buttonHeight == 0 || buttonWidth == 0) {
			return;
		}
		// Example for a 200×80 button: a 200×60 image at the top, with the label baseline near y
		// 70, raised by half its measured height.
		imageWidth = (int) buttonWidth;
		imageHeight = (int) (buttonHeight / 8 * 6);
		imagePosX = 0;
		imagePosY = 0;

		TextView textView = createTextView(label, textSize, textColor,
				textTypeFace);

		Rect bounds = new Rect();
		textView.getPaint().getTextBounds(label, 0, label.length(), bounds);
		textPosX = buttonWidth / 2 - bounds.width() / 2;
		textPosY = (buttonHeight / 8 * 7) - (bounds.height() / 2);

		if (image != null) {
			scaledImage = Bitmap.createScaledBitmap(image, imageWidth,
					imageHeight, true);
		}
		invalidate();

	}

	/* 5th Button Style - Bottom Image */
	private void createBottomImage() {

		if (buttonHeight == 0 || buttonWidth == 0) {
			return;
		}
		// Example for a 200×80 button: a 200×60 image starting at y 20, with the label centered
		// around y 10.
		imageWidth = (int) (buttonWidth);
		imageHeight = (int) ((buttonHeight / 8 * 6));
		imagePosX = 0;
		imagePosY = (buttonHeight - imageHeight);

		TextView textView = createTextView(label, textSize, textColor,
				textTypeFace);

		Rect bounds = new Rect();
		textView.getPaint().getTextBounds(label, 0, label.length(), bounds);
		textPosX = buttonWidth / 2 - bounds.width() / 2;
		textPosY = (buttonHeight / 8) - (bounds.height() / 2);

		if (image != null) {
			scaledImage = Bitmap.createScaledBitmap(image, imageWidth,
					imageHeight, true);
		}
		invalidate();
	}

	/* 6th Button Style */
	private void createBackgroundImage() {

		if (buttonHeight == 0 || buttonWidth == 0) {
			return;
		}
		// The image is stretched over the whole button, and the label is centered on top of it.
		imageWidth = (int) (buttonWidth);
		imageHeight = (int) (buttonHeight);
		imagePosX = 0;
		imagePosY = 0;

		TextView textView = createTextView(label, textSize, textColor,
				textTypeFace);

		Rect bounds = new Rect();
		textView.getPaint().getTextBounds(label, 0, label.length(), bounds);
		textPosX = buttonWidth / 2 - bounds.width() / 2;
		textPosY = (buttonHeight / 2) - (bounds.height() / 2);

		if (image != null) {
			scaledImage = Bitmap.createScaledBitmap(image, imageWidth,
					imageHeight, true);
		}
		invalidate();

	}

	/* 7th Button Style */
	private void createNoImage() {
		if (buttonHeight == 0 || buttonWidth == 0) {
			return;
		}
		TextView textView = createTextView(label, textSize, textColor,
				textTypeFace);

		Rect bounds = new Rect();
		textView.getPaint().getTextBounds(label, 0, label.length(), bounds);
		textPosX = (buttonWidth / 2) - (bounds.width() / 2);
		textPosY = (buttonHeight / 2) - (bounds.height() / 2);

		// Dropping the decoded bitmap is permanent. A later style has nothing to scale until
		// setImage loads a bitmap again.
		image = null;
		scaledImage = null;
		invalidate();

	}

	/**
	 * Builds a TextView that is never attached, used only to measure the label with its paint.
	 * textSize is in pixels, as onDraw gives it to the paint.
	 */
	private TextView createTextView(String label, float textSize,
									int textColor, Typeface textTypeFace) {

		TextView tx = new TextView(context);
		tx.setText(label);
		tx.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tx.setTextColor(textColor);
		tx.setTypeface(textTypeFace);

		return (tx);
	}

}

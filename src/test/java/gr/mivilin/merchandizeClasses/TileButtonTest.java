package gr.mivilin.merchandizeClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import gr.mivilin.merchandize.R;

/** A tile button read from XML attributes, and one given its size by layout params, lays out on a density-2 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class TileButtonTest {

    @Test
    public void anXmlButtonPlacesDpPositionsOnceAndMeasuresWithoutAnImageSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        TileButton button = new TileButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.label, "Visits")
                .addAttribute(R.attr.image, "@drawable/attention")
                .addAttribute(R.attr.labelPosX, "10dp")
                .addAttribute(R.attr.imagePosY, "5dp")
                .build());
        assertEquals(20f, button.getLabelPositionX(), 0f);
        assertEquals(10f, button.getImagePositionY(), 0f);
        assertEquals(-1f, button.getLabelTextMaxWidth(), 0f);
        button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(2, button.getMeasuredWidth());
        assertEquals(2, button.getMeasuredHeight());
    }

    @Test
    public void aStyleAfterMatchParentLayoutParamsDoesNotThrow() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        TileButton button = new TileButton(activity, R.drawable.attention, "Visits");
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        button.setButtonStyle(TileButton.BUTTON_STYLE_IMAGE_CENTER);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStyledLabelIsCenteredOnTheWidthItIsDrawnAt() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        TileButton button = new TileButton(activity, "Visits");
        button.setLabelTextSize(10);
        button.setButtonSize(100, 50);
        button.setButtonStyle(TileButton.BUTTON_STYLE_IMAGE_NO_IMAGE);
        Rect bounds = drawnBounds(button, "Visits");
        assertEquals(100f, button.getLabelPositionX() + bounds.width() / 2f, 1f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLargeTwoLineLabelDrawsItsRowsApart() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        TileButton button = new TileButton(activity, "Visits\nOrders");
        button.setLabelTextSize(30);
        button.setButtonSize(100, 50);
        List<Float> rows = new ArrayList<>();
        button.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                rows.add(y);
                super.drawText(text, x, y, paint);
            }
        });
        Rect bounds = drawnBounds(button, "Visits");
        float gap = rows.get(1) - rows.get(0);
        assertTrue("rows " + gap + " px apart, a row is " + bounds.height() + " px high",
                gap > bounds.height());
    }

    /** The bounds of the text at the button's label size, as its paint draws it. */
    private static Rect drawnBounds(TileButton button, String text) {
        Paint paint = new Paint();
        paint.setTextSize(button.getLabelTextSize());
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }
}

package gr.mivilin.BluetoothPrinting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The printing screen is declared in the manifest and opens from its intent with its layout. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintingActivityTest {

    @Test
    public void opensFromItsIntent() throws Exception {
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), BluetoothPrintingActivity.class);
        ActivityInfo declared = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0);
        assertEquals(BluetoothPrintingActivity.class.getName(), declared.name);

        BluetoothPrintingActivity activity = Robolectric
                .buildActivity(BluetoothPrintingActivity.class, new Intent().setComponent(component)).setup().get();

        assertFalse(activity.isFinishing());
        // its layout: one empty vertical panel
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        LinearLayout panel = (LinearLayout) content.getChildAt(0);
        assertEquals(LinearLayout.VERTICAL, panel.getOrientation());
        assertEquals(0, panel.getChildCount());
    }
}

package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import gr.mivilin.dashboard.NavigationUtils.OptionsCode;
import gr.mivilin.mainmenu.MainMenuListItem;
import stubserver.StubServer;

/**
 * The missing-app dialog of the drawer's Agenda, on a device without the agenda app, shows
 * its words on the ground its own window draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissingAppDialogTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void theAgendaEntryTellsTheAppIsMissingInWordsThatRead() throws Exception {
        StubServer.start(0, mFolder.newFolder("server"));
        StubServer.execute("INSERT INTO Configuration (configid, configcode, configvalue) VALUES (93, 'AGENDA', '1')");

        DashboardActivity dashboard = ShellTestSupport.firstLoginToTheDashboard();

        // the drawer's Agenda: the agenda app is not installed
        shadowOf(MerchandiseApp.getInstance()).checkActivities(true);
        ListView drawer = dashboard.findViewById(R.id.left_drawer);
        int position = 0;
        while (((MainMenuListItem) drawer.getAdapter().getItem(position)).getCode() != OptionsCode.AGENDA)
            position++;
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment missing = (DialogFragment) dashboard.getFragmentManager().findFragmentByTag("MissingappDialog");
        TextView title = missing.getView().findViewById(R.id.missingTitle);
        assertEquals(dashboard.getString(R.string.agendaapp), title.getText().toString());

        // the dialog's window as it draws itself; the colour most drawn in the title's box is its ground
        View window = missing.getDialog().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/screens/missing-app-dialog.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int[] at = new int[2];
        title.getLocationInWindow(at);
        Map<Integer, Integer> counts = new HashMap<>();
        for (int x = at[0]; x < at[0] + title.getWidth(); x++)
            for (int y = at[1]; y < at[1] + title.getHeight(); y++)
                counts.merge(bitmap.getPixel(x, y), 1, Integer::sum);
        int ground = counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
        assertEquals("the ground is opaque", 255, Color.alpha(ground));
        // the text colour as it lies on that ground (the theme's text colours are translucent)
        double contrast = ColorUtils.calculateContrast(title.getCurrentTextColor(), ground);
        assertTrue("contrast " + contrast, contrast >= 4.5);
    }
}

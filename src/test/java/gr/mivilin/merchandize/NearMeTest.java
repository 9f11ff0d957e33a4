package gr.mivilin.merchandize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import gr.mivilin.customerlist.CustomerListActivity;
import gr.mivilin.dashboard.NavigationUtils;
import gr.mivilin.mapFragments.MapEngine;
import stubserver.StubServer;

/**
 * The device's position reaches the app through Google Play services' fused location
 * (stubs/playservices): after the real login, "Near me" lists the customers within the list XML's
 * distance of it, and the customer details open without a Play services error.
 */
@RunWith(RobolectricTestRunner.class)
public class NearMeTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void nearMeListsTheCustomersAroundTheDevice() throws Exception {
        StubServer.start(0, mFolder.newFolder("server"));
        MapEngine.install();
        // the device in the centre of Athens: Corner Market and Green Grocery lie within the list XML's
        // 0.05° of latitude and longitude, Blue Kiosk (Piraeus, 0.09° west) does not
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(37.9755);
        position.setLongitude(23.7348);
        position.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) MerchandiseApp.getAppContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);

        DashboardActivity dashboard = ShellTestSupport.firstLoginToTheDashboard();

        // the drawer's Customers: near me is on; in route off, for all the salesman's customers
        NavigationUtils.startActivity(NavigationUtils.OptionsCode.CUSTOMERS, dashboard);
        CustomerListActivity customers = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        customers.findViewById(R.id.CustomerListCustomersInRouteCheckBox).performClick();
        ListView rows = customers.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        ShellTestSupport.idleUntil(() -> {
            names.clear();
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                Cursor row = (Cursor) rows.getAdapter().getItem(i);
                names.add(row.getString(row.getColumnIndex("leename")));
            }
            return names.size() == 2;
        });
        assertEquals(Arrays.asList("Corner Market", "Green Grocery"), names);

        // the first customer's details: no Play services error
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
        ShellTestSupport.idleUntil(() -> shadowOf(customers).peekNextStartedActivity() != null);
        CustomerDetailsActivity details = Robolectric.buildActivity(CustomerDetailsActivity.class,
                shadowOf(customers).getNextStartedActivity()).setup().get();
        ShellTestSupport.idleUntil(() -> details.getSupportFragmentManager().findFragmentByTag("customerVisitActionsFragmentFinal").getView() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog: " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : dialog),
                dialog == null || !dialog.isShowing());
        assertEquals("Corner Market", details.getTitle().toString());
    }
}

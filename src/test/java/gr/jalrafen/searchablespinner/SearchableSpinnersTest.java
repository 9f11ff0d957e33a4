package gr.jalrafen.searchablespinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import gr.mivilin.merchandize.R;

/**
 * The searchable spinners: typing in the dialog's search narrows its list; the multi-select one keeps
 * its ticks when the screen is rebuilt from its saved state (rotation), the single-select one shows
 * the picked row.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchableSpinnersTest {

    private static final List<String> CITIES = Arrays.asList("Athens", "Patras", "Thessaloniki", "Larissa");

    /** The multi-select filter row of the customer list, set up the way CustomerListFilters does it. */
    private static MultiSelectSearchableSpinner cityFilter(Activity activity) {
        View row = activity.getLayoutInflater().inflate(R.layout.customer_list_filter_multi_select_dialog_layout, null);
        activity.setContentView(row);
        MultiSelectSearchableSpinner spinner = row.findViewById(R.id.CustomerListMultiSelectFilterLayoutSearchableTextView);
        spinner.setText("-");
        spinner.setItems(new ArrayList<>(CITIES));
        spinner.setTitle("City");
        spinner.setPositiveBtuttonText(activity.getString(R.string.searchable_ok));
        spinner.setNegativeButtonText(activity.getString(R.string.searchable_cancel));
        return spinner;
    }

    private static AlertDialog open(TextView spinner) {
        spinner.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void search(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.search)).setText(text);
    }

    /** The rows the dialog shows: caption, or caption + " [x]" when ticked. */
    private static List<String> rows(AlertDialog dialog) {
        ListView list = dialog.findViewById(R.id.list);
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            CheckBox tick = row.findViewById(R.id.checkbox);
            TextView caption = tick != null ? row.findViewById(R.id.textView) : row.findViewById(android.R.id.text1);
            rows.add(caption.getText() + (tick != null && tick.isChecked() ? " [x]" : ""));
        }
        return rows;
    }

    private static void tick(AlertDialog dialog, String caption) {
        ListView list = dialog.findViewById(R.id.list);
        int row = rows(dialog).indexOf(caption);
        list.getChildAt(row).findViewById(R.id.row_item).performClick();
    }

    @Test
    public void multiSelectNarrowsBySearchAndKeepsTicksAcrossRotation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultiSelectSearchableSpinner spinner = cityFilter(activity);

        AlertDialog dialog = open(spinner);
        assertEquals(Arrays.asList("- [x]", "Athens", "Patras", "Thessaloniki", "Larissa"), rows(dialog));
        search(dialog, "SS");
        assertEquals(Arrays.asList("Thessaloniki", "Larissa"), rows(dialog));
        tick(dialog, "Thessaloniki");
        tick(dialog, "Larissa");
        search(dialog, "");
        assertEquals(Arrays.asList("-", "Athens", "Patras", "Thessaloniki [x]", "Larissa [x]"), rows(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Thessaloniki, Larissa", spinner.getText().toString().trim());

        // rotation: the window's saved state, through a parcel, into the screen built anew
        Bundle state = activity.getWindow().saveHierarchyState();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        Activity rotated = Robolectric.buildActivity(Activity.class).setup().get();
        MultiSelectSearchableSpinner again = cityFilter(rotated);
        rotated.getWindow().restoreHierarchyState(restored);

        AlertDialog reopened = open(again);
        assertEquals(Arrays.asList("-", "Athens", "Patras", "Thessaloniki [x]", "Larissa [x]"), rows(reopened));
        reopened.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Thessaloniki, Larissa", again.getText().toString().trim());
    }

    @Test
    public void multiSelectDropsThePlaceholderOnceOneCityIsTicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultiSelectSearchableSpinner spinner = cityFilter(activity);
        // as the customer list ticks the city of a kept filter value
        spinner.setItemsCheck("Athens");

        AlertDialog dialog = open(spinner);
        assertEquals(Arrays.asList("-", "Athens [x]", "Patras", "Thessaloniki", "Larissa"), rows(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Athens", spinner.getText().toString().trim());
    }

    @Test
    public void singleSelectNarrowsBySearchAndShowsThePick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchableSpinner spinner = new SearchableSpinner(activity);
        activity.setContentView(spinner);
        spinner.setItems(new ArrayList<>(CITIES));
        spinner.setTitle("City");
        spinner.setButtonText(activity.getString(R.string.searchable_cancel));

        AlertDialog dialog = open(spinner);
        assertEquals(CITIES, rows(dialog));
        search(dialog, "pat");
        assertEquals(Arrays.asList("Patras"), rows(dialog));
        ListView list = dialog.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);

        assertEquals("Patras", spinner.getText().toString());
        assertFalse(dialog.isShowing());
    }
}

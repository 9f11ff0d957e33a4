package gr.mivilin.extras;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.Locale;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeClasses.MerchandizeAppHolder;
import gr.mivilin.merchandizeManagers.RoundingFunctions;
import gr.mivilin.usageclasses.FormatFunctions;

/**
 * The helper rules the jobs rest on: the password the app sends can be read with the key it shares with the
 * web service, the session holder it saves reads back, and the string and number rules of their callers.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void aPasswordEncryptedWithTheSharedKeyDecryptsBack() {
        String key = MerchandiseApp.getAppContext().getString(R.string.encryption_key);
        String sent = Utils.Encrypt("Κωδικός 42");
        assertNotEquals("Κωδικός 42", sent);
        assertEquals(Utils.Encrypt("Κωδικός 42", key), sent);
        assertEquals("Κωδικός 42", Utils.Decrypt(sent));
    }

    @Test
    public void theSessionHolderTheCustomerScreensSaveReadsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        MerchandiseApp app = (MerchandiseApp) activity.getApplication();
        Customer customer = new Customer();
        customer.setCusid("7");
        customer.setCustomerName("Kiosk Athens");
        Date start = new Date(1700000000000L);
        // as the customer list and the customer screen save them
        MerchandizeAppHolder holder = AppHolderUtilities.checkApplicationHolder(activity);
        holder.setCurrentCus(customer);
        holder.setStart_visit_date(start);
        AppHolderUtilities.saveAppHolder(activity, holder);

        app.setAppHolder(null);
        AppHolderUtilities.initializeNecessaryObjectsFromPreferencesIfNeeded(activity);
        assertEquals("Kiosk Athens", app.getAppHolder().getCurrentCus().getCustomerName());
        assertEquals("7", app.getCurrentCus().getCusid());
        assertEquals(start, app.getStartVisitDate());
    }

    @Test
    public void merchandisingExtraFieldsSplitWithoutBlanksOrEmptyNames() {
        Configuration configuration = Configuration.newInstance();
        configuration.setMerchExtraFields(" Udf4, Udf5 ,,");
        assertArrayEquals(new String[] { "Udf4", "Udf5" }, configuration.getMerchExtraFields());
        configuration.setMerchExtraFields("");
        assertEquals(0, configuration.getMerchExtraFields().length);
        // a dashboard token whose column is NULL stays in the page
        assertEquals("<b>$total$</b>", StringUtils.replace("<b>$total$</b>", "$total$", null));
    }

    @Test
    public void anInvalidConfiguredFormatFallsBackAndRoundingReadsLocalSeparators() {
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            assertFalse(FormatFunctions.isValidDecimalFormat("#0.0.0"));
            assertFalse(FormatFunctions.isValidDecimalFormat(""));
            assertTrue(FormatFunctions.isValidDecimalFormat("#0.###"));
            assertEquals("1,234.50", FormatFunctions.FormatDecimal(1234.5f, FormatFunctions.DEFAULT_SIEBEN_DECIMALFORMAT));
            Locale.setDefault(new Locale("el", "GR"));
            assertEquals(1.46f, RoundingFunctions.MyRound(1.456, 2), 0f);
        } finally {
            Locale.setDefault(locale);
        }
    }
}

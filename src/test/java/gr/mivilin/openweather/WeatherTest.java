package gr.mivilin.openweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import gr.mivilin.databasecommunication.IResult;
import gr.mivilin.merchandize.CustomerDetailsActivity;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandize.openweather.DailyWeather;
import gr.mivilin.merchandizeClasses.ConfigurationObject;
import gr.mivilin.merchandizeClasses.Customer;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;
import gr.mivilin.service.TestSalesman;
import gr.mivilin.session.SessionParamsProvider;
import stubweather.WeatherStubServer;

/**
 * Weather of the customer's location (customer details → weather menu): the forecast of the weather
 * service at the address and with the key of the configuration, shown day by day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"stubweather", "stubyammer"})
public class WeatherTest {

	private static final String KEY = "demo-weather-key";

	private ActivityController<CustomerDetailsActivity> mDetails;

	private static String sVmName;

	@BeforeClass
	public static void androidPlatform() {
		// Retrofit answers on the main thread when its platform is Android (java.vm.name Dalvik), as on
		// a device; it decides once per sandbox, hence the sandbox of its own (@Config above)
		sVmName = System.setProperty("java.vm.name", "Dalvik");
	}

	@AfterClass
	public static void jvmPlatform() {
		System.setProperty("java.vm.name", sVmName);
	}

	@Before
	public void setUp() throws Exception {
		WeatherStubServer.start(0, KEY);
		TestSalesman.logIn();
		SharedPreferencesManager.getInstance().setApplicationMode(2);
		TestSalesman.insert("LEE", "leeid", 1, "leecode", "L001", "leename", "Corner Market");
		TestSalesman.insert("ADR", "adrid", 1, "leeid", 1, "adrstreet", "Main Street", "adrnumber", "10", "adrcity", "Athens",
				"CentroidX", 37.9838, "CentroidY", 23.7275);
		TestSalesman.insert("CUS", "cusid", 1, "cuscode", "C001", "cusname", "Corner Market", "leeid", 1, "adriddest", 1, "slmid", 1);
		// the weather service of the company's configuration (replicated): the key, and the address beside it
		TestSalesman.insert("Configuration", "configid", 900, "configcode", "WeatherApiKey", "configvalue", KEY,
				"extraconfigvalue", WeatherStubServer.getUrl());
		IResult configuration = ConfigurationObject.getDefaultConfigurationObject(MerchandiseApp.getAppContext(), null,
				TestSalesman.SLMID, 1, true);
		assertEquals(configuration.getErrorMessage(), false, configuration.getErrorOccured());
	}

	@After
	public void tearDown() {
		if (mDetails != null)
			mDetails.pause().stop().destroy();
		WeatherStubServer.stop();
	}

	@Test
	public void theWeatherMenuShowsTheForecastOfTheCustomersLocationDayByDay() throws Exception {
		Customer customer = new Customer();
		customer.setCusid("1");
		customer.setCustomerName("Corner Market");
		customer.setAdriddest("1");
		customer.setCoordsX("37.9838");
		customer.setCoordsY("23.7275");
		SessionParamsProvider.provide().setCurrentCus(customer);
		Intent intent = new Intent(MerchandiseApp.getAppContext(), CustomerDetailsActivity.class)
				.putExtra("cusid", "1").putExtra("cusname", "Corner Market").putExtra("alreadyVisited", false);
		mDetails = Robolectric.buildActivity(CustomerDetailsActivity.class, intent).setup();
		CustomerDetailsActivity details = mDetails.get();

		shadowOf(details).clickMenuItem(R.id.weatherMenu);
		TestSalesman.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		Map<String, String> request = WeatherStubServer.getRequests().get(0);
		assertEquals("/data/2.5/forecast", request.get("path"));
		assertEquals("37.9838", request.get("lat"));
		assertEquals("23.7275", request.get("lon"));
		assertEquals(KEY, request.get("appid"));
		assertEquals("metric", request.get("units"));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(details.getString(R.string.open_weather_dialog_title), shadowOf(dialog).getTitle().toString());
		ListAdapter days = dialog.getListView().getAdapter();
		assertNotNull(days);
		// two days of the forecast, each with its own two three-hour slots
		assertEquals(2, days.getCount());
		DailyWeather first = (DailyWeather) days.getItem(0);
		assertEquals(2, first.getWeatherData().size());
		assertEquals(21.4, first.getWeatherData().get(0).getMain().getTemp(), 1e-9);
		DailyWeather second = (DailyWeather) days.getItem(1);
		assertEquals(2, second.getWeatherData().size());
		assertEquals("2024-05-02 12:00:00", second.getWeatherData().get(0).getDateTimeText());
	}
}

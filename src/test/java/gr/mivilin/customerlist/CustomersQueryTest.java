package gr.mivilin.customerlist;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.customerlist.listxml.ListFilter;
import gr.mivilin.customerlist.listxml.ListViewXMLParsing;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandizeClasses.Slm;
import gr.mivilin.merchandizeManagers.DatabaseFunctions;
import gr.mivilin.merchandizeManagers.SharedPreferencesManager;

/**
 * The rules by which the customer list builds its select from the list XML: the _id of the cursor,
 * near me, the route of a day, the search and the dynamic filters.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomersQueryTest {

	private static final String XML = "<AndroidLayout><sql>"
			+ "<online query=\"SELECT cus.cusid FROM CUS WHERE $NEAR$\" near=\"ONLINE($LAT$,$LONG$)\"/>"
			+ "<offline query=\"SELECT DISTINCT cus.cusid, leename FROM CUS WHERE cus.slmid = $SLMID$ AND $NEAR$ AND $CITY$ AND $OPEN$ order by leename\""
			+ " routequery=\"SELECT cus.cusid FROM CUS INNER JOIN tblRoute ON tblRoute.cusid = CUS.cusid WHERE date(RouteDate) = date($DATE$) AND (CUS.cusid = $CUSID$ OR $CUSID$ = 0) AND $NEAR$\""
			+ " near=\"OFFLINE($LAT$,$LONG$)\"/></sql>"
			+ "<columns><column><row datamember=\"leename\" useInSearch=\"true\"/><row datamember=\"adrcity\" useInSearch=\"true\"/></column></columns>"
			+ "<filters><filter caption=\"City\" replacetoken=\"$CITY$\" fieldtype=\"MULTI_SELECT_LIST_TYPE\" SQL=\"SELECT 1\"/>"
			+ "<filter caption=\"Open\" replacetoken=\"$OPEN$\" fieldtype=\"BOOLEAN\" SQL=\"SELECT 1\"/></filters></AndroidLayout>";

	private Context context;
	private ListViewXMLParsing parsing;

	@Before
	public void salesman() throws Exception {
		context = RuntimeEnvironment.getApplication();
		SharedPreferencesManager.getInstance().setApplicationMode(2);
		SharedPreferencesManager.getInstance().setPreviousLoggedInSLMID("1");
		Slm slm = new Slm();
		slm.setSlmid("1");
		slm.setSlmType(1);
		MerchandiseApp.getInstance().setSlm(slm);
		parsing = new ListViewXMLParsing(XML);
	}

	@Test
	public void allCustomersWithoutFilters() {
		assertEquals("SELECT DISTINCT  cus.rowid as _id,cus.cusid, leename FROM CUS WHERE cus.slmid = 1 AND (1=1)"
				+ " AND LIKE '%' AND (1=0) order by leename",
				DatabaseFunctions.getCustomersQuery(parsing, false, false, 0, 0, null, null, context));
	}

	@Test
	public void nearMeAndTheRouteOfADay() {
		Calendar day = Calendar.getInstance();
		day.set(2024, Calendar.MARCH, 5, 0, 0, 0);
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(day.getTime());

		assertEquals("SELECT  cus.rowid as _id,cus.cusid FROM CUS INNER JOIN tblRoute ON tblRoute.cusid = CUS.cusid"
				+ " WHERE date(RouteDate) = date('" + date + "') AND (CUS.cusid = 0 OR 0 = 0) AND OFFLINE(37.9,23.7)",
				DatabaseFunctions.getCustomersQuery(parsing, true, true, 37.9, 23.7, day.getTime(), null, context));

		// online, near me is the online near clause
		SharedPreferencesManager.getInstance().setApplicationMode(1);
		assertEquals("SELECT  cus.rowid as _id,cus.cusid FROM CUS WHERE ONLINE(37.9,23.7)",
				DatabaseFunctions.getCustomersQuery(parsing, false, true, 37.9, 23.7, null, null, context));
	}

	@Test
	public void theSearchLooksInTheSearchFieldsBeforeTheOrder() {
		Configuration.newInstance().setAlphabetReplacements("oO,aA");
		String sql = DatabaseFunctions.getCustomersQuery(parsing, false, false, 0, 0, null, "O'a", context);

		assertEquals("SELECT DISTINCT  cus.rowid as _id,cus.cusid, leename FROM CUS WHERE cus.slmid = 1 AND (1=1)"
				+ " AND LIKE '%' AND (1=0)  AND (leename glob '*[oO]''[aA]*' OR adrcity glob '*[oO]''[aA]*') order by leename", sql);
	}

	@Test
	public void theDynamicFiltersReplaceTheirTokens() {
		ListFilter city = parsing.getFilters().get(0);
		city.setStoreValue("Athens,Piraeus's");
		ListFilter open = parsing.getFilters().get(1);
		open.setStoreValue("(1=1)");

		assertEquals("SELECT DISTINCT  cus.rowid as _id,cus.cusid, leename FROM CUS WHERE cus.slmid = 1 AND (1=1)"
				+ " AND  IN ('Athens','Piraeus''s') AND (1=1) order by leename",
				DatabaseFunctions.getCustomersQuery(parsing, false, false, 0, 0, null, null, context));
	}
}

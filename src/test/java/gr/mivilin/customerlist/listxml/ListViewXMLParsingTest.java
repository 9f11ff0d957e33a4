package gr.mivilin.customerlist.listxml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gr.mivilin.configuration.Configuration;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.CustomerListActivityCachedObj;
import gr.mivilin.session.ISessionParams;
import gr.mivilin.session.SessionParamsProvider;

/**
 * The rules of the customer list XML: its sql, columns and rows, filters and map tags, the older
 * rows-only form, its errors, and how the parsings are kept in the session.
 */
@RunWith(RobolectricTestRunner.class)
public class ListViewXMLParsingTest {

	private static final String SQL = "<sql><online query=\"exec getCustomers\" near=\"ONLINE NEAR\"/>"
			+ "<offline query=\"SELECT cus.cusid FROM CUS\" routequery=\"ROUTE $DATE$\" near=\"OFFLINE NEAR\"/></sql>";

	@Test
	public void readsTheSqlColumnsFiltersAndMap() throws Exception {
		ListViewXMLParsing parsing = new ListViewXMLParsing("<list><title/><AndroidLayout>" + SQL
				+ "<columns><column position=\"2\" minWidth=\"120\"><row datamember=\"adrcity\" badge=\"visited\"/></column>"
				+ "<column position=\"1\" minWidth=\"300\"><row datamember=\"leename\" color=\"#FF0000\" textsize=\"16\" useInSearch=\"true\"/>"
				+ "<row datamember=\"destaddress\" useInSearch=\"TRUE\"/></column></columns>"
				+ "<filters><filter caption=\"Name\" replacetoken=\"$NAME$\" fieldtype=\"NVARCHAR\" includefieldname=\"1\" fieldname=\"leename\" alphabetreplace=\"1\" keepvalue=\"x\"/>"
				+ "<filter caption=\"Group\" replacetoken=\"$GROUP$\" fieldtype=\"SQL\" SQL=\"SELECT 1\"/>"
				+ "<filter caption=\"City\" replacetoken=\"$CITY$\" fieldtype=\"multi_select_list_type\" SQL=\"SELECT 2\"/>"
				+ "<filter caption=\"Open\" replacetoken=\"$OPEN$\" fieldtype=\"BOOLEAN\" SQL=\"open = 1\"/></filters>"
				+ "<map badge=\"visited\" subtitle=\"\"/></AndroidLayout></list>");

		assertFalse(parsing.getErrorMessage(), parsing.isErrorOccured());
		assertEquals("SELECT cus.cusid FROM CUS", parsing.getOfflineSql());
		assertEquals("ROUTE $DATE$", parsing.getOfflineRoute());
		assertEquals("OFFLINE NEAR", parsing.getOfflineNear());
		assertEquals("ONLINE NEAR", parsing.getOnlineNear());
		// columns in the order of their positions, rows in the order of the document
		assertArrayEquals(new int[] { 300, 120 }, parsing.getColumnWidths());
		assertArrayEquals(new String[] { "leename", "destaddress", "adrcity" }, parsing.getRowsDatamembersInArray());
		RowItem name = parsing.getColumns().valueAt(0).getRows().get(0);
		assertEquals(Integer.valueOf(Color.RED), name.getColor());
		assertEquals(Integer.valueOf(16), name.getTextSize());
		assertEquals("visited", parsing.getColumns().valueAt(1).getRows().get(0).getBadge());
		assertEquals(Arrays.asList("leename", "destaddress"), parsing.getUseInSearchFields());

		List<ListFilter> filters = parsing.getFilters();
		assertEquals(4, filters.size());
		assertEquals(ListFilter.NVARCHAR_FIELD_TYPE, filters.get(0).getFieldType());
		assertTrue(filters.get(0).getIncludeFieldName());
		assertEquals(1, filters.get(0).getAlphabetReplace());
		assertEquals(0, filters.get(0).getKeepValue());
		assertEquals(ListFilter.SQL_FIELD_TYPE, filters.get(1).getFieldType());
		assertEquals("SELECT 1", filters.get(1).getSQL());
		assertEquals(ListFilter.MULTI_SELECT_LIST_TYPE, filters.get(2).getFieldType());
		assertEquals(ListFilter.BOOLEAN, filters.get(3).getFieldType());
		assertFalse(filters.get(3).getIncludeFieldName());
		assertEquals("visited", parsing.getMapBadgeField());
		assertNull(parsing.getMapMarkerSubtitle());
	}

	@Test
	public void theOlderRowsFormIsOneColumn() throws Exception {
		ListViewXMLParsing parsing = new ListViewXMLParsing("<AndroidLayout>" + SQL
				+ "<rows><row datamember=\"leename\"/><row datamember=\"destaddress\"/></rows></AndroidLayout>");

		assertFalse(parsing.getErrorMessage(), parsing.isErrorOccured());
		assertEquals(1, parsing.getColumns().size());
		assertArrayEquals(new String[] { "leename", "destaddress" }, parsing.getRowsDatamembersInArray());
		assertEquals(0, parsing.getFilters().size());
	}

	@Test
	public void errorsAreReportedNotThrown() throws Exception {
		ListViewXMLParsing badColor = new ListViewXMLParsing("<AndroidLayout>" + SQL
				+ "<columns><column position=\"3\"><row datamember=\"leename\" color=\"reddish\"/></column></columns></AndroidLayout>");
		assertTrue(badColor.isErrorOccured());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.XMLWrongColorRowTag, 3, "reddish"),
				badColor.getErrorMessage());

		ListViewXMLParsing badFilter = new ListViewXMLParsing("<AndroidLayout>" + SQL + "<rows><row datamember=\"leename\"/></rows>"
				+ "<filters><filter caption=\"Group\" replacetoken=\"$GROUP$\" fieldtype=\"SQL\"/></filters></AndroidLayout>");
		assertTrue(badFilter.isErrorOccured());

		ListViewXMLParsing noOffline = new ListViewXMLParsing("<AndroidLayout><sql><online query=\"q\"/></sql>"
				+ "<rows><row datamember=\"leename\"/></rows></AndroidLayout>");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.XMLOfflineTagNotExists), noOffline.getErrorMessage());
	}

	@Test
	public void theListParsingGoesIntoTheCachedObjectOfTheSession() throws Exception {
		ISessionParams session = SessionParamsProvider.provide();
		CustomerListActivityCachedObj cached = new CustomerListActivityCachedObj();
		ListViewXMLParsing newCustomers = new ListViewXMLParsing("<AndroidLayout>" + SQL + "<rows><row datamember=\"leename\"/></rows></AndroidLayout>");
		cached.setNewCustomerListXmlParsing(newCustomers);
		cached.setNearMeChecked(false);
		cached.hasMapVisible(true);
		session.setCustomerListXML(cached);
		Configuration.newInstance().setCustomerListXML("<AndroidLayout>" + SQL + "<rows><row datamember=\"cusname\"/></rows></AndroidLayout>");

		ListViewXMLParsing.parseXMLForListView();

		assertSame(cached, session.getCustomerListXML());
		assertArrayEquals(new String[] { "cusname" }, cached.getListXmlParsing().getRowsDatamembersInArray());
		assertSame(newCustomers, cached.getNewCustomerXmlParsing());
		assertFalse(cached.isNearMeChecked());
		assertTrue(cached.isMapVisible());
	}

	@Test
	public void theReparsingKeepsItsObjectAndLeavesOutFailedParsings() throws Exception {
		ISessionParams session = SessionParamsProvider.provide();
		session.setCustomerListXML(null);
		Configuration configuration = Configuration.newInstance();
		configuration.setCustomerListXML("<AndroidLayout>" + SQL + "<rows><row datamember=\"leename\"/></rows></AndroidLayout>");
		configuration.setNewCustomersListXML("<AndroidLayout><rows/></AndroidLayout>");

		new ReparseXmlsProcess().start();

		CustomerListActivityCachedObj cached = session.getCustomerListXML();
		assertArrayEquals(new String[] { "leename" }, cached.getListXmlParsing().getRowsDatamembersInArray());
		assertNull(cached.getNewCustomerXmlParsing());
	}
}

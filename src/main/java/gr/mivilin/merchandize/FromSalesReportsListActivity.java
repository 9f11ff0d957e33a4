/*
 * Shows the reports list screen: sets a bar-chart action bar icon, inflates the layout that holds
 * FromSalesReportsListFragment, and passes the fragment the customerid, invmasterid, reportid,
 * slmid and slmtype extras from the launching intent.
 */
package gr.mivilin.merchandize;

import android.os.Bundle;

import com.mikepenz.iconics.IconicsDrawable;

import gr.mivilin.actionbarlibrary.core.CustomFragmentActivity;
import gr.mivilin.merchandize.fragments.FromSalesReportsListFragment;

public class FromSalesReportsListActivity extends CustomFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IconicsDrawable addDrawable = new IconicsDrawable(this, "faw_bar_chart").sizeDp(34).paddingDp(2).color(getResources().getColor(R.color.DarkBlue));
		getActionBar().setIcon(addDrawable);

		// The fragment is looked up by id below, so this layout must be inflated first.
		setContentView(R.layout.reports_list_activity);
		// Extras must be present, since getExtras() is dereferenced directly; missing int keys
		// come back from Bundle.getInt as 0.
		String tmp_cusid = this.getIntent().getExtras().getString("customerid");
		String tmp_invmaster = this.getIntent().getExtras().getString("invmasterid");
		Integer tmp_reportid = this.getIntent().getExtras().getInt("reportid");
		String tmp_slmid = this.getIntent().getExtras().getString("slmid");
		int tmp_slmtype = this.getIntent().getExtras().getInt("slmtype");
		((FromSalesReportsListFragment) getSupportFragmentManager().findFragmentById(R.id.fromSalesReportsListFragment)).setCusIdSelected(tmp_cusid);
		((FromSalesReportsListFragment) getSupportFragmentManager().findFragmentById(R.id.fromSalesReportsListFragment)).setInvMaster(tmp_invmaster);
		((FromSalesReportsListFragment) getSupportFragmentManager().findFragmentById(R.id.fromSalesReportsListFragment)).setReportID(tmp_reportid);
		((FromSalesReportsListFragment) getSupportFragmentManager().findFragmentById(R.id.fromSalesReportsListFragment)).setSlmid(tmp_slmid);
		((FromSalesReportsListFragment) getSupportFragmentManager().findFragmentById(R.id.fromSalesReportsListFragment)).setSlmtype(tmp_slmtype);
	}

}

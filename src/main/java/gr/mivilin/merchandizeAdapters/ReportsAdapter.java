/*
 * Shows each Reports item's description with a left icon chosen by its report type. It inflates
 * its own report_item row layout and reuses rows through a ViewHolder.
 */
package gr.mivilin.merchandizeAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeClasses.Reports;

import java.util.ArrayList;

/**
 * Adapter showing report descriptions with an icon for their report type.
 */

public class ReportsAdapter extends ArrayAdapter<Reports>{

    private Context current;
    protected class ViewHolder {
        private TextView title;
    }
    /**
     * The same list given to the ArrayAdapter superclass; getView reads rows from it by position.
     */
    private ArrayList<Reports> allReports;


    /**
     * The resource id is only passed to the superclass. getView always inflates report_item
     * itself.
     */
    public ReportsAdapter(Context context, int resource,ArrayList<Reports> AllReports) {
        super(context, resource,AllReports);
        allReports = AllReports;
        current = context; 
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)current.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.report_item,null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.ReportItemSingleReport);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

		/* Reports object at this position */
        Reports rowData = allReports.get(position);

        TextView titleU = holder.title;
        // Every branch below sets the left drawable, so a recycled row never keeps the previous
        // row's icon.
        titleU.setText(rowData.getDescription());
		/*
		 4, 8: grid icon
		 3: chart icon
		 any other type: HTML icon
		*/
        if (rowData.getReportType() == 4||rowData.getReportType() == 8)
            titleU.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.gridreports, 0, 0, 0);

        else if (rowData.getReportType() == 3)
            titleU.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.chartreports, 0, 0, 0);

        else
            titleU.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.htmlreports, 0, 0, 0);
        return convertView;
    }



}

/*
 * Shows a report's single numeric value as a block gauge bar. extractGaugeResult reads the value
 * from the first row of the query result and starts ParseGaugeBarXMLColumn. That task reads size
 * and block counts from the report's layout XML in the background. Then, on the main thread,
 * createGaugeBarView builds a GaugeBarView with those settings.
 */
package gr.mivilin.dashboard;

import android.database.Cursor;
import android.widget.RelativeLayout;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.extras.ScreenSizeUtils;
import gr.mivilin.gaugelibrary.gaugebar.GaugeBarView;
import gr.mivilin.merchandize.R;

public class DashboardGaugeBarFragment extends AbstractDashboardGaugeFragment {

    /**
     * Report type passed through getReportType to the report-definition lookup.
     */
    private static final String REPORTTYPE = "gaugebar";


    public static DashboardGaugeBarFragment newInstance(int reportId) {
        DashboardGaugeBarFragment dashboardGaugeBarFragment = new DashboardGaugeBarFragment();
        dashboardGaugeBarFragment.setArguments(createBundle(reportId));
        return dashboardGaugeBarFragment;
    }


    @Override
    protected void extractGaugeResult(DbResult result) {
        if(result.getErrorOccured()){
            showError(result.getErrorMessage());
            return;
        }
        Cursor c = (Cursor) result.getResult();
        if (c.isClosed())
            return;
        // Only the first row is used; with an empty result the read below throws and its message
        // is shown. A missing "value" column also throws, from getColumnIndexOrThrow. The cursor
        // is closed in every case.
        c.moveToFirst();

        try {
            int gaugeValuePos = c.getColumnIndexOrThrow("value");

            float value = c.getFloat(gaugeValuePos);

            ParseGaugeBarXMLColumn mParseGaugeBarXMLColumn = new ParseGaugeBarXMLColumn();
            mParseGaugeBarXMLColumn.execute(value);
        } catch (Exception e) {
            e.printStackTrace();
            showError(e.getMessage());
        } finally {
            c.close();
        }
    }

    protected class ParseGaugeBarXMLColumn extends ParseXMLColumn {

        private int width,height,sumblocks,greenblocks,redblocks;



        @Override
        protected void parseXML(String xmlStr) throws Exception {
            // Without XML the gauge fills its container and has 10 blocks, 3 green and 3 red. With
            // XML, a block count of -1 falls back to those same numbers, while width and height
            // are taken as parsed, with -1 meaning fill.
            if(xmlStr == null){
                width = -1;
                height = -1;
                sumblocks = 10;
                redblocks = 3;
                greenblocks = 3;
            }else{
                DashboardGaugeBarXMLParsing parsing = new DashboardGaugeBarXMLParsing(getActivity(), xmlStr);

                if (parsing.hasErrorOccured()) {
                    throw new Exception(parsing.getErrorMessage());
                }

                width = parsing.getWidth();
                height = parsing.getHeight();
                sumblocks = parsing.getSumblocks() != -1 ? parsing.getSumblocks(): 10;
                greenblocks = parsing.getGreenblocks() != -1 ? parsing.getGreenblocks() : 3;
                redblocks = parsing.getRedblocks() != -1 ? parsing.getRedblocks() : 3;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if(result==null){
                createGaugeBarView(width,height,sumblocks,greenblocks,redblocks,value);
            }else showError(result);
        }
    }

    private void createGaugeBarView(int width,int height,int sumblocks,int greenblocks,int redblocks,float value){
        // The fragment's view may be gone by the time the background parse finishes, and then no
        // gauge is built.
        if (getView() == null) {
            return;
        }
        RelativeLayout container = (RelativeLayout) getView().findViewById(R.id.container);
        container.removeAllViews();

        // -1 becomes MATCH_PARENT; any other size is treated as dp and converted to pixels for
        // this activity.
        width = (width==-1)?RelativeLayout.LayoutParams.MATCH_PARENT:ScreenSizeUtils.dpToPxNotExact(width, getActivity());
        height = (height==-1)?RelativeLayout.LayoutParams.MATCH_PARENT:ScreenSizeUtils.dpToPxNotExact(height, getActivity());
        try{
            GaugeBarView gaugeBar = new GaugeBarView(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            gaugeBar.setLayoutParams(params);
            container.addView(gaugeBar);
            gaugeBar.setSumBlocks(sumblocks);
            gaugeBar.setGreenBlocks(greenblocks);
            gaugeBar.setRedBlocks(redblocks);
            gaugeBar.setValue(value);
        } catch (Exception e){
            e.printStackTrace();
            showError(e.getMessage());
        }
    }


    @Override
    public String getReportType() {
        return REPORTTYPE;
    }
}

/*
 * Shows a speedometer gauge for a dashboard report. The query's first value is read as an integer
 * and passed to a ParseGaugeSpeedometerXMLColumn task. The task parses the report's optional XML
 * into size, range, colour bands and label step, then builds a SpeedometerView in the container.
 * The dial runs from 0 to maxRange minus minRange, and minRange is added back only when labels are
 * drawn.
 */
package gr.mivilin.dashboard;

import android.database.Cursor;
import android.graphics.Color;
import android.widget.RelativeLayout;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.gaugelibrary.speedometer.SpeedometerView;
import gr.mivilin.merchandize.R;

public class DashboardGaugeSpeedometerFragment extends AbstractDashboardGaugeFragment {

    private static final String REPORTTYPE = "gaugespeedometer";

    /**
     * @return new instance of this class
     */
    public static DashboardGaugeSpeedometerFragment newInstance(int sortposition) {
        DashboardGaugeSpeedometerFragment fragment = new DashboardGaugeSpeedometerFragment();
        fragment.setArguments(createBundle(sortposition));
        return fragment;
    }

    @Override
    protected void extractGaugeResult(DbResult result) {
        if (result.getErrorOccured()) {
            showError(result.getErrorMessage());
            return;
        }

        Cursor c= (Cursor)result.getResult();

        if (c.isClosed()) {
            return;
        }

        c.moveToFirst();
        try {
            // The column is read as an int, so any fraction is dropped before the task sees it;
            // the value travels as a float through execute and is cast back to int in
            // onPostExecute.
            int int_val=c.getInt(c.getColumnIndexOrThrow("value"));
            new ParseGaugeSpeedometerXMLColumn().execute((float)int_val);

        } catch (Exception e) {
            e.printStackTrace();
            showError(e.getMessage());
        } finally {
            c.close();
        }

    }

    private void createGaugeSpeedometerView(int width, int height, int maxRange, int minRange, int greenColorRange, int redColorRange, int labelStep, int value) {
        if (getView() == null) {
            return;
        }
        RelativeLayout container = (RelativeLayout)getView().findViewById(R.id.container);
        container.removeAllViews();

        try {
            SpeedometerView speedometerview = new SpeedometerView(getActivity());
            // Width and height are used as raw pixels with no dp conversion; -1, the parser's
            // default, equals the MATCH_PARENT constant, so an unset side fills the container.
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(width, height);
            l.addRule(RelativeLayout.CENTER_IN_PARENT);
            speedometerview.setLayoutParams(l);
            container.addView(speedometerview);

            speedometerview.setLabelConverter(new SpeedometerView.LabelConverter() {
                @Override
                public String getLabelFor(double progress, double maxProgress) {
                    // Labels show the real scale: with minRange 20, a dial position of 30 is
                    // labelled 50.
                    return String.valueOf((int) (minRange + progress));
                }
            });
            
            // The dial is shifted to start at 0: for minRange 20 and maxRange 120 it spans 0 to
            // 100.
            speedometerview.setMaxSpeed(maxRange - minRange);
            speedometerview.setMajorTickStep(labelStep);
            // Red covers the lowest redColorRange units, green the top greenColorRange units and
            // yellow what lies between; with the defaults (range 0 to 100, both bands 30) that is
            // red 0-30, yellow 30-70 and green 70-100.
            speedometerview.addColoredRange(0, redColorRange, Color.RED);
            speedometerview.addColoredRange(redColorRange, (maxRange - minRange) - greenColorRange, Color.YELLOW);
            speedometerview.addColoredRange((maxRange - minRange) - greenColorRange, (maxRange - minRange), Color.GREEN);
            // The value is shifted by the same offset, so a value of 90 with minRange 20 sits at
            // dial position 70.
            speedometerview.setSpeed(value-minRange, true);

        } catch (Exception e) {
            e.printStackTrace();
            showError(e.getMessage());
        }


    }

    @Override
    public String getReportType() {
        return REPORTTYPE;
    }


    protected class ParseGaugeSpeedometerXMLColumn extends ParseXMLColumn {

        private int width;
        private int height;
        private int maxRange;
        private int minRange;
        private int greenColorRange;
        private int redColorRange;
        private int labelStep;

        @Override
        protected void parseXML(String xml) throws Exception {

            // Without XML every setting uses a default: a view that fills the container, range 0
            // to 100, 30-unit red and green bands and a label every 10 units.
            if (xml == null) {
                width = -1;
                height = -1;
                maxRange = 100;
                minRange = 0;
                greenColorRange = 30;
                redColorRange = 30;
                labelStep = 10;
            } else {
                DashboardGaugeSpeedometerXMLParsing parsing = new DashboardGaugeSpeedometerXMLParsing(getActivity(), xml);
                if (parsing.hasErrorOccured()) {
                    throw new Exception(parsing.getErrorMessage());
                }
                width = parsing.getWidth();
                height = parsing.getHeight();
                // -1 marks an absent attribute, so an explicit -1 in the XML is also replaced by
                // the default; for example, a minRange of -1 becomes 0.
                maxRange = parsing.getMaxRange()!= -1?parsing.getMaxRange():100;
                minRange = parsing.getMinRange()!= -1?parsing.getMinRange():0;
                greenColorRange = parsing.getGreenColorRange()!= -1?parsing.getGreenColorRange():30;
                redColorRange = parsing.getRedColorRange()!= -1?parsing.getRedColorRange():30;
                labelStep = parsing.getLabelStep()!= -1?parsing.getLabelStep():10;

            }

        }

        @Override
        protected void onPostExecute(String errMsg) {
            if (errMsg != null) {
                showError(errMsg);
                return;
            }

            createGaugeSpeedometerView(width, height, maxRange, minRange, greenColorRange, redColorRange, labelStep, (int) value);

        }
    }

}

/*
 * Shows a traffic-light gauge for a dashboard report. The value column of the query's first row is
 * read and passed to a ParseGaugeLightsXMLColumn task together with the report's optional XML.
 * When the task finishes, it maps the value to a light colour and the XML to a size and form, then
 * builds a LightsView in the layout's container. Errors from the query, the cursor, the parse or
 * the view are all passed to showError.
 */
package gr.mivilin.dashboard;

import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import gr.mivilin.databasecommunication.DbResult;
import gr.mivilin.extras.ScreenSizeUtils;
import gr.mivilin.gaugelibrary.lights.LightsView;
import gr.mivilin.gaugelibrary.lights.LightsView.Form;
import gr.mivilin.gaugelibrary.lights.LightsView.Value;
import gr.mivilin.merchandize.R;

public class DashboardGaugeLightsFragment extends AbstractDashboardGaugeFragment {

    private static final String REPORTTYPE = "gaugelights";

    /**
     * @return new instance of this class
     */
    public static DashboardGaugeLightsFragment newInstance(int sortposition) {
        DashboardGaugeLightsFragment fragment = new DashboardGaugeLightsFragment();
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

        // A cursor that is already closed is skipped without showing any error.
        if (c.isClosed()) {
            return;
        }

        // Only the first row is used; if there is no row or no value column the read below throws,
        // the error is shown, and finally still closes the cursor.
        c.moveToFirst();
        try {
            float float_val=c.getFloat(c.getColumnIndexOrThrow("value"));
            // The colour is chosen only after the task has parsed the report's XML and reached
            // onPostExecute.
            new ParseGaugeLightsXMLColumn().execute(float_val);

        } catch (Exception e) {
            e.printStackTrace();
            showError(e.getMessage());
        } finally {
            c.close();
        }

    }

    private void createGaugeLightsView(int dimension, LightsView.Form form, LightsView.Value value) {

        //wait a little while the fragment view has not been created yet
        int timesToTry = 3;
        // Checks for the fragment's view up to three times, sleeping 0, 300 and then 600 ms, so
        // the calling thread can block for about 900 ms before the method gives up silently.
        for (int timesTried = 0; timesTried < timesToTry && getView() == null; timesTried++) {
            try {
                Thread.sleep(timesTried * 300);
            } catch (Exception e) {
                e.printStackTrace();
                showError(e.getMessage());
            }
        }
        if (getView() == null) {
            return;
        }

        RelativeLayout container = (RelativeLayout)getView().findViewById(R.id.container);
        container.removeAllViews();

        // A dimension of -1 means none was given, so the view fills the container; otherwise the
        // same dp size is used for both sides, making a square.
        int pxwidth = dimension==-1?ViewGroup.LayoutParams.MATCH_PARENT:ScreenSizeUtils.dpToPxNotExact(dimension, getActivity());
        int pxheight = dimension==-1?ViewGroup.LayoutParams.MATCH_PARENT:ScreenSizeUtils.dpToPxNotExact(dimension, getActivity());
        // FULL form is three times as tall as it is wide: if 50 dp converts to 100 px, the view is
        // 100 px wide and 300 px tall, while COMPACT stays 100 by 100.
        if (dimension!=-1 && form==Form.FULL)
            pxheight*=3;

        try {
            LightsView lightsView = new LightsView(getActivity());
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(pxwidth, pxheight);
            l.addRule(RelativeLayout.CENTER_IN_PARENT);
            lightsView.setLayoutParams(l);
            container.addView(lightsView);

            lightsView.setForm(form); //full or compact mode
            lightsView.setValue(value);
            //initialize after form and value are set
            lightsView.initialize();

        } catch (Exception e) {
            e.printStackTrace();
            showError(e.getMessage());
        }

    }

    @Override
    public String getReportType() {
        return REPORTTYPE;
    }


    private class ParseGaugeLightsXMLColumn extends ParseXMLColumn {

        private int dimension;
        private int form;

        @Override
        protected void parseXML(String xml) throws Exception {

            // Without XML the defaults are form 0, which becomes FULL, and a dimension of -1,
            // which fills the container.
            if (xml == null) {
                form = 0;
                dimension = -1;
            } else {
                DashboardGaugeLightsXMLParsing parsing = new DashboardGaugeLightsXMLParsing(getActivity(), xml);
                if (parsing.hasErrorOccured()) {
                    throw new Exception(parsing.getErrorMessage());
                }
                dimension = parsing.getDimension();
                // An absent form (-1) falls back to 0, so FULL is the default.
                form = (parsing.getForm()!=-1)?parsing.getForm():0;
            }

        }

        @Override
        protected void onPostExecute(String errMsg) {
            super.onPostExecute(errMsg);

            if (errMsg != null) {
                showError(errMsg);
                return;
            }

            // Only form 0 gives FULL; any other number, such as 1 or 5, gives COMPACT.
            Form lightsForm = (form==0)?Form.FULL:Form.COMPACT;
            Value lightsValue;
            // The value is truncated to an int: 1.7 becomes 1 and shows YELLOW, 2.9 shows GREEN,
            // and 0, 3 or -0.5 (truncated to 0) show RED.
            switch ((int)value)
            {
                case 1: lightsValue = Value.YELLOW; break;
                case 2: lightsValue = Value.GREEN; break;
                case 0:
                default: lightsValue = Value.RED; break;
            }

            createGaugeLightsView(dimension,lightsForm, lightsValue);
        }
    }

}

/*
 * Stand-in for com.shinobicontrols.charts.SupportChartFragment
 * (ShinobiCharts for Android, a commercial library not served by any registry): an androidx Fragment that shows one chart. The chart exists from onCreate on and, as the fragment
 * is retained, outlives configuration changes.
 */
package com.shinobicontrols.charts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportChartFragment extends Fragment {
    private ChartView mChartView;

    public SupportChartFragment() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (mChartView == null) {
            mChartView = new ChartView(requireContext().getApplicationContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup oldParent = (ViewGroup) mChartView.getParent();
        if (oldParent != null) {
            oldParent.removeView(mChartView);
        }
        return mChartView;
    }

    public ShinobiChart getShinobiChart() {
        return mChartView;
    }
}

/*
 * Shows a list of third-party components with their licence texts. The fragment inflates its own
 * layout, then, once the hosting activity exists, pairs each entry of the names array with the
 * entry at the same index in the data array, wraps each pair in an item object and hands the
 * resulting list to an adapter set on the list.
 */
package gr.mivilin.merchandize.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gr.mivilin.actionbarlibrary.core.CustomListFragment;
import gr.mivilin.merchandize.R;
import gr.mivilin.merchandizeAdapters.AboutListAdapter;
import gr.mivilin.merchandizeClasses.AboutData;

import java.util.ArrayList;

public class AboutListFragment extends CustomListFragment {

    private View layoutView;
    private AboutListAdapter adapter;
    private ArrayList<AboutData> listItems;

    /**
     * Entries pair with the data array by position, so reordering one array without the other
     * mismatches names and texts.
     */
    private String[] names = {"ActionBarSherlock"
            , "CWAC MergeAdapter"
            , "CWAC SackOfViewsAdapter"
            , "Rhino Javascripting Language"
            , "Artful bits charts"
    };

    /**
     * Each element is one licence text built by concatenating literals, giving five elements to
     * match the five names.
     */
    private String[] data = {"Copyright 2012 Jake Wharton\n" +
            "\n" +
            "Licensed under the Apache License, Version 2.0 (the \"License\");" +
            "you may not use this file except in compliance with the License." +
            "You may obtain a copy of the License at\n" +
            "\n" +
            "\thttp://www.apache.org/licenses/LICENSE-2.0\n" +
            "\n" +
            "Unless required by applicable law or agreed to in writing, software" +
            "distributed under the License is distributed on an \"AS IS\" BASIS," +
            "WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied." +
            "See the License for the specific language governing permissions and" +
            "limitations under the License"

            , "The code in this project is licensed under the Apache Software License 2.0"
            , "The code in this project is licensed under the Apache Software License 2.0"
            , "This Source Code Form is subject to the terms of the Mozilla Public License," +
            "v. 2.0. If a copy of the MPL was not distributed with this file, You can obtain" +
            "one at http://mozilla.org/MPL/2.0/"
            , "This Source Code Form is subject to the terms of the SoldaRio Software Licence" +
            "Agreement, http://www.soldario.com/downloads/eula/android-components-end-user-license-agreement.pdf"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is not attached to the container here; it is returned so the fragment
        // framework can attach it.
        layoutView = inflater.inflate(R.layout.about_list_fragment_layout, container, false);
        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh list is created on each call, so a repeated activity creation does not add
        // duplicate rows.
        listItems = new ArrayList<AboutData>();
        // Loops over names.length but also indexes data, so data needs at least as many elements
        // as names or the loop throws ArrayIndexOutOfBoundsException; any extra data entries are
        // ignored.
        for (int i = 0; i < names.length; i++) {
            AboutData tempData = new AboutData();
            tempData.setName(names[i]);
            tempData.setData(data[i]);
            listItems.add(tempData);
        }
        // Uses the hosting activity as context, which is available only after the fragment is
        // attached.
        adapter = new AboutListAdapter(getActivity(), listItems);
        setListAdapter(adapter);
    }
}

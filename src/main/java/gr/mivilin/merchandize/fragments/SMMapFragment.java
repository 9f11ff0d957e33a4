package gr.mivilin.merchandize.fragments;

import android.support.v4.app.Fragment;

/**
 * Adds nothing to the support Fragment; it has no layout or behavior of its own.
 */
public class SMMapFragment extends Fragment {
}

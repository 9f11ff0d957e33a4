/*
 * Empty fragment subclass that adds no views or behaviour of its own.
 */
package gr.mivilin.merchandize.fragments;

import androidx.fragment.app.Fragment;

public class SMMapFragment extends Fragment {
}

// Stand-in for the Google Maps map fragment: a plain placeholder view instead of a rendered map.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A fragment whose view is a text placeholder showing the state of its {@link GoogleMap}.
 */
public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView placeholder = new TextView(inflater.getContext());
        map = new GoogleMap(placeholder);
        return placeholder;
    }

    /**
     * Returns the map, or null before the fragment's view exists.
     */
    public final GoogleMap getMap() {
        return map;
    }
}

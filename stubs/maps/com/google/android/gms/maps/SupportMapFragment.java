// Stand-in for Google Play services' maps API (its renderer is absent here): a fragment whose
// view is a plainly drawn GoogleMap. The map counts as ready once its view is on a window;
// getMapAsync callbacks then run on the main thread.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class SupportMapFragment extends Fragment {
    private GoogleMap map = null;
    private final ArrayList<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        map.view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                deliver();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return map.view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (map != null && map.view.isAttachedToWindow()) deliver();
    }

    private void deliver() {
        map.view.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<OnMapReadyCallback> ready = new ArrayList<>(waiting);
                waiting.clear();
                for (OnMapReadyCallback c : ready)
                    c.onMapReady(map);
            }
        });
    }
}

package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * Part of the stand-in for Tencent's map SDK, a renderer: the map keeps its camera position and
 * tells the listener of each move, as the SDK does once a move has ended.
 */
public class TencentMap {
    private CameraPosition position = new CameraPosition(new LatLng(39.9087, 116.3975), 16f, 0f, 0f);
    private OnCameraChangeListener listener;

    public CameraPosition getCameraPosition() {
        return position;
    }

    public void moveCamera(CameraUpdate update) {
        position = update.position;
        if (listener != null) {
            listener.onCameraChange(position);
            listener.onCameraChangeFinished(position);
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinished(CameraPosition position);
    }
}

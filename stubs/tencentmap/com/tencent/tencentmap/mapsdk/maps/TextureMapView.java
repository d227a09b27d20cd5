/*
 * The SDK's view renders map tiles; this plain view draws only a red centre dot and the target's
 * coordinates, and reports a drag once, when the finger lifts.
 */
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * Part of the stand-in for Tencent's map SDK, which no registry serves. The map is a renderer, so
 * this is a plain view: it shows the camera's centre, and a drag pans the camera (Web Mercator
 * scale at the camera's zoom), reported to the map's listener when the finger lifts.
 */
public class TextureMapView extends View {
    private final TencentMap map = new TencentMap();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;
    private LatLng dragTarget;

    public TextureMapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE4));
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        paint.setTextSize(32f);
        paint.setColor(Color.DKGRAY);
    }

    public TencentMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LatLng target = dragTarget != null ? dragTarget : map.getCameraPosition().target;
        paint.setColor(Color.RED);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 12f, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(String.format("%.5f, %.5f", target.latitude, target.longitude), 24f, 48f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CameraPosition position = map.getCameraPosition();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragTarget = position.target;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                double degreesPerPixel = 360 / (256 * Math.pow(2, position.zoom));
                dragTarget = new LatLng(dragTarget.latitude + (event.getY() - lastY) * degreesPerPixel,
                        dragTarget.longitude - (event.getX() - lastX) * degreesPerPixel);
                lastX = event.getX();
                lastY = event.getY();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(dragTarget, position.zoom, 0f, 0f)));
                    dragTarget = null;
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * These lifecycle calls do nothing here, while the SDK's view needs them forwarded to run and
     * release its map.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}

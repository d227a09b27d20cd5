package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for BGAQRCode's scanner view (cn.bingoogolapple.qrcode), which no registry serves. The
 * camera is a device, so the preview is a plain view that keeps the camera, spotting and
 * flashlight states; a picture is decoded by the subclass, and results reach the delegate on the
 * main thread.
 */
public abstract class QRCodeView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected Delegate delegate;
    private boolean cameraOpen;
    private boolean spotting;
    private boolean flashlight;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraOpen = true;
    }

    public void stopCamera() {
        stopSpot();
        cameraOpen = false;
        flashlight = false;
    }

    public void startSpot() {
        if (!cameraOpen) startCamera();
        spotting = true;
    }

    public void stopSpot() {
        spotting = false;
    }

    public void startSpotAndShowRect() {
        startSpot();
    }

    public void openFlashlight() {
        flashlight = cameraOpen;
    }

    public void closeFlashlight() {
        flashlight = false;
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    public boolean isSpotting() {
        return spotting;
    }

    public boolean isFlashlightOn() {
        return flashlight;
    }

    /**
     * A frame the camera saw: while spotting, its code is decoded and reported, and spotting stops
     * (a later startSpot resumes it), as the library does after a hit.
     */
    public void onPreviewFrame(Bitmap frame) {
        if (!spotting) return;
        String result = processBitmapData(frame);
        if (result == null) return;
        stopSpot();
        deliver(result);
    }

    /** Decodes the picture at the path; the delegate gets its text, or null when none is found. */
    public void decodeQRCode(String path) {
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException ignored) {
                // unreadable: no result
            }
            deliver(bitmap == null ? null : processBitmapData(bitmap));
        }).start();
    }

    private void deliver(String result) {
        handler.post(() -> {
            if (delegate != null) delegate.onScanQRCodeSuccess(result);
        });
    }

    protected abstract String processBitmapData(Bitmap bitmap);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}

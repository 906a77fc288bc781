/*
 * Process-wide singleton that keeps the application context. The required call order is openDriver
 * with a ready surface, startPreview, then requestPreviewFrame once per frame wanted, and finally
 * stopPreview and closeDriver. Each method checks the camera and previewing flags, so repeated
 * calls do nothing. openDriver measures the screen and picks the preview size, and the framing
 * window is computed lazily from both. closeDriver resets everything, so the next open recomputes
 * it.
 */
package com.zenmeno.share.maintenance.utils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Collections;
import java.util.List;

/**
 * Drives the back camera for the QR scanners: opens it on a SurfaceHolder, runs the portrait
 * preview and hands single preview frames (raw bytes, obj of the message) to a decode Handler.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";
    /**
     * Created on the first getInstance call; later calls ignore the context they pass.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Point screenResolution;
    private Point cameraResolution;
    private Rect framingRectInPreview;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static CameraManager getInstance(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
        return cameraManager;
    }

    public boolean openDriver(SurfaceHolder holder) {
        // An already open camera returns true without binding the new holder.
        if (camera != null) {
            return true;
        }
        try {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            camera = Camera.open();
            if (camera == null) {
                return false;
            }
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            screenResolution = new Point();
            display.getSize(screenResolution);
            // findPreviewSize reads screenResolution, so the screen must be measured before this
            // call.
            cameraResolution = findPreviewSize(parameters);
            parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            // Only the on-screen display is rotated; the frame bytes stay landscape, which is why
            // the framing window swaps axes.
            camera.setDisplayOrientation(90);
            // Cleared so the window is rebuilt from the new resolutions on the next request.
            framingRectInPreview = null;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "openDriver: " + e.getMessage());
            // Releases a half-configured camera so that a later openDriver can try again from
            // scratch.
            closeDriver();
            return false;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.release();
            camera = null;
        }
        previewing = false;
        framingRectInPreview = null;
    }

    public boolean isOpen() {
        return camera != null;
    }

    /**
     * Returns false when the camera is closed, when torch mode is unsupported, or when setting the
     * parameters throws.
     */
    public boolean setFlashLight(boolean open) {
        if (camera == null) {
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                return false;
            }
            parameters.setFlashMode(open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "setFlashLight: " + e.getMessage());
            return false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame is sent to handler as message what, with the frame bytes as obj.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing || handler == null) {
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // arg1 and arg2 carry the landscape preview width and height. The callback is
                // one-shot, so the decoder must call requestPreviewFrame again for each further
                // frame.
                handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
            }
        });
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * The centred square scan window of the screen, in preview-frame coordinates. The preview is
     * turned by 90 degrees, so the screen's x axis runs along the frame's y axis.
     */
    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            if (screenResolution == null || cameraResolution == null) {
                return null;
            }
            // The window side is 5/8 of the screen width. Example: screen 720x1280 with preview
            // 1920x1080 gives size 450, left 135, top 415, so the rect is (135,415,585,865).
            // Scaling by 1080/720 and 1920/1280 with integer truncation gives (202,622,877,1297).
            int size = screenResolution.x * 5 / 8;
            int left = (screenResolution.x - size) / 2;
            int top = (screenResolution.y - size) / 2;
            Rect rect = new Rect(left, top, left + size, top + size);
            rect.left = rect.left * cameraResolution.y / screenResolution.x;
            rect.right = rect.right * cameraResolution.y / screenResolution.x;
            rect.top = rect.top * cameraResolution.x / screenResolution.y;
            rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * The supported preview size whose landscape aspect is closest to the screen's, the larger
     * one on a tie.
     */
    private Point findPreviewSize(Camera.Parameters parameters) {
        // Long side over short side lets a portrait screen be compared with landscape preview
        // sizes. Example: 1080x1920 gives 1.777; 1920x1080 and 1280x720 both differ by 0, and
        // 1920x1080 wins on area.
        int longSide = Math.max(screenResolution.x, screenResolution.y);
        int shortSide = Math.min(screenResolution.x, screenResolution.y);
        float screenAspect = (float) longSide / shortSide;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : sizes != null ? sizes : Collections.<Camera.Size>emptyList()) {
            float diff = Math.abs((float) size.width / size.height - screenAspect);
            if (best == null || diff < bestDiff
                    || (diff == bestDiff && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        // When no supported list is reported, the camera's current preview size is kept.
        if (best == null) {
            Camera.Size size = parameters.getPreviewSize();
            return new Point(size.width, size.height);
        }
        return new Point(best.width, best.height);
    }
}

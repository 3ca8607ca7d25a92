package com.dranovio.exhibitor.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import camera.CameraSource;

import java.io.IOException;

/**
 * Shows the preview of a CameraSource (the Vision scanner's camera). The camera starts once both
 * start() has been called and the preview surface exists. The children (the preview surface and,
 * from the layout, the GraphicOverlay) are sized to the preview's shape.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        startRequested = false;
        surfaceAvailable = false;

        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    /**
     * Starts the camera source on this preview, now or as soon as the surface exists; the overlay
     * is told the preview size.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.overlay = overlay;
        if (cameraSource == null) {
            stop();
        }

        this.cameraSource = cameraSource;

        if (this.cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    /** Stops the camera; start() can run it again. */
    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /** Releases the camera source and its detector. */
    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                Size size = cameraSource.getPreviewSize();
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                if (isPortraitMode()) {
                    // The preview is turned in portrait, so width and height swap.
                    overlay.setCameraInfo(min, max, cameraSource.getCameraFacing());
                } else {
                    overlay.setCameraInfo(max, min, cameraSource.getCameraFacing());
                }
                overlay.clear();
            }
            startRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            surfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int layoutWidth = right - left;
        int layoutHeight = bottom - top;

        int childWidth = layoutWidth;
        int childHeight = layoutHeight;

        Size size = cameraSource != null ? cameraSource.getPreviewSize() : null;
        if (size != null && layoutWidth > 0) {
            int previewWidth = size.getWidth();
            int previewHeight = size.getHeight();
            if (isPortraitMode()) {
                previewWidth = size.getHeight();
                previewHeight = size.getWidth();
            }

            // Fit the preview's shape to the width; if that is too tall, fit it to the height.
            childHeight = (int) (((float) layoutWidth / (float) previewWidth) * previewHeight);
            if (childHeight > layoutHeight) {
                childHeight = layoutHeight;
                childWidth = (int) (((float) layoutHeight / (float) previewHeight) * previewWidth);
            }
        }

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            child.layout(0, 0, childWidth, childHeight);
        }

        try {
            startIfReady();
        } catch (IOException e) {
            Log.e(TAG, "Could not start camera source.", e);
        }
    }

    private boolean isPortraitMode() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}

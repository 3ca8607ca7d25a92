package com.dranovio.exhibitor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A view laid over the camera preview of the Vision scanner, on which graphics for the detected
 * barcodes are drawn. Graphics work in preview-frame coordinates; setCameraInfo tells the overlay
 * the preview size (and facing) so it can scale (and mirror) them to the view.
 */
public class GraphicOverlay extends View {

    private final Object lock = new Object();
    private int previewWidth;
    private float widthScaleFactor = 1.0f;
    private int previewHeight;
    private float heightScaleFactor = 1.0f;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private final Set<Graphic> graphics = new HashSet<Graphic>();

    /**
     * Something drawn on the overlay. Subclasses draw with translateX/translateY, which turn
     * preview coordinates into view coordinates.
     */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public float translateX(float x) {
            float scaled = x * overlay.widthScaleFactor;
            if (overlay.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return overlay.getWidth() - scaled;
            }
            return scaled;
        }

        public float translateY(float y) {
            return y * overlay.heightScaleFactor;
        }

        /** Redraws the overlay, from any thread. */
        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /** The preview size (as shown, so turned for portrait) and the camera's facing. */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            if (previewWidth != 0 && previewHeight != 0) {
                widthScaleFactor = (float) getWidth() / (float) previewWidth;
                heightScaleFactor = (float) getHeight() / (float) previewHeight;
            }

            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}

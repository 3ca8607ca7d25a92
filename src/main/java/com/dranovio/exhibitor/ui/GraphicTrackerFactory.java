package com.dranovio.exhibitor.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Makes a tracker for each barcode the Vision detector finds: a newly found barcode is reported
 * to the ItemListener, and while it stays in view a box is drawn around it on the GraphicOverlay.
 */
public class GraphicTrackerFactory implements MultiProcessor.Factory<Barcode> {

    /** Told about each barcode when the detector first finds it (on the detector's thread). */
    public interface ItemListener {
        void onItemDetected(Barcode item);
    }

    private final ItemListener listener;
    private final GraphicOverlay overlay;

    public GraphicTrackerFactory(ItemListener listener, GraphicOverlay overlay) {
        this.listener = listener;
        this.overlay = overlay;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return new ItemTracker(new BarcodeGraphic(overlay));
    }

    private class ItemTracker extends Tracker<Barcode> {
        private final BarcodeGraphic graphic;

        ItemTracker(BarcodeGraphic graphic) {
            this.graphic = graphic;
        }

        @Override
        public void onNewItem(int id, Barcode item) {
            listener.onItemDetected(item);
        }

        @Override
        public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {
            overlay.add(graphic);
            graphic.updateItem(item);
        }

        @Override
        public void onMissing(Detector.Detections<Barcode> detections) {
            overlay.remove(graphic);
        }

        @Override
        public void onDone() {
            overlay.remove(graphic);
        }
    }

    /** A box around a tracked barcode. */
    private static class BarcodeGraphic extends GraphicOverlay.Graphic {
        private final Paint paint;
        private volatile Barcode barcode;

        BarcodeGraphic(GraphicOverlay overlay) {
            super(overlay);
            paint = new Paint();
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4.0f);
        }

        void updateItem(Barcode barcode) {
            this.barcode = barcode;
            postInvalidate();
        }

        @Override
        public void draw(Canvas canvas) {
            Barcode item = barcode;
            if (item == null) {
                return;
            }
            Rect box = item.getBoundingBox();
            float x1 = translateX(box.left);
            float x2 = translateX(box.right);
            canvas.drawRect(Math.min(x1, x2), translateY(box.top), Math.max(x1, x2), translateY(box.bottom), paint);
        }
    }
}

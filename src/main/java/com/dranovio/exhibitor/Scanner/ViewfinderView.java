package com.dranovio.exhibitor.Scanner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dranovio.exhibitor.R;

import camera.CameraManager;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation and result points.
 */
public final class ViewfinderView extends View {

	/**
	 * Laser opacity cycle, one step per frame; at the 80 ms repaint interval the 8 steps give one
	 * full pulse every 640 ms.
	 */
	private static final int[] SCANNER_ALPHA = { 0, 64, 128, 192, 255, 192,
			128, 64 };

	private final Paint paint;
	private final int maskColor;
	private final int resultColor;
	private final int laserColor;
	private final int resultPointColor;
	private int scannerAlphaIndex;
	private List possibleResultPoints;
	private List lastPossibleResultPoints;
	private CameraManager cameraManager;
	private Bitmap resultBitmap;

	/**
	 * Called from outside the UI thread while onDraw iterates the list, so both sides lock the
	 * list itself.
	 */
	public void addPossibleResultPoint(ResultPoint point) {

		List points = possibleResultPoints;

		synchronized (points) {

			points.add(point);

			int size = points.size();

			// The expression reads size - (20 / 2), so at 21 points the oldest 11 are removed and
			// the newest 10 are kept.
			if (size > 20) {

				// trim it
				points.subList(0, size - 20 / 2).clear();

			}

		}

	}

	/**
	 * The field is cleared before the bitmap is recycled so a later onDraw never draws a recycled
	 * bitmap.
	 */
	public void clearResultBitmap() {

		Bitmap resultBitmap = this.resultBitmap;

		this.resultBitmap = null;

		if (resultBitmap != null) {
			resultBitmap.recycle();
		}
		invalidate();
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {

		super(context, attrs);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		resultPointColor = resources.getColor(R.color.possible_result_points);
		scannerAlphaIndex = 0;
		possibleResultPoints = new ArrayList(5);
		lastPossibleResultPoints = null;

	}

	@Override
	public void onDraw(Canvas canvas) {

		// Nothing is drawn until setCameraManager has been called.
		if (cameraManager == null) {
			return; // not ready yet
		}

		Rect frame = cameraManager.getFramingRect();
		Rect previewFrame = cameraManager.getFramingRectInPreview();

		if (frame == null || previewFrame == null) {
			return;
		}

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		// The frame's right and bottom edges count as inside, so the mask starts one pixel past
		// them.
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
				paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {

			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(160);
			canvas.drawBitmap(resultBitmap, null, frame, paint);

		} else {

			// Draw a "laser scanner" line through the middle to show
			// decoding is active
			paint.setColor(laserColor);
			paint.setAlpha(SCANNER_ALPHA[scannerAlphaIndex]);
			scannerAlphaIndex = (scannerAlphaIndex + 1) % SCANNER_ALPHA.length;
			int middle = frame.height() / 2 + frame.top;
			// The laser bar is 3 pixels tall, from middle - 1 up to middle + 2.
			canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1,
					middle + 2, paint);

			// Result points come in preview coordinates; e.g. a 480-wide preview in a 240-wide
			// frame gives scaleX 0.5, so x = 100 is drawn at frame.left + 50.
			float scaleX = frame.width() / (float) previewFrame.width();
			float scaleY = frame.height() / (float) previewFrame.height();

			List currentPossible = possibleResultPoints;
			List currentLast = lastPossibleResultPoints;
			int frameLeft = frame.left;
			int frameTop = frame.top;
			if (currentPossible.isEmpty()) {
				lastPossibleResultPoints = null;
			} else {
				// Points are shown for two frames: bright (radius 6, alpha 160) when new, then
				// faint (radius 3, alpha 80) as the previous set, then dropped.
				possibleResultPoints = new ArrayList(5);
				lastPossibleResultPoints = currentPossible;
				paint.setAlpha(160);
				paint.setColor(resultPointColor);
				synchronized (currentPossible) {

					for (Iterator i = currentPossible.iterator(); i.hasNext();) {

						ResultPoint point = (ResultPoint) i.next();

						canvas.drawCircle(
								frameLeft + (int) (point.getX() * scaleX),
								frameTop + (int) (point.getY() * scaleY), 6.0f,
								paint);

					}

				}

			}

			if (currentLast != null) {
				paint.setAlpha(80);
				paint.setColor(resultPointColor);
				synchronized (currentLast) {

					for (Iterator iterator = currentLast.iterator(); iterator.hasNext();) {

						ResultPoint point = (ResultPoint) iterator.next();

						canvas.drawCircle(
								frameLeft + (int) (point.getX() * scaleX),
								frameTop + (int) (point.getY() * scaleY), 3.0f,
								paint);

					}

				}

			}

			// Request another update at the animation interval, but only
			// repaint the laser line,
			// not the entire viewfinder mask.
			postInvalidateDelayed(80L, frame.left - 6, frame.top - 6,
					frame.right + 6, frame.bottom + 6);

		}

	}

}

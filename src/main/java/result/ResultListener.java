package result;

import android.graphics.Bitmap;

import com.google.zxing.Result;

/**
 * Receives what a scanner fragment scanned: the ZXing scanner passes the decoded Result, the
 * Vision scanner the barcode's text and format.
 */
public interface ResultListener {

    /**
     * A barcode decoded by ZXing. barcode is the image of the decoded frame with the result
     * points drawn on it, or null; scaleFactor is the scale it was drawn at.
     */
    void onScanResult(Result result, Bitmap barcode, float scaleFactor);

    /** A barcode read by Vision: its raw text and its Vision format (256 = QR code). */
    void onScanResult(String text, int format);
}

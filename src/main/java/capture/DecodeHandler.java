package capture;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.dranovio.exhibitor.R;
import com.dranovio.exhibitor.Scanner.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Decodes camera preview frames with ZXing while a CaptureView scans. It is the CaptureView's
 * handler (on the main thread): it starts the preview, has the CameraManager send frames to a
 * decode thread one at a time, asks for the next frame after each failed attempt, and hands a
 * decoded Result (R.id.decode_succeeded, the Result as obj, the frame's thumbnail and scale in the
 * data bundle when there are any) to the CaptureView's onDecodeSucceeded. The formats are the
 * ones given, or, when none are given, those switched on in the "preferences_decode_*"
 * preferences.
 */
public final class DecodeHandler extends Handler {

    private static final String BARCODE_BITMAP = "barcode_bitmap";
    private static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

    private static final Collection<BarcodeFormat> PRODUCT_FORMATS = EnumSet.of(BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14,
            BarcodeFormat.RSS_EXPANDED);
    private static final Collection<BarcodeFormat> INDUSTRIAL_FORMATS = EnumSet.of(BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);

    private final CaptureView captureView;
    private final CameraManager cameraManager;
    private final MultiFormatReader multiFormatReader;
    private final HandlerThread decodeThread;
    private final Handler decodeThreadHandler;
    private boolean running;

    public DecodeHandler(final CaptureView captureView, Collection<BarcodeFormat> decodeFormats,
                         Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.captureView = captureView;
        this.cameraManager = cameraManager;

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = formatsFromPreferences(captureView.getAppContext());
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                ViewfinderView viewfinderView = captureView.getViewfinderView();
                if (viewfinderView != null) {
                    viewfinderView.addPossibleResultPoint(point);
                }
            }
        });
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);

        decodeThread = new HandlerThread("DecodeThread");
        decodeThread.start();
        decodeThreadHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };

        running = true;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            // No more frames are asked for; a new DecodeHandler scans again.
            running = false;
            Bundle bundle = message.getData();
            Bitmap barcode = null;
            float scaleFactor = 1.0f;
            if (bundle != null) {
                barcode = bundle.getParcelable(BARCODE_BITMAP);
                scaleFactor = bundle.getFloat(BARCODE_SCALED_FACTOR, 1.0f);
            }
            captureView.onDecodeSucceeded((Result) message.obj, barcode, scaleFactor);
        } else if (message.what == R.id.decode_failed) {
            if (running) {
                cameraManager.requestPreviewFrame(decodeThreadHandler, R.id.decode);
            }
        }
    }

    /** Stops the preview and the decode thread; no result is delivered after this. */
    public void quit() {
        running = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            // Wait at most half a second for a decode in progress.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        cameraManager.requestPreviewFrame(decodeThreadHandler, R.id.decode);
        captureView.drawViewfinder();
    }

    /** Runs on the decode thread. */
    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                rawResult = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // nothing found in this frame
            } finally {
                multiFormatReader.reset();
            }
        }

        if (rawResult != null) {
            Message message = Message.obtain(this, R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            bundleThumbnail(source, bundle);
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(this, R.id.decode_failed).sendToTarget();
        }
    }

    /** A drawable (mutable) thumbnail of the decoded area, and its scale to the source. */
    private static void bundleThumbnail(PlanarYUVLuminanceSource source, Bundle bundle) {
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        bundle.putParcelable(BARCODE_BITMAP, bitmap);
        bundle.putFloat(BARCODE_SCALED_FACTOR, (float) width / source.getWidth());
    }

    /** The formats switched on in the scanner's "preferences_decode_*" preferences. */
    private static Collection<BarcodeFormat> formatsFromPreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Collection<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if (prefs.getBoolean("preferences_decode_1D_product", false)) {
            formats.addAll(PRODUCT_FORMATS);
        }
        if (prefs.getBoolean("preferences_decode_1D_industrial", false)) {
            formats.addAll(INDUSTRIAL_FORMATS);
        }
        if (prefs.getBoolean("preferences_decode_QR", false)) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        if (prefs.getBoolean("preferences_decode_Data_Matrix", false)) {
            formats.add(BarcodeFormat.DATA_MATRIX);
        }
        if (prefs.getBoolean("preferences_decode_Aztec", false)) {
            formats.add(BarcodeFormat.AZTEC);
        }
        if (prefs.getBoolean("preferences_decode_PDF417", false)) {
            formats.add(BarcodeFormat.PDF_417);
        }
        return formats;
    }
}

package capture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.dranovio.exhibitor.Scanner.ViewfinderView;
import com.google.zxing.Result;

import camera.CameraManager;

/**
 * The screen that hosts a camera scan: the capture helpers (DecodeHandler, InactivityTimer, ...)
 * reach the scanner fragment only through this interface.
 */
public interface CaptureView {

    /** The handler that receives the decode messages, or null while no camera is open. */
    Handler getHandler();

    ViewfinderView getViewfinderView();

    CameraManager getCameraManager();

    /** Clears any result image so the live viewfinder shows again. */
    void drawViewfinder();

    /** Called by the InactivityTimer when nothing was scanned for its whole delay. */
    void onInactivityTimeout();

    /**
     * A barcode was decoded. barcode is the thumbnail of the decoded frame (null when there is
     * none) and scaleFactor maps the result points onto it.
     */
    void onDecodeSucceeded(Result rawResult, Bitmap barcode, float scaleFactor);

    void finishWithResult(Intent intent);

    Context getAppContext();

    /** Registers the receiver for battery-change broadcasts. */
    void registerReceiver(BroadcastReceiver receiver);

    void unregisterReceiver(BroadcastReceiver receiver);
}

package camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for the ZXing scanner, runs its preview on a SurfaceHolder, hands single
 * preview frames to a decode handler, and knows the framing rectangle: the part of the screen
 * (and of the preview frame) in which barcodes are decoded. The preview is turned to match the
 * display, and frames are turned the same way before decoding, so screen and frame coordinates
 * agree.
 */
public final class CameraManager {

    private static final String TAG = CameraManager.class.getSimpleName();

    private static final int MIN_FRAME_WIDTH = 240;
    private static final int MIN_FRAME_HEIGHT = 240;
    private static final int MAX_FRAME_WIDTH = 1200;
    private static final int MAX_FRAME_HEIGHT = 675;

    private static final int MIN_PREVIEW_PIXELS = 480 * 320;
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private final Context context;
    private Camera camera;
    /** Degrees the camera image is turned clockwise to show upright on the display. */
    private int cameraRotation;
    /** The screen size, in display orientation. */
    private Point screenResolution;
    /** The preview frame size as the camera delivers it. */
    private Point previewResolution;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private boolean previewing;
    private boolean autoFocusing;
    private final Handler autoFocusHandler = new Handler(Looper.getMainLooper());
    private final FramePreviewCallback previewCallback = new FramePreviewCallback();

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the camera (if it is not open yet) and shows its preview on the given holder.
     *
     * @throws IOException when there is no camera or the preview display cannot be set
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraId = findBackCamera(cameraInfo);
            theCamera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
            if (theCamera == null) {
                throw new IOException("No camera could be opened");
            }
            camera = theCamera;
            // Without camera information the sensor is taken to be upright.
            configure(theCamera, cameraId >= 0 ? cameraInfo.orientation : 0);
        }
        theCamera.setPreviewDisplay(holder);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopAutoFocus();
            camera.release();
            camera = null;
            previewing = false;
            // The framing rectangles are worked out again for the next camera.
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            String focusMode = camera.getParameters().getFocusMode();
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode)) {
                autoFocusing = true;
                requestAutoFocus();
            }
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            stopAutoFocus();
            camera.stopPreview();
            previewCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /** Switches the torch (or, where the camera has no torch mode, the flash) on or off. */
    public synchronized void setTorch(boolean newSetting) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> supported = parameters.getSupportedFlashModes();
        String flashMode = newSetting
                ? findSupported(supported, Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON)
                : findSupported(supported, Camera.Parameters.FLASH_MODE_OFF);
        if (flashMode != null && !flashMode.equals(parameters.getFlashMode())) {
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        }
    }

    /**
     * Asks for the next preview frame. It arrives at the handler as a message with the given
     * what, the frame width and height as arg1/arg2 and the NV21 bytes as obj.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, message);
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** The part of the screen in which barcodes are decoded, centred; null while no camera is open. */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            if (camera == null || screenResolution == null) {
                return null;
            }
            int width = findDesiredDimensionInRange(screenResolution.x, MIN_FRAME_WIDTH, MAX_FRAME_WIDTH);
            int height = findDesiredDimensionInRange(screenResolution.y, MIN_FRAME_HEIGHT, MAX_FRAME_HEIGHT);
            int leftOffset = (screenResolution.x - width) / 2;
            int topOffset = (screenResolution.y - height) / 2;
            framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
        }
        return framingRect;
    }

    /** The framing rectangle in the coordinates of the (turned) preview frame. */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect framingRect = getFramingRect();
            if (framingRect == null || previewResolution == null) {
                return null;
            }
            Point preview = previewOnScreen();
            Rect rect = new Rect(framingRect);
            rect.left = rect.left * preview.x / screenResolution.x;
            rect.right = rect.right * preview.x / screenResolution.x;
            rect.top = rect.top * preview.y / screenResolution.y;
            rect.bottom = rect.bottom * preview.y / screenResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * The luminance of a preview frame, turned like the display and cut to the framing
     * rectangle; null while no camera is open.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        int rotation = cameraRotation;
        byte[] luminance = rotateLuminance(data, width, height, rotation);
        int dataWidth = (rotation == 90 || rotation == 270) ? height : width;
        int dataHeight = (rotation == 90 || rotation == 270) ? width : height;
        return new PlanarYUVLuminanceSource(luminance, dataWidth, dataHeight,
                rect.left, rect.top, rect.width(), rect.height(), false);
    }

    private void configure(Camera theCamera, int sensorOrientation) {
        int displayDegrees = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    displayDegrees = 90;
                    break;
                case Surface.ROTATION_180:
                    displayDegrees = 180;
                    break;
                case Surface.ROTATION_270:
                    displayDegrees = 270;
                    break;
                default:
                    break;
            }
        }
        cameraRotation = (sensorOrientation - displayDegrees + 360) % 360;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);

        Camera.Parameters parameters = theCamera.getParameters();
        Camera.Size bestSize = findBestPreviewSize(parameters.getSupportedPreviewSizes());
        if (bestSize != null) {
            parameters.setPreviewSize(bestSize.width, bestSize.height);
        }
        String focusMode = findSupported(parameters.getSupportedFocusModes(),
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
                Camera.Parameters.FOCUS_MODE_AUTO);
        if (focusMode != null) {
            parameters.setFocusMode(focusMode);
        }
        theCamera.setParameters(parameters);
        theCamera.setDisplayOrientation(cameraRotation);

        Camera.Size previewSize = theCamera.getParameters().getPreviewSize();
        previewResolution = new Point(previewSize.width, previewSize.height);
        Log.i(TAG, "Preview " + previewResolution.x + "x" + previewResolution.y + ", turned " + cameraRotation
                + ", screen " + screenResolution.x + "x" + screenResolution.y);
    }

    /** The id of the first back-facing camera (filling in its info), or -1 when none is listed. */
    private static int findBackCamera(Camera.CameraInfo cameraInfo) {
        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        if (numCameras > 0) {
            Camera.getCameraInfo(0, cameraInfo);
            return 0;
        }
        return -1;
    }

    /** The preview frame size in display orientation. */
    private Point previewOnScreen() {
        if (cameraRotation == 90 || cameraRotation == 270) {
            return new Point(previewResolution.y, previewResolution.x);
        }
        return new Point(previewResolution.x, previewResolution.y);
    }

    /**
     * Of the preview sizes that are neither too small nor too large, the one whose shape is
     * closest to the screen's, the larger on a tie; null when none fits.
     */
    private Camera.Size findBestPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        boolean turned = cameraRotation == 90 || cameraRotation == 270;
        // The screen's shape in the camera's own orientation.
        float screenAspect = turned
                ? (float) screenResolution.y / screenResolution.x
                : (float) screenResolution.x / screenResolution.y;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int pixels = size.width * size.height;
            if (pixels < MIN_PREVIEW_PIXELS || pixels > MAX_PREVIEW_PIXELS) {
                continue;
            }
            float diff = Math.abs((float) size.width / size.height - screenAspect);
            if (best == null || diff < bestDiff
                    || (diff == bestDiff && pixels > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private static String findSupported(List<String> supported, String... desired) {
        if (supported != null) {
            for (String value : desired) {
                if (supported.contains(value)) {
                    return value;
                }
            }
        }
        return null;
    }

    private static int findDesiredDimensionInRange(int resolution, int hardMin, int hardMax) {
        int dim = 5 * resolution / 8; // Target 5/8 of each dimension
        if (dim < hardMin) {
            return hardMin;
        }
        if (dim > hardMax) {
            return hardMax;
        }
        return dim;
    }

    /** The Y plane of an NV21 frame turned clockwise by 0, 90, 180 or 270 degrees. */
    private static byte[] rotateLuminance(byte[] data, int width, int height, int degrees) {
        if (degrees == 0) {
            return data;
        }
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte value = data[y * width + x];
                switch (degrees) {
                    case 90:
                        rotated[x * height + (height - 1 - y)] = value;
                        break;
                    case 180:
                        rotated[(height - 1 - y) * width + (width - 1 - x)] = value;
                        break;
                    default:
                        rotated[(width - 1 - x) * height + y] = value;
                        break;
                }
            }
        }
        return rotated;
    }

    private synchronized void requestAutoFocus() {
        if (camera != null && autoFocusing) {
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException re) {
                // The camera refuses a focus request while it is busy; the next one is asked for later.
                Log.w(TAG, "Unexpected exception while focusing", re);
                autoFocusHandler.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL_MS);
            }
        }
    }

    private void stopAutoFocus() {
        if (autoFocusing) {
            autoFocusing = false;
            autoFocusHandler.removeCallbacks(autoFocusTask);
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException re) {
                Log.w(TAG, "Unexpected exception while cancelling focusing", re);
            }
        }
    }

    private final Runnable autoFocusTask = new Runnable() {
        @Override
        public void run() {
            requestAutoFocus();
        }
    };

    /** Focuses again every two seconds while an auto-focus-only camera is previewing. */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera theCamera) {
            autoFocusHandler.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL_MS);
        }
    };

    /** Passes one preview frame to the handler that asked for it. */
    private final class FramePreviewCallback implements Camera.PreviewCallback {

        private Handler previewHandler;
        private int previewMessage;

        synchronized void setHandler(Handler previewHandler, int previewMessage) {
            this.previewHandler = previewHandler;
            this.previewMessage = previewMessage;
        }

        @Override
        public synchronized void onPreviewFrame(byte[] data, Camera theCamera) {
            Point resolution = previewResolution;
            Handler thePreviewHandler = previewHandler;
            if (resolution != null && thePreviewHandler != null) {
                thePreviewHandler.obtainMessage(previewMessage, resolution.x, resolution.y, data).sendToTarget();
                previewHandler = null;
            } else {
                Log.d(TAG, "Got preview callback, but no handler or resolution available");
            }
        }
    }
}

package camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a camera and feeds its preview frames to a Vision Detector (the Vision scanner's camera).
 * Unlike the Vision library's own CameraSource, the focus mode and the flash mode can be chosen.
 * Frames reach the detector on a processing thread; a frame that arrives while the detector is
 * still busy replaces the one waiting, so the detector always gets the newest frame.
 */
public class CameraSource {

    private static final String TAG = CameraSource.class.getSimpleName();

    /** Preview buffers handed to the camera: one being filled, one waiting, one being read, one spare. */
    private static final int PREVIEW_BUFFER_COUNT = 4;

    private Context context;

    private final Object cameraLock = new Object();
    private Camera camera;

    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /** The rotation of the frames for the detector, as Frame.ROTATION_0 .. ROTATION_270. */
    private int rotation;
    private Size previewSize;

    private float requestedFps = 30.0f;
    private int requestedPreviewWidth = 1024;
    private int requestedPreviewHeight = 768;
    private String focusMode;
    private String flashMode;

    private Thread processingThread;
    private FrameProcessingRunnable frameProcessor;

    /** The camera's preview buffers and the ByteBuffers that wrap them for the detector. */
    private final Map<byte[], ByteBuffer> bytesToByteBuffer = new IdentityHashMap<byte[], ByteBuffer>();

    private CameraSource() {
    }

    /**
     * Builds a CameraSource for a detector.
     */
    public static class Builder {
        private final Detector<?> detector;
        private final CameraSource cameraSource = new CameraSource();

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
            cameraSource.context = context;
        }

        public Builder setRequestedFps(float fps) {
            cameraSource.requestedFps = fps;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedPreviewWidth = width;
            cameraSource.requestedPreviewHeight = height;
            return this;
        }

        /** Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1). */
        public Builder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        /** A Camera.Parameters focus mode, or null for the camera's default. */
        public Builder setFocusMode(String mode) {
            cameraSource.focusMode = mode;
            return this;
        }

        /** A Camera.Parameters flash mode, or null for the camera's default. */
        public Builder setFlashMode(String mode) {
            cameraSource.flashMode = mode;
            return this;
        }

        public CameraSource build() {
            cameraSource.frameProcessor = cameraSource.new FrameProcessingRunnable(detector);
            return cameraSource;
        }
    }

    /** Stops the camera and releases the detector; the source cannot be started again. */
    public void release() {
        synchronized (cameraLock) {
            stop();
            frameProcessor.release();
        }
    }

    /**
     * Opens the camera and starts its preview on the holder and the frame processing.
     *
     * @throws IOException when the camera cannot be found, opened or shown on the holder
     */
    public CameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (cameraLock) {
            if (camera != null) {
                return this;
            }

            camera = createCamera();
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                camera.release();
                camera = null;
                throw e;
            }

            processingThread = new Thread(frameProcessor);
            frameProcessor.setActive(true);
            processingThread.start();
        }
        return this;
    }

    /** Stops the preview and the frame processing and closes the camera. */
    public void stop() {
        synchronized (cameraLock) {
            frameProcessor.setActive(false);
            if (processingThread != null) {
                try {
                    processingThread.join();
                } catch (InterruptedException e) {
                    Log.d(TAG, "Frame processing thread interrupted on release.");
                }
                processingThread = null;
            }

            bytesToByteBuffer.clear();

            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallbackWithBuffer(null);
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException e) {
                    Log.e(TAG, "Failed to clear camera preview: " + e);
                }
                camera.release();
                camera = null;
            }
        }
    }

    /** The preview size of the running camera, or null before it has started. */
    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /**
     * Sets the flash mode of the running camera; false when no camera runs or it does not support
     * the mode.
     */
    public boolean setFlashMode(String mode) {
        synchronized (cameraLock) {
            if (camera != null && mode != null) {
                Camera.Parameters parameters = camera.getParameters();
                List<String> supported = parameters.getSupportedFlashModes();
                if (supported != null && supported.contains(mode)) {
                    parameters.setFlashMode(mode);
                    camera.setParameters(parameters);
                    flashMode = mode;
                    return true;
                }
            }
            return false;
        }
    }

    private Camera createCamera() throws IOException {
        int cameraId = findCameraId(facing);
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera theCamera = Camera.open(cameraId);
        if (theCamera == null) {
            throw new IOException("Could not open camera " + cameraId);
        }

        Camera.Parameters parameters = theCamera.getParameters();

        Camera.Size size = selectPreviewSize(parameters.getSupportedPreviewSizes());
        if (size == null) {
            theCamera.release();
            throw new IOException("Could not find suitable preview size.");
        }
        previewSize = new Size(size.width, size.height);
        parameters.setPreviewSize(size.width, size.height);

        int[] fpsRange = selectPreviewFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);

        setRotation(theCamera, parameters, cameraId);

        if (focusMode != null) {
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (supportedFocusModes != null && supportedFocusModes.contains(focusMode)) {
                parameters.setFocusMode(focusMode);
            } else {
                Log.i(TAG, "Camera focus mode: " + focusMode + " is not supported on this device.");
            }
        }
        if (flashMode != null) {
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            if (supportedFlashModes != null && supportedFlashModes.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
            } else {
                Log.i(TAG, "Camera flash mode: " + flashMode + " is not supported on this device.");
            }
        }

        theCamera.setParameters(parameters);

        theCamera.setPreviewCallbackWithBuffer(new CameraPreviewCallback());
        for (int i = 0; i < PREVIEW_BUFFER_COUNT; i++) {
            theCamera.addCallbackBuffer(createPreviewBuffer(previewSize));
        }
        return theCamera;
    }

    private static int findCameraId(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /** The supported preview size nearest to the requested one. */
    private Camera.Size selectPreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            int minDiff = Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                int diff = Math.abs(size.width - requestedPreviewWidth) + Math.abs(size.height - requestedPreviewHeight);
                if (diff < minDiff) {
                    best = size;
                    minDiff = diff;
                }
            }
        }
        return best;
    }

    /** The supported fps range (in thousandths) whose ends are nearest to the requested rate. */
    private int[] selectPreviewFpsRange(List<int[]> ranges) {
        int desired = (int) (requestedFps * 1000.0f);
        int[] selected = null;
        if (ranges != null) {
            int minDiff = Integer.MAX_VALUE;
            for (int[] range : ranges) {
                int diff = Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                        + Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                if (diff < minDiff) {
                    selected = range;
                    minDiff = diff;
                }
            }
        }
        return selected;
    }

    /** Turns the preview to match the display, and notes the matching frame rotation. */
    private void setRotation(Camera theCamera, Camera.Parameters parameters, int cameraId) {
        int degrees = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        int angle;
        int displayAngle;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (cameraInfo.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360; // compensate for the mirror
        } else {
            angle = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }

        // Frame.ROTATION_0 .. ROTATION_270 are 0 .. 3.
        rotation = angle / 90;

        theCamera.setDisplayOrientation(displayAngle);
        parameters.setRotation(angle);
    }

    /** A preview buffer of the camera's NV21 frame size, with a ByteBuffer that wraps it. */
    private byte[] createPreviewBuffer(Size size) {
        int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
        long sizeInBits = (long) size.getHeight() * size.getWidth() * bitsPerPixel;
        int bufferSize = (int) Math.ceil(sizeInBits / 8.0d) + 1;

        byte[] byteArray = new byte[bufferSize];
        ByteBuffer buffer = ByteBuffer.wrap(byteArray);
        bytesToByteBuffer.put(byteArray, buffer);
        return byteArray;
    }

    /** Hands each filled preview buffer to the frame processor. */
    private class CameraPreviewCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera theCamera) {
            frameProcessor.setNextFrame(data, theCamera);
        }
    }

    /**
     * Runs on the processing thread: waits for a frame, passes it to the detector, and gives its
     * buffer back to the camera.
     */
    private class FrameProcessingRunnable implements Runnable {
        private Detector<?> detector;
        private final long startTimeMillis = SystemClock.elapsedRealtime();

        private final Object lock = new Object();
        private boolean active = true;

        private long pendingTimeMillis;
        private int pendingFrameId = 0;
        private ByteBuffer pendingFrameData;
        private Camera pendingCamera;

        FrameProcessingRunnable(Detector<?> detector) {
            this.detector = detector;
        }

        /** Called once the processing thread has ended. */
        void release() {
            if (detector != null) {
                detector.release();
                detector = null;
            }
        }

        void setActive(boolean active) {
            synchronized (lock) {
                this.active = active;
                lock.notifyAll();
            }
        }

        /** Makes the frame the next one to process, giving the one still waiting back to the camera. */
        void setNextFrame(byte[] data, Camera theCamera) {
            synchronized (lock) {
                if (pendingFrameData != null) {
                    theCamera.addCallbackBuffer(pendingFrameData.array());
                    pendingFrameData = null;
                }

                ByteBuffer buffer = bytesToByteBuffer.get(data);
                if (buffer == null) {
                    Log.d(TAG, "Skipping frame. Could not find ByteBuffer associated with the image data from the camera.");
                    return;
                }

                pendingTimeMillis = SystemClock.elapsedRealtime() - startTimeMillis;
                pendingFrameId++;
                pendingFrameData = buffer;
                pendingCamera = theCamera;

                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            Frame outputFrame;
            ByteBuffer data;
            Camera frameCamera;

            while (true) {
                synchronized (lock) {
                    while (active && pendingFrameData == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            Log.d(TAG, "Frame processing loop terminated.", e);
                            return;
                        }
                    }

                    if (!active) {
                        pendingFrameData = null;
                        pendingCamera = null;
                        return;
                    }

                    outputFrame = new Frame.Builder()
                            .setImageData(pendingFrameData, previewSize.getWidth(), previewSize.getHeight(), ImageFormat.NV21)
                            .setId(pendingFrameId)
                            .setTimestampMillis(pendingTimeMillis)
                            .setRotation(rotation)
                            .build();

                    data = pendingFrameData;
                    frameCamera = pendingCamera;
                    pendingFrameData = null;
                }

                try {
                    detector.receiveFrame(outputFrame);
                } catch (Exception e) {
                    Log.e(TAG, "Exception thrown from receiver.", e);
                } finally {
                    frameCamera.addCallbackBuffer(data.array());
                }
            }
        }
    }
}

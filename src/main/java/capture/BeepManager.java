package capture;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

/**
 * Plays a short beep when a barcode is scanned, unless the phone is set to silent or vibrate.
 * The tone generator is made on the first beep and freed by close().
 */
public final class BeepManager {

    private static final String TAG = BeepManager.class.getSimpleName();

    private static final int BEEP_DURATION_MS = 150;

    private final Activity activity;
    private ToneGenerator toneGenerator;

    public BeepManager(Activity activity) {
        this.activity = activity;
        // The volume keys adjust the beep while the scanner is up.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public synchronized void playBeep() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        if (toneGenerator == null) {
            try {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            } catch (RuntimeException e) {
                // The audio system refuses a tone generator when it has none to spare.
                Log.w(TAG, "Could not create the beep tone", e);
                return;
            }
        }
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
    }

    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}

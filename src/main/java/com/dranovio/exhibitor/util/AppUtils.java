package com.dranovio.exhibitor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;

import app.sync.LeadSyncManager;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.TimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Small app-wide helpers: build and mode switches, unit conversion, the last lead sync result,
 * scanned activation data, bitmaps, e-mail checks and day counts.
 */
public final class AppUtils {

    private static final Random random = new Random();

    private AppUtils() {
    }

    /** Demo (kiosk) builds type leads with a picked input method instead of the soft keyboard. */
    public static boolean isDemoMode() {
        return ExhibitorApp.isDemoBuild;
    }

    /** The input method picker is offered in demo mode, see isDemoMode(). */
    public static boolean shouldShowInputMethodPicker() {
        return isDemoMode();
    }

    /**
     * Single-entry mode (an external HID scanner types the badges): the entry mode switcher is
     * hidden. It is the "HID_MODE" setting.
     */
    public static boolean isSingleEntryMode() {
        return ExhibitorApp.isHidMode();
    }

    /** True while the show's leads are being synced, so the progress spinner shows. */
    public static boolean hasSyncableShows() {
        return LeadSyncManager.getInstance().isSyncing();
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Stores when the last lead sync answered, in the "Settings" preferences. */
    public static void saveLastSyncDate(long time) {
        SharedPreferences.Editor editor = ExhibitorApp.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putLong("last_sync_date", time);
        editor.apply();
    }

    /** Stores the error message of the last failed lead sync, in the "Settings" preferences. */
    public static void saveLastSyncError(String error) {
        SharedPreferences.Editor editor = ExhibitorApp.getContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
        editor.putString("last_sync_error", error);
        editor.apply();
    }

    /** A random int from min to max, both included. */
    public static int randomInRange(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Splits a scanned activation code into its "|"-separated fields (trailing empty fields are
     * dropped). Returns null when the text has no "|" or no fields: such a code is not an
     * activation code. The caller checks the first field for "CSI".
     */
    public static String[] parseScanData(String code) {
        if (TextUtils.isEmpty(code) || !code.contains("|")) {
            return null;
        }
        String[] fields = code.split("\\|");
        return fields.length > 0 ? fields : null;
    }

    /** Scales the bitmap down so that its longer side is at most maxSize pixels. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }
        float ratio = Math.min((float) maxSize / width, (float) maxSize / height);
        return Bitmap.createScaledBitmap(bitmap, Math.round(width * ratio), Math.round(height * ratio), true);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Number of calendar days the range covers in the show's time zone, both ends included: a
     * show from Monday to Wednesday gives 3, one within a single day gives 1, an end before the
     * start gives 0.
     */
    public static int daysBetween(Date start, Date end) {
        Calendar from = startOfDay(start);
        Calendar to = startOfDay(end);
        int days = 0;
        while (!from.after(to)) {
            days++;
            from.add(Calendar.DATE, 1);
        }
        return days;
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = TimeUtils.getCalendar();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}

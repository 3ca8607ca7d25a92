package result;

import android.app.Activity;

import com.google.zxing.Result;

/**
 * Makes the ResultHandler for a decoded scan.
 */
public final class ResultHandlerFactory {

    private ResultHandlerFactory() {
    }

    public static ResultHandler create(Activity activity, Result rawResult) {
        return new ResultHandler(activity, rawResult);
    }
}

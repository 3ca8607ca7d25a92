package result;

import android.app.Activity;

import com.google.zxing.Result;

/**
 * A decoded scan together with the screen it was scanned on. Made by ResultHandlerFactory; the
 * scanner hands it along with the result it shows.
 */
public class ResultHandler {

    private final Activity activity;
    private final Result rawResult;

    ResultHandler(Activity activity, Result rawResult) {
        this.activity = activity;
        this.rawResult = rawResult;
    }
}

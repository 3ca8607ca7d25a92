package com.dranovio.exhibitor.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A ResultReceiver that can be put into an Intent ("Receiver") and hands each result sent to it
 * to a listener, on the given handler's thread.
 */
public class SyncResultReceiver extends ResultReceiver {

    private ResultListener listener;

    public SyncResultReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (listener != null) {
            listener.onReceiveResult(resultCode, resultData);
        }
    }

    /**
     * Receives the results sent to a {@link SyncResultReceiver}.
     */
    public interface ResultListener {
        void onReceiveResult(int resultCode, Bundle resultData);
    }
}

/*
 * Stand-in for com.github.barteksc.pdfviewer.listener.OnErrorListener of the Android PDF viewer
 * library (whose renderer has native code that does not load here). Only what the app calls.
 */
package com.github.barteksc.pdfviewer.listener;

/**
 * Told when a document cannot be loaded.
 */
public interface OnErrorListener {

    void onError(Throwable t);
}

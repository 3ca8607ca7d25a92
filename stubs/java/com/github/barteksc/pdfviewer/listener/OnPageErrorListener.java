/*
 * Stand-in for com.github.barteksc.pdfviewer.listener.OnPageErrorListener of the Android PDF
 * viewer library (whose renderer has native code that does not load here). Only what the app calls.
 */
package com.github.barteksc.pdfviewer.listener;

/**
 * Told when one page of a document cannot be shown.
 */
public interface OnPageErrorListener {

    void onPageError(int page, Throwable t);
}

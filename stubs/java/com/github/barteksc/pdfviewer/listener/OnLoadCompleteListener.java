/*
 * Stand-in for com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener of the Android PDF
 * viewer library (whose renderer has native code that does not load here). Only what the app calls.
 */
package com.github.barteksc.pdfviewer.listener;

/**
 * Told when a document has been loaded, with its page count.
 */
public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}

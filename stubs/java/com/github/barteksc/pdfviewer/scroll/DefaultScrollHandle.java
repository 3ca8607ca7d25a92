/*
 * Stand-in for com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle of the Android PDF viewer
 * library (whose renderer has native code that does not load here). It draws nothing.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.view.View;

/**
 * The scroll handle given to a PDFView; the stand-in view has no scrolling, so it stays empty.
 */
public class DefaultScrollHandle extends View {

    public DefaultScrollHandle(Context context) {
        super(context);
    }
}

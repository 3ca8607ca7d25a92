/*
 * Stand-in for com.github.barteksc.pdfviewer.PDFView of the Android PDF viewer library, whose
 * renderer (pdfium) has native code that does not load here. It renders no page: it reads the
 * file, checks that it is a PDF, counts its page objects, shows a one-line summary, and reports
 * load complete or an error through the listeners, as the real view does. Only what the app calls.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A view that shows a PDF document. Stand-in: see the note at the top of this file.
 */
public class PDFView extends RelativeLayout {

    /** A page object of a PDF: "/Type /Page" not followed by "s" (that would be "/Pages"). */
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextView summaryView;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        summaryView = new TextView(context);
        summaryView.setGravity(Gravity.CENTER);
        addView(summaryView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Starts the set-up of a document read from the given file. */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Reads the whole file and counts its page objects; throws if it is not a PDF. */
    private static int countPages(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        // ISO-8859-1 keeps one char per byte, so the ASCII keywords are found as they are.
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("Not a PDF file: " + file.getName());
        }
        int pages = 0;
        Matcher matcher = PAGE_OBJECT.matcher(text);
        while (matcher.find()) {
            pages++;
        }
        return pages;
    }

    /** Collects the options and listeners of one load; load() starts it. */
    public class Configurator {

        private final File file;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;
        private OnPageErrorListener onPageErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            this.onPageErrorListener = listener;
            return this;
        }

        /**
         * Reads the document and reports the outcome on the main thread, after this call returns,
         * as the real view does once its background decoding ends. Pages kept in compressed
         * object streams are not counted. No page is rendered, so no page error is reported.
         */
        public void load() {
            int pages;
            Throwable error = null;
            try {
                pages = countPages(file);
            } catch (IOException | RuntimeException e) {
                pages = 0;
                error = e;
            }
            final int loadedPages = pages;
            final Throwable loadError = error;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (loadError != null) {
                        summaryView.setText("");
                        if (onErrorListener != null) {
                            onErrorListener.onError(loadError);
                        }
                        return;
                    }
                    summaryView.setText(file.getName() + " (" + loadedPages + (loadedPages == 1 ? " page)" : " pages)"));
                    if (onLoadCompleteListener != null) {
                        onLoadCompleteListener.loadComplete(loadedPages);
                    }
                }
            });
        }
    }
}

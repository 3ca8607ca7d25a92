/*
 * Counts the bytes as the entity is sent. Each writeTo call wraps the output stream in a new
 * CountingOutputStream, so the count starts at zero for each send. Both write forms add to one
 * running total and pass it to the listener right after the bytes reach the underlying stream, on
 * the thread doing the write.
 */
package com.dranovio.exhibitor.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart entity that reports to a listener how many bytes have been written so far while it
 * is sent.
 */
public class ProgressMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public ProgressMultipartEntity(HttpMultipartMode mode, ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // The superclass writes every part through the counting wrapper, so all the bytes it
        // writes are counted.
        super.writeTo(new CountingOutputStream(outstream, listener));
    }

    /**
     * Told the running total of bytes written.
     */
    public interface ProgressListener {
        void onProgress(long num);
    }

    private static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        private long transferred;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        /**
         * Without this override, FilterOutputStream would pass a block to write(int) one byte at a
         * time. Here the block goes to the wrapped stream in one call and the listener is told
         * once per block.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            transferred += len;
            // Reports the running total, not this block's size: a 1024-byte block then a 10-byte
            // block reports 1024, then 1034.
            listener.onProgress(transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            listener.onProgress(transferred);
        }
    }
}

// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which is not served here: only the members the app calls.
package com.zebra.sdk.device;

/**
 * Told how far a transfer to the printer has got.
 */
public interface ProgressMonitor {

    void updateProgress(int bytesWritten, int totalBytes);
}

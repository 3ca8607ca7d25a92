package com.dranovio.exhibitor.util;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;

import com.dranovio.exhibitor.AppConstants;
import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.Lead;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.printer.PrinterLanguage;

/**
 * Prints lead labels on the current show's paired Bluetooth printer and reports the outcome to a
 * SyncResultReceiver (key "Message"). Bluetooth state itself lives in BluetoothUtils.
 */
public class PrinterUtils {

    private static final int CHUNK_SIZE = 1024;

    /**
     * Builds the lead's label in the given printer language (ZPL, or CPCL line print) with
     * LeadLabelFormatter and writes it to the paired printer. Throws when the printer can't be
     * reached; PrintQueueThread then retries.
     */
    public static void printLead(PrinterLanguage language, Lead lead, SyncResultReceiver resultReceiver,
                                 ProgressMonitor progressMonitor) throws Exception {
        String label = language == PrinterLanguage.ZPL
                ? LeadLabelFormatter.buildZplLabel(lead)
                : LeadLabelFormatter.buildPlainTextLabel(lead);
        byte[] data = label.getBytes("UTF-8");

        Connection connection = new BluetoothConnection(ExhibitorApp.getCurrentShow().getPrinterMacAddress());
        try {
            connection.open();
            for (int offset = 0; offset < data.length; offset += CHUNK_SIZE) {
                int length = Math.min(CHUNK_SIZE, data.length - offset);
                byte[] chunk = new byte[length];
                System.arraycopy(data, offset, chunk, 0, length);
                connection.write(chunk);
                if (progressMonitor != null) {
                    progressMonitor.updateProgress(offset + length, data.length);
                }
            }
        } finally {
            connection.close();
        }

        sendStatus(resultReceiver, "Lead sent to printer", AppConstants.PRINT_STATUS_PRINTING);
    }

    /** Sends a print status with its message to the receiver, if there is one. */
    public static void sendStatus(SyncResultReceiver resultReceiver, String message, int statusCode) {
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putString("Message", message);
            resultReceiver.send(statusCode, bundle);
        }
    }

    /** True when the device has Bluetooth, which the label printer needs. */
    public static boolean isPrinterSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }
}

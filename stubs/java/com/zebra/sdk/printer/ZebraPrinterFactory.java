// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which is not served here: only the members the app calls.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/**
 * Makes a ZebraPrinter for an open connection.
 */
public class ZebraPrinterFactory {

    public static ZebraPrinter getInstance(final Connection connection) throws ConnectionException {
        if (!connection.isConnected()) {
            throw new ConnectionException("The connection is not open");
        }
        return new ZebraPrinter() {
            @Override
            public Connection getConnection() {
                return connection;
            }
        };
    }
}

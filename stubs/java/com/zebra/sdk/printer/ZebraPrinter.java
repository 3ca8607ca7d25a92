// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which is not served here: only the members the app calls.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;

/**
 * A printer reached over a connection.
 */
public interface ZebraPrinter {

    Connection getConnection();
}

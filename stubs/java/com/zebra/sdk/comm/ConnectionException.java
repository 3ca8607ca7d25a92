// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which is not served here: only the members the app calls.
package com.zebra.sdk.comm;

/**
 * Thrown when a connection to a printer cannot be opened, written to or closed.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }
}

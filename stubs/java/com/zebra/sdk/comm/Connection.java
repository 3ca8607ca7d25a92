// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which is not served here: only the members the app calls.
package com.zebra.sdk.comm;

/**
 * A connection to a printer.
 */
public interface Connection {

    void open() throws ConnectionException;

    void close() throws ConnectionException;

    boolean isConnected();

    void write(byte[] data) throws ConnectionException;
}

// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which is not served here: only the members the app calls.
package com.zebra.sdk.printer.discovery;

/**
 * A printer found by Bluetooth discovery, with the name it announces.
 */
public class DiscoveredPrinterBluetooth {

    public String friendlyName;
}

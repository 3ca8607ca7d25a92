// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which is not served here: only the members the app calls.
package com.zebra.sdk.printer;

/**
 * The command languages a printer understands.
 */
public enum PrinterLanguage {
    ZPL,
    CPCL
}

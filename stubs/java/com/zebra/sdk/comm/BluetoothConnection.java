// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which is not served here: only the members the app calls.
package com.zebra.sdk.comm;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A Bluetooth connection to a printer, given by its MAC address. No device can be reached here, so
 * this stand-in keeps a static registry instead: a printer is reachable once its MAC address has
 * been registered with {@link #addReachablePrinter(String)}, and {@link #open()} on any other
 * address fails with a ConnectionException, as an out-of-range or switched-off printer would.
 * Every byte written to a printer is kept per MAC address and can be read back with
 * {@link #getWrittenData(String)}. MAC addresses are compared without ':' or '-' and ignoring
 * case, since the SDK takes both the "AC3FA4..." and the "AC:3F:A4:..." forms.
 */
public class BluetoothConnection implements Connection {

    private static final Set<String> reachablePrinters = new HashSet<>();
    private static final Map<String, ByteArrayOutputStream> writtenData = new HashMap<>();

    private final String macAddress;
    private boolean connected;

    public BluetoothConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    /** Makes the printer with this MAC address reachable (switched on and in range). */
    public static void addReachablePrinter(String macAddress) {
        synchronized (reachablePrinters) {
            reachablePrinters.add(normalize(macAddress));
        }
    }

    /** Makes the printer with this MAC address unreachable again. */
    public static void removeReachablePrinter(String macAddress) {
        synchronized (reachablePrinters) {
            reachablePrinters.remove(normalize(macAddress));
        }
    }

    /** All bytes written so far to the printer with this MAC address (empty if none). */
    public static byte[] getWrittenData(String macAddress) {
        synchronized (writtenData) {
            ByteArrayOutputStream data = writtenData.get(normalize(macAddress));
            return data == null ? new byte[0] : data.toByteArray();
        }
    }

    /** Forgets every byte written to any printer. */
    public static void clearWrittenData() {
        synchronized (writtenData) {
            writtenData.clear();
        }
    }

    private static String normalize(String macAddress) {
        return macAddress == null ? "" : macAddress.replace(":", "").replace("-", "").trim().toUpperCase();
    }

    @Override
    public void open() throws ConnectionException {
        synchronized (reachablePrinters) {
            if (!reachablePrinters.contains(normalize(macAddress))) {
                throw new ConnectionException("Could not connect to device: " + macAddress);
            }
        }
        connected = true;
    }

    @Override
    public void close() throws ConnectionException {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!connected) {
            throw new ConnectionException("The connection is not open");
        }
        synchronized (writtenData) {
            String key = normalize(macAddress);
            ByteArrayOutputStream stream = writtenData.get(key);
            if (stream == null) {
                stream = new ByteArrayOutputStream();
                writtenData.put(key, stream);
            }
            stream.write(data, 0, data.length);
        }
    }
}

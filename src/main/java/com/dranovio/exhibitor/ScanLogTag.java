package com.dranovio.exhibitor;

/**
 * Names the log tag of the scanner screens: its simple class name is the tag.
 */
public final class ScanLogTag {

    private ScanLogTag() {
    }
}

package com.dranovio.exhibitor;

/**
 * Plain holder for one scan's type, raw and display values, and format code.
 */
public class ScanData {
    public String type;
    public String rawValue;
    public String displayValue;
    public int format;
}

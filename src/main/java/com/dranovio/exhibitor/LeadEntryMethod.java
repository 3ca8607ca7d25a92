package com.dranovio.exhibitor;

/**
 * Lead entry methods passed to BadgeScanFragment as "LEAD_ENTRY_METHOD". The values are those of
 * BadgeScanFragment's MODE_* constants.
 */
public final class LeadEntryMethod {

    private LeadEntryMethod() {
    }

    /** Entry by e-mail address (BadgeScanFragment.MODE_ENTER_EMAIL). */
    public static final int EMAIL = 2;
}

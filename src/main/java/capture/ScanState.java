package capture;

/**
 * The state of a ZXing scanner screen. Decoded results are shown only in NONE, the plain
 * scanning state.
 */
public enum ScanState {
    NONE
}

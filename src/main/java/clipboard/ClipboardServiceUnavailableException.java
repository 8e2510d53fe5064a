/*
 * CodedException with a fixed message and no cause, saying that CLIPBOARD_SERVICE is unavailable
 * on the device.
 */
package clipboard;

import expo.modules.kotlin.exception.CodedException;

public final class ClipboardServiceUnavailableException extends CodedException {
    public ClipboardServiceUnavailableException() {
        super("'CLIPBOARD_SERVICE' is unavailable on this device", null);
    }
}

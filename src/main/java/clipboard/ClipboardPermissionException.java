/*
 * Wraps a SecurityException from reading a clipboard item into a CodedException with a fixed
 * message and that exception as cause.
 */
package clipboard;

import expo.modules.kotlin.exception.CodedException;

public final class ClipboardPermissionException extends CodedException {
    public ClipboardPermissionException(SecurityException securityException) {
        super("App has no permission to read this clipboard item", securityException);
    }
}

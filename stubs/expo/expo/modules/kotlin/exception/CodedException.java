package expo.modules.kotlin.exception;

/**
 * Stand-in for Expo's CodedException (Expo modules core is not served by Maven Central): an
 * exception with a message and a cause, as the clipboard exceptions construct it.
 */
public class CodedException extends Exception {
    public CodedException(String message, Throwable cause) {
        super(message, cause);
    }
}

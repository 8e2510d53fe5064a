package callback;

/** A device listener with no callbacks of its own. */
public interface BaseListener {
}

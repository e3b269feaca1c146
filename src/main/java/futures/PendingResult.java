package futures;

/** A result that is set once, with the listeners and waiting threads that wait for it. */
public final class PendingResult {
    public volatile Object value;
    public volatile CallbackNode listeners;
    public volatile WaitNode waiters;
}

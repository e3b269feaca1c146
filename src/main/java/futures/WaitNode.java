package futures;

/** A thread waiting for a pending result, in the result's list of waiters. */
public final class WaitNode {
    public volatile Thread thread;
    public volatile WaitNode next;
}

package futures;

import java.util.concurrent.Executor;

/** A listener to run, on its executor, once a pending result completes. */
public final class CallbackNode {
    public final Runnable task;
    public final Executor executor;
    public CallbackNode next;

    public CallbackNode(Runnable task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }
}

package app.pos.connection;

import java.util.concurrent.ThreadFactory;

/** Daemon threads named for their job: 1 runs connection-check cut-offs, 2 pairing cut-offs. */
public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, kind == 1 ? "pos-check-timer" : "pos-pairing-timer");
        thread.setDaemon(true);
        return thread;
    }
}

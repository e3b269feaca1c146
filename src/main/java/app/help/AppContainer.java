/*
 * Builds the shared app state: a settings store and an event database made with the same helper
 * instance, two separate single-thread executors, a lock object, and a call-state manager that
 * receives the stores, the helper and the lock. A static helper and a volatile static instance
 * slot sit beside it, but nothing in this constructor assigns the slot. The constructor ends by
 * pushing the master switch state to the connection holder.
 */
package app.help;

import android.content.Context;

import app.callstate.CallStateManager;

import app.pos.connection.PosConnectionHolder;

import app.pos.PosHelper;

import app.events.EventDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.settings.AppSettings;

public final class AppContainer {
    public static final PosHelper factory = new PosHelper(23);
    public static volatile AppContainer instance;
    public final AppSettings settingsStore;
    public final EventDatabase pairingStore;
    public final ExecutorService ioExecutor;
    public final ExecutorService backgroundExecutor;
    public final Object monitor;
    public final CallStateManager sessionManager;

    public AppContainer(Context context) {
        PosHelper serviceFactory = new PosHelper(28);
        this.settingsStore = new AppSettings(context, serviceFactory);
        this.pairingStore = new EventDatabase(context, serviceFactory);
        // Each executor has a single thread, so tasks on one executor run one at a time in
        // submission order, while the two queues run independently of each other.
        this.ioExecutor = Executors.newSingleThreadExecutor();
        this.backgroundExecutor = Executors.newSingleThreadExecutor();
        this.monitor = new Object();
        this.sessionManager = new CallStateManager(context, this.settingsStore, this.pairingStore, serviceFactory, this.monitor);
        // Runs last, after settingsStore exists. It pushes only the master switch state at
        // construction time.
        PosConnectionHolder.setEnabled(this.settingsStore.isEnabled());
    }
}

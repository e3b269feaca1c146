/*
 * Sends the waiting events from the pairing store to the paired POS, one at a time, over a pinned
 * HTTPS connection. Each event is then marked sent, marked blocked, or left waiting. deliver
 * returns null on success or a reason string, and sets retry for failures that may pass. run uses
 * retry to stop at the first such failure instead of blocking the event. lastError is cleared only
 * when every event went through.
 */
package tasks;

import android.content.Context;

import app.events.EventDatabase;
import app.help.AppContainer;
import app.pos.connection.PosConnectionHolder;
import app.pos.connection.PosConnector;
import app.pos2.AlertSource;
import app.pos2.PosConnection;
import app.settings.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Kind 3 delivers the waiting events to the paired POS, oldest first. An event is marked sent on
 * the POS's acknowledgement and blocked with the POS's reason when it is refused; after a network
 * failure or a busy POS it stays waiting and the run reports that it wants a retry.
 */
public final class ContextTask implements Runnable {
    public final Context context;
    public final int kind;
    /** Set by a run that left events waiting for a later try. */
    public boolean retry;

    public ContextTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        AppContainer container = AppContainer.factory.getContainer(context);
        AppSettings settings = container.settingsStore;
        PosConnection connection = settings.getConnection();
        // Nothing is sent and lastError is left as it was when forwarding is disabled, the
        // "paused" preference is set, or no connection is stored.
        if (!settings.isEnabled() || settings.prefs.getBoolean("paused", false) || connection == null) return;
        boolean clean = true;
        try {
            for (EventDatabase.QueuedEvent event : container.pairingStore.waitingEvents()) {
                // Checked again before each event, so pausing or disabling during a run stops it
                // at the next event and the rest stay waiting.
                if (!settings.isEnabled() || settings.prefs.getBoolean("paused", false)) return;
                String reason = deliver(connection, event);
                if (reason != null) {
                    clean = false;
                    settings.setLastError(reason);
                    // A busy or unreachable POS sets retry inside deliver, so the run returns here
                    // and leaves this event and the later ones waiting. Only a refusal while retry
                    // is still false blocks the event.
                    if (retry) return;
                    container.pairingStore.markBlocked(event.id, reason);
                } else {
                    container.pairingStore.markSent(event.id);
                }
            }
        } catch (Exception e) {
            // A failure while reading the waiting events counts as passing: retry is set and this
            // fixed message replaces lastError.
            clean = false;
            retry = true;
            settings.setLastError("Saved events could not be read for delivery.");
        }
        // clean stays true only if every event was acknowledged, or if there were none. Only then
        // is an earlier error message cleared.
        if (clean) settings.setLastError("");
    }

    /** Sends one event; null when the POS acknowledged it, else why not (retry says whether to try again). */
    private String deliver(PosConnection connection, EventDatabase.QueuedEvent event) {
        // An event captured under a different pairing signature is never sent. This reason leaves
        // retry unset, so run blocks the event.
        if (!event.binding.equals(connection.pairedSignature())) {
            return "Captured for another POS connection. Disconnect to remove it.";
        }
        // Call events go to the main endpoint and every other source goes to the WhatsApp
        // endpoint. A missing WhatsApp endpoint gives a reason without retry, so the event is
        // blocked.
        String endpoint = event.source == AlertSource.CALL ? connection.endpoint : connection.whatsappEndpoint;
        if (endpoint == null) return "Enable WhatsApp on your POS, then retry delivery.";
        HttpsURLConnection http = null;
        try {
            http = PosConnector.INSTANCE.openPinnedConnection(connection, endpoint);
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Authorization", "Bearer " + connection.token);
            http.setRequestProperty("Content-Type", "application/json");
            byte[] body = event.payload.getBytes(StandardCharsets.UTF_8);
            // The request declares the exact UTF-8 byte count of the payload, so a 12-byte payload
            // is sent with a length of 12.
            http.setFixedLengthStreamingMode(body.length);
            http.getOutputStream().write(body);
            int status = http.getResponseCode();
            // Statuses below 400 are read from the body, others from the error stream. readJson
            // turns a null or non-JSON body into an empty object, so the lookups below give false
            // and "".
            JSONObject reply = readJson(status < 400 ? http.getInputStream() : http.getErrorStream());
            if (status == 200 && reply.optBoolean("success")) return null;
            // 408, 429 and any 5xx count as a busy POS and set retry. Any other status, including
            // a 200 without success true, is treated as a refusal.
            if (status == 408 || status == 429 || status >= 500) {
                retry = true;
                return "The POS is busy. Delivery will retry.";
            }
            String reason = reply.optString("error", "");
            // Uses the POS's "error" text when there is one; otherwise a 403, for example, gives
            // "The POS refused this event (HTTP 403).".
            return reason.isEmpty() ? "The POS refused this event (HTTP " + status + ")." : reason;
        } catch (IOException | RuntimeException e) {
            // Connection, TLS and runtime failures all count as passing, so the event stays
            // waiting.
            retry = true;
            return "Could not reach the POS. Delivery will retry.";
        } finally {
            // Runs on every path once a connection was opened, including refusals and exceptions.
            if (http != null) PosConnectionHolder.release(http);
        }
    }

    private static JSONObject readJson(InputStream stream) throws IOException {
        if (stream == null) return new JSONObject();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = stream) {
            byte[] chunk = new byte[4096];
            // Reading stops once more than 8192 bytes are buffered. The size is checked before
            // each read, so one more chunk can follow: a buffer at exactly 8192 bytes still reads
            // up to 4096 more.
            int read;
            while (buffer.size() <= 8 * 1024 && (read = in.read(chunk)) >= 0) buffer.write(chunk, 0, read);
        }
        try {
            // A malformed or cut-off body gives an empty object instead of an exception.
            return new JSONObject(buffer.toString("UTF-8"));
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }
}

/*
 * Stores captured events in one SQLite table keyed by event id. Payloads are encrypted by the
 * crypto helper when written and decrypted when read. enqueueEvent adds 'waiting' rows, and
 * delivery reads them with waitingEvents and settles each one with markSent or markBlocked.
 * queueCounts, listEvents and whatsAppStatus report on the queue. Every query and update method is
 * synchronized on this helper, so the check-then-insert in enqueueEvent cannot interleave with
 * other calls on the same instance.
 */
package app.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.pos.PosHelper;
import app.pos2.AlertSource;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * The queue of captured events. Payloads are stored encrypted until the POS acknowledges them;
 * an acknowledged event keeps only its marker, for seven days, so a repeated id is refused.
 * States are 'waiting', 'blocked' (with the POS's reason in error) and 'sent'.
 */
public final class EventDatabase extends SQLiteOpenHelper {
    /**
     * Waiting and blocked rows both count toward this cap, so blocked events keep taking room
     * until they are removed.
     */
    public static final int MAX_UNACKNOWLEDGED = 5000;
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    public static final long MARKER_DAYS_MS = 7L * 24 * 60 * 60 * 1000;
    public final PosHelper crypto;

    /** A waiting event as delivery sends it, with its payload decrypted. */
    public static final class QueuedEvent {
        public final String id;
        public final AlertSource source;
        public final String payload;
        public final String binding;

        QueuedEvent(String id, AlertSource source, String payload, String binding) {
            this.id = id;
            this.source = source;
            this.payload = payload;
            this.binding = binding;
        }
    }

    public EventDatabase(Context context, PosHelper crypto) {
        super(context, "events.db", null, 1);
        this.crypto = crypto;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // payload is nullable because markSent clears it. error defaults to '', so rows that are
        // not blocked read back as an empty string. sent_at is set only on acknowledgement.
        db.execSQL("CREATE TABLE events (id TEXT PRIMARY KEY, source TEXT NOT NULL, payload TEXT, binding TEXT NOT NULL,"
                + " state TEXT NOT NULL, error TEXT NOT NULL DEFAULT '', created_at INTEGER NOT NULL, sent_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /** Queues an event; false for an id already stored or when 5,000 events are unacknowledged. */
    public synchronized boolean enqueueEvent(String id, AlertSource source, String payload, String binding) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SQLiteDatabase db = getWritableDatabase();
        long now = System.currentTimeMillis();
        // Expired markers are pruned before the duplicate check, so an id whose marker is older
        // than seven days is accepted again.
        db.delete("events", "state = 'sent' AND sent_at < ?", new String[]{String.valueOf(now - MARKER_DAYS_MS)});
        // The id check also matches 'sent' markers, which refuses a repeat. With 5,000 waiting or
        // blocked rows, every new event is refused.
        if (DatabaseUtils.queryNumEntries(db, "events", "id = ?", new String[]{id}) > 0
                || DatabaseUtils.queryNumEntries(db, "events", "state != 'sent'") >= MAX_UNACKNOWLEDGED) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("source", source.name());
        // If encryption throws, the exception propagates before the insert and nothing is stored.
        values.put("payload", crypto.encrypt(payload));
        values.put("binding", binding);
        values.put("state", "waiting");
        values.put("created_at", now);
        // insert returns -1 on failure, which is reported as false.
        return db.insert("events", null, values) != -1;
    }

    public synchronized QueueCounts queueCounts() {
        SQLiteDatabase db = getReadableDatabase();
        // Three separate count queries. They are consistent with each other only because writers
        // also synchronize on this helper.
        return new QueueCounts((int) DatabaseUtils.queryNumEntries(db, "events", "state = 'waiting'"),
                (int) DatabaseUtils.queryNumEntries(db, "events", "state = 'blocked'"),
                (int) DatabaseUtils.queryNumEntries(db, "events", "state = 'sent'"));
    }

    public synchronized List<EventSummary> listEvents() {
        List<EventSummary> events = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("events", new String[]{"source", "state", "error", "created_at"},
                null, null, null, null, "created_at, rowid")) {
            while (cursor.moveToNext()) {
                events.add(new EventSummary(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
            }
        }
        return events;
    }

    /** Changes whenever a WhatsApp event is added, delivered, blocked or removed. */
    public synchronized String whatsAppStatus() {
        // Call events are excluded. Grouping by state gives at most one row per state, ordered by
        // name.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT state, COUNT(*), MAX(rowid) FROM events WHERE source != ?"
                + " GROUP BY state ORDER BY state", new String[]{AlertSource.CALL.name()})) {
            StringBuilder status = new StringBuilder();
            while (cursor.moveToNext()) {
                // For example, 2 waiting events with highest rowid 9 and 1 blocked event with
                // rowid 7 give "blocked:1:7 waiting:2:9 ". A new, moved or deleted row changes a
                // count or a max rowid.
                status.append(cursor.getString(0)).append(':').append(cursor.getLong(1)).append(':').append(cursor.getLong(2)).append(' ');
            }
            return status.toString();
        }
    }

    /** The waiting events, oldest first. */
    public synchronized List<QueuedEvent> waitingEvents() throws Exception {
        List<QueuedEvent> events = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("events", new String[]{"id", "source", "payload", "binding"},
                "state = 'waiting'", null, null, null, "created_at, rowid")) {
            while (cursor.moveToNext()) {
                // An unknown source name or a payload that fails to decrypt throws, and the whole
                // list is lost.
                events.add(new QueuedEvent(cursor.getString(0), AlertSource.valueOf(cursor.getString(1)),
                        crypto.decrypt(cursor.getString(2)), cursor.getString(3)));
            }
        }
        return events;
    }

    /** Acknowledged: the payload is removed and only the marker stays. */
    public synchronized void markSent(String id) {
        ContentValues values = new ContentValues();
        // Clearing the payload leaves only the id as a duplicate marker.
        values.putNull("payload");
        values.put("state", "sent");
        values.put("error", "");
        // enqueueEvent prunes old markers using this sent_at.
        values.put("sent_at", System.currentTimeMillis());
        getWritableDatabase().update("events", values, "id = ?", new String[]{id});
    }

    public synchronized void markBlocked(String id, String reason) {
        ContentValues values = new ContentValues();
        // Blocked rows are no longer returned by waitingEvents, but they keep their payload and
        // creation time.
        values.put("state", "blocked");
        values.put("error", reason);
        getWritableDatabase().update("events", values, "id = ?", new String[]{id});
    }
}

package com.alrera.mobilehelper.calls;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import app.help.AppContainer;
import app.pos2.AlertSource;
import app.pos2.PosConnection;
import app.pos2.PosHelper;
import app.util.AppUtils;

import kotlin.Pair;

/**
 * The caller ID role's service: every call rings normally, and an incoming number is queued for
 * the POS while calls are forwarded and a POS is paired. Saved contacts are left out unless
 * "Include saved contacts" is on (Android shows them to this service only with contacts access).
 */
public final class CallScreener extends CallScreeningService {
    @Override
    public void onScreenCall(Call.Details details) {
        respondToCall(details, new CallResponse.Builder().build());
        Uri handle = details.getHandle();
        String phone = handle != null ? handle.getSchemeSpecificPart() : null;
        if (details.getCallDirection() != Call.Details.DIRECTION_INCOMING || phone == null || phone.trim().isEmpty()) return;
        AppContainer container = AppContainer.factory.getContainer(this);
        PosConnection connection = container.settingsStore.getConnection();
        if (connection == null || !container.settingsStore.isSourceEnabled(AlertSource.CALL, null, false)) return;
        if (checkSelfPermission("android.permission.READ_CONTACTS") == 0
                && !container.settingsStore.prefs.getBoolean("include_contacts", true) && isSavedContact(phone)) return;
        long time = details.getCreationTimeMillis() > 0 ? details.getCreationTimeMillis() : System.currentTimeMillis();
        container.ioExecutor.execute(() -> {
            try {
                synchronized (container.monitor) {
                    if (time < container.settingsStore.getCutoff("calls")) return;
                    Pair<String, String> event = AppUtils.createCallEvent(connection, phone, time, "ringing");
                    container.pairingStore.enqueueEvent(event.getFirst(), AlertSource.CALL, event.getSecond(), connection.pairedSignature());
                    container.sessionManager.recordCallEvent(connection, phone, time);
                }
                PosHelper.refreshDeliverySchedule(this);
            } catch (Exception e) {
                container.settingsStore.setLastError("Could not save an incoming call. Reopen the helper.");
            }
        });
    }

    private boolean isSavedContact(String phone) {
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        try (Cursor cursor = getContentResolver().query(lookup, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            return cursor != null && cursor.moveToFirst();
        } catch (RuntimeException e) {
            return false;
        }
    }
}

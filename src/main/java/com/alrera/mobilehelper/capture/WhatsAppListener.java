package com.alrera.mobilehelper.capture;

import android.app.Notification;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.help.AppContainer;
import app.pos2.AlertSource;
import app.pos2.PosConnection;
import app.pos2.PosHelper;
import app.settings.AppSettings;

import java.time.Instant;

import org.json.JSONObject;

/**
 * Reads the notifications of the selected WhatsApp apps and queues each readable message (sender,
 * text, time) for the POS. Group messages need their own switch, and nothing older than the time
 * a source was switched on is taken. The id comes from the message itself, so a notification
 * posted again is not queued twice.
 */
public final class WhatsAppListener extends NotificationListenerService {
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        AlertSource source = AlertSource.WHATSAPP_BUSINESS.packageName.equals(packageName) ? AlertSource.WHATSAPP_BUSINESS
                : AlertSource.WHATSAPP.packageName.equals(packageName) ? AlertSource.WHATSAPP : null;
        Notification notification = sbn.getNotification();
        if (source == null || (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0) return;
        Bundle extras = notification.extras;
        boolean isGroup = extras.getBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION);
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence sender = title;
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        long time = notification.when > 0 ? notification.when : sbn.getPostTime();
        Parcelable[] messages = extras.getParcelableArray(Notification.EXTRA_MESSAGES);
        if (messages != null && messages.length > 0 && messages[messages.length - 1] instanceof Bundle) {
            Bundle last = (Bundle) messages[messages.length - 1];
            if (last.getCharSequence("sender") != null) sender = last.getCharSequence("sender");
            text = last.getCharSequence("text");
            time = last.getLong("time", time);
        }
        if (sender == null || text == null) return;
        AppContainer container = AppContainer.factory.getContainer(this);
        AppSettings settings = container.settingsStore;
        if (!settings.isSourceEnabled(source, packageName, isGroup)) return;
        long cutoff = settings.getCutoff(source.key);
        if (isGroup) cutoff = Math.max(cutoff, settings.prefs.getLong("groups_since", 0L));
        PosConnection connection = settings.getConnection();
        if (time < cutoff || connection == null || connection.whatsappEndpoint == null) return;
        String senderName = sender.toString();
        String message = text.toString();
        long sentAt = time;
        container.ioExecutor.execute(() -> {
            try {
                String id = PosHelper.sha256Hex(connection.pairedSignature() + "\n" + packageName + "\n" + senderName + "\n" + sentAt + "\n" + message);
                JSONObject payload = new JSONObject().put("eventId", id).put("adapterId", connection.adapterId)
                        .put("app", source == AlertSource.WHATSAPP_BUSINESS ? "whatsapp_business" : "whatsapp")
                        .put("sender", senderName).put("text", message).put("isGroup", isGroup)
                        .put("receivedAt", Instant.ofEpochMilli(sentAt).toString());
                if (isGroup && title != null) payload.put("group", title.toString());
                if (container.pairingStore.enqueueEvent(id, source, payload.toString(), connection.pairedSignature())) {
                    PosHelper.refreshDeliverySchedule(this);
                }
            } catch (Exception e) {
                settings.setLastError("Could not save a WhatsApp alert. Reopen the helper.");
            }
        });
    }
}

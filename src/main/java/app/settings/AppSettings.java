package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.pos.PosHelper;
import app.pos2.AlertSource;
import app.pos2.PosConnection;

import org.json.JSONObject;

/**
 * The helper's stored choices and state. The master switch and each source keep the time they
 * were turned on, and nothing captured before that cut-off is forwarded. The epoch moves on
 * whenever the connection or the master switch changes, so work that started before can tell
 * its result is stale. The connection is stored encrypted.
 */
public final class AppSettings {
    public final SharedPreferences prefs;
    public final PosHelper crypto;

    public AppSettings(Context context, PosHelper crypto) {
        this.prefs = context.getSharedPreferences("settings", 0);
        this.crypto = crypto;
    }

    public boolean isEnabled() {
        return prefs.getBoolean("enabled", true);
    }

    public synchronized void setForwarding(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit().putBoolean("enabled", enabled).putLong("epoch", getEpoch() + 1);
        if (enabled && !isEnabled()) editor.putLong("enabled_since", System.currentTimeMillis());
        editor.commit();
    }

    public synchronized void setForwarding(String key, boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit().putBoolean(key, enabled);
        if (enabled && !prefs.getBoolean(key, false)) editor.putLong(key + "_since", System.currentTimeMillis());
        editor.commit();
    }

    /** The time before which nothing from this source is forwarded. */
    public long getCutoff(String key) {
        return Math.max(prefs.getLong("enabled_since", 0L), prefs.getLong(key + "_since", 0L));
    }

    public boolean isGroupsEnabled() {
        return prefs.getBoolean("groups", false);
    }

    /** Whether an event from this source (and app package, for WhatsApp) may be forwarded now. */
    public boolean isSourceEnabled(AlertSource source, String packageName, boolean isGroup) {
        if (!isEnabled() || !prefs.getBoolean(source.key, false)) return false;
        if (source.packageName != null && !source.packageName.equals(packageName)) return false;
        return !isGroup || isGroupsEnabled();
    }

    public long getEpoch() {
        return prefs.getLong("epoch", 0L);
    }

    /** The stored connection, or null when none is stored or it can no longer be read. */
    public PosConnection getConnection() {
        String stored = prefs.getString("connection", null);
        if (stored == null) return null;
        try {
            return app.pos2.PosHelper.parseConnectionConfig(crypto.decrypt(stored), "");
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void setConnection(PosConnection connection) {
        try {
            String json = new JSONObject().put("protocolVersion", 1).put("endpoint", connection.endpoint)
                    .put("adapterId", connection.adapterId).put("token", connection.token)
                    .put("whatsappEndpoint", connection.whatsappEndpoint)
                    .put("serverCertificate", connection.serverCertificate).toString();
            prefs.edit().putString("connection", crypto.encrypt(json)).putLong("epoch", getEpoch() + 1).commit();
        } catch (Exception e) {
            throw new IllegalStateException("Could not save the POS connection on this phone.", e);
        }
    }

    public synchronized void clearPairing() {
        prefs.edit().remove("connection").remove("verified_at").remove("health_checked_at").remove("connection_issue")
                .remove("monitor_issue").remove("issue").putLong("epoch", getEpoch() + 1).commit();
    }

    public String getConnectionIssue() {
        return prefs.getString("connection_issue", "");
    }

    public String getLastError() {
        return prefs.getString("issue", "");
    }

    public void setLastError(String message) {
        prefs.edit().putString("issue", message).commit();
    }

    public boolean isAlertsEnabled() {
        return prefs.getBoolean("alerts_prompted", false);
    }

    public void markAlertsPrompted() {
        prefs.edit().putBoolean("alerts_prompted", true).commit();
    }
}

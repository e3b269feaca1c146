package app.pos2;

/**
 * Where a forwarded event comes from, with the preference key that switches the source on and,
 * for WhatsApp, the app package whose notifications it reads.
 */
public enum AlertSource {
    CALL("calls", null),
    WHATSAPP_BUSINESS("business", "com.whatsapp.w4b"),
    WHATSAPP("personal", "com.whatsapp");

    public final String key;
    public final String packageName;

    AlertSource(String key, String packageName) {
        this.key = key;
        this.packageName = packageName;
    }
}

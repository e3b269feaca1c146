package app.pos2;

/** The phone's call state as TelephonyManager reports it. */
public enum CallState2 {
    IDLE,
    RINGING,
    OFFHOOK,
    UNKNOWN
}

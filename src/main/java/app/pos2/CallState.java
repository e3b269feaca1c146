package app.pos2;

/**
 * The state of the one tracked incoming call. A ring recorded by the call screening service is
 * followed through the phone-state changes: off-hook after the ring means answered, idle after an
 * answer means ended, and idle without an answer means missed. A ring that arrives while another
 * call is off-hook is not tracked, so overlapping calls stay unclassified.
 */
public final class CallState {
    public CallState2 phoneState;
    /** The tracked ring started while no other call was active. */
    public boolean cleanRing;
    /** Id of the tracked ring, or null when no call is tracked. */
    public String callId;
    public boolean sawRinging;
    public boolean answered;

    public CallState(CallState2 phoneState, boolean cleanRing, String callId, boolean sawRinging, boolean answered) {
        this.phoneState = phoneState;
        this.cleanRing = cleanRing;
        this.callId = callId;
        this.sawRinging = sawRinging;
        this.answered = answered;
    }

    /** Starts tracking the ring with this id; false for a repeat or while another call is active. */
    public boolean onRinging(String ringId) {
        if (ringId.equals(callId) || phoneState == CallState2.OFFHOOK) {
            return false;
        }
        callId = ringId;
        cleanRing = true;
        sawRinging = phoneState == CallState2.RINGING;
        answered = false;
        return true;
    }

    /** Applies a phone-state change and returns the report it completes, or null. */
    public String onStateChanged(CallState2 state) {
        String report = null;
        if (state == CallState2.RINGING) {
            if (callId != null) {
                sawRinging = true;
                // A second ring while the tracked call is answered is call waiting.
                if (answered) cleanRing = false;
            }
        } else if (state == CallState2.OFFHOOK) {
            if (callId != null && cleanRing && !answered) {
                answered = true;
                report = "answered";
            }
        } else if (state == CallState2.IDLE) {
            if (callId != null && cleanRing) {
                report = answered ? "ended" : "missed";
            }
            callId = null;
            cleanRing = false;
            sawRinging = false;
            answered = false;
        }
        if (state != CallState2.UNKNOWN) phoneState = state;
        return report;
    }
}

package app.events;

/** One stored event as the delivery card lists it; kind is the AlertSource name. */
public final class EventSummary {
    public final String kind;
    public final String state;
    public final String error;
    public final long createdAt;

    public EventSummary(String kind, String state, String error, long createdAt) {
        this.kind = kind;
        this.state = state;
        this.error = error;
        this.createdAt = createdAt;
    }
}

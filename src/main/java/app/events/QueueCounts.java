package app.events;

/** How many stored events wait for delivery, need attention, or were acknowledged by the POS. */
public final class QueueCounts {
    public final int waiting;
    public final int blocked;
    public final int sent;

    public QueueCounts(int waiting, int blocked, int sent) {
        this.waiting = waiting;
        this.blocked = blocked;
        this.sent = sent;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QueueCounts)) return false;
        QueueCounts other = (QueueCounts) o;
        return waiting == other.waiting && blocked == other.blocked && sent == other.sent;
    }

    @Override
    public int hashCode() {
        return (waiting * 31 + blocked) * 31 + sent;
    }
}

package netmonitor;

/** The POS connection as the monitor reports it. */
public enum ConnectionState {
    OFF,
    UNPAIRED,
    CHECKING,
    CONNECTED,
    FAILED
}

package app.pos.connection;

import javax.net.ssl.HttpsURLConnection;

/** The cut-off of an exchange that ran too long: closing the connection ends its blocked reads. */
public final class ConnectionCloser implements Runnable {
    public final HttpsURLConnection http;
    public final int kind;

    public ConnectionCloser(HttpsURLConnection http, int kind) {
        this.http = http;
        this.kind = kind;
    }

    @Override
    public void run() {
        PosConnectionHolder.release(http);
    }
}

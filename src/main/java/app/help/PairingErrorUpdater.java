/*
 * Shows a pairing failure on screen and re-enables the pair controls, but only while the shared
 * pending flag is still set. The message is chosen from the exception type and written as the
 * input layout's error. The first button gets its label reset, and both buttons become clickable
 * again.
 */
package app.help;

import android.widget.Button;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLException;

public final class PairingErrorUpdater implements Runnable {
    public final AtomicBoolean pending;
    public final TextInputLayout layout;
    public final Exception error;
    public final Button button;
    public final MaterialButton submitButton;

    public PairingErrorUpdater(AtomicBoolean pending, TextInputLayout layout, Exception error, Button button, MaterialButton submitButton) {
        this.pending = pending;
        this.layout = layout;
        this.error = error;
        this.button = button;
        this.submitButton = submitButton;
    }

    @Override
    public final void run() {
        if (this.pending.get()) {
            Exception exception = this.error;
            String message;
            // SSLException is tested first because it is a subclass of IOException; if the checks
            // were reversed, SSL errors would show the unreachable message instead.
            if (exception instanceof SSLException) {
                message = "Code does not match this POS. Check its code and address.";
            } else if (exception instanceof IOException) {
                message = "POS unreachable. Check Wi-Fi and the POS address.";
            } else {
                message = exception.getMessage();
                if (message == null) {
                    message = "Could not pair. Try again.";
                }
            }
            this.layout.setError(message);
            Button button = this.button;
            button.setEnabled(true);
            button.setText("Pair POS");
            this.submitButton.setEnabled(true);
        }
    }
}

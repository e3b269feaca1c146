/*
 * Fills a given linear layout with the call-forwarding controls, using flags captured when the
 * card is built. It always adds two toggle rows, one for forwarding and one for saved contacts,
 * and both are greyed out unless enabled is true. When forwarding is on it adds a third row: a
 * status line if call status access is allowed, or otherwise a button that asks for it. It returns
 * Unit, so it can be passed as a Kotlin one-argument lambda.
 */
package app.help;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.alrera.mobilehelper.MainActivity;
import com.alrera.mobilehelper.R;

public final class CallSettingsCard implements Function1<Object, Object> {
    public final MainActivity activity;
    public final boolean callStatusAllowed;
    public final boolean enabled;
    public final boolean forwardEnabled;
    public final boolean includeSaved;

    public CallSettingsCard(MainActivity activity, boolean forwardEnabled, boolean enabled, boolean includeSaved, boolean callStatusAllowed) {
        this.activity = activity;
        this.forwardEnabled = forwardEnabled;
        this.enabled = enabled;
        this.includeSaved = includeSaved;
        this.callStatusAllowed = callStatusAllowed;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object container) {
        LinearLayout linearLayout = (LinearLayout) container;
        MainActivity mainActivity = this.activity;
        LinearLayout callsRow = mainActivity.createToggleRow("Forward incoming calls", "Show who’s calling on the POS screen", R.drawable.ic_phone, this.forwardEnabled, this.enabled, new PairingHandler(mainActivity, 3));
        linearLayout.addView(callsRow);
        boolean includeSaved = this.includeSaved;
        // The subtitle follows the captured includeSaved value, so it shows the state from when
        // the card was built, not the state after a later toggle.
        LinearLayout contactsRow = mainActivity.createToggleRow("Include saved contacts", includeSaved ? "On: saved callers are included" : "Off: only unsaved numbers are forwarded", R.drawable.ic_contacts, includeSaved, this.enabled, new PairingHandler(mainActivity, 4));
        MainActivity.setVerticalMarginsOptional(mainActivity, contactsRow, 10, 0, 2);
        linearLayout.addView(contactsRow);
        // Nothing below is added while forwarding is off, so the layout then holds just the two
        // toggle rows.
        if (this.forwardEnabled) {
            if (this.callStatusAllowed) {
                TextView statusText = MainActivity.createTextView(mainActivity, "Call status access allowed", 12.0f, mainActivity.mutedColor, 4);
                MainActivity.setVerticalMarginsOptional(mainActivity, statusText, 10, 0, 2);
                linearLayout.addView(statusText);
            } else {
                View statusButton = mainActivity.createButton("Allow call status", false, new MainAction(mainActivity, 6));
                // The button stays disabled while the master enabled flag is off, matching the two
                // toggle rows above.
                statusButton.setEnabled(this.enabled);
                MainActivity.setVerticalMarginsOptional(mainActivity, statusButton, 10, 0, 2);
                linearLayout.addView(statusButton);
            }
        }
        return Unit.INSTANCE;
    }
}

/*
 * Handles the pair button of a pairing dialog: it checks the typed code, works out which POS
 * addresses to try, and hands the pairing itself to a background PairingTask. It reads discovered
 * POS entries and the last pairing info through shared Ref holders, so it sees whatever the dialog
 * has stored there at the moment of the click. Each failed check sets an error on the code or
 * address field and returns before any button is disabled. Only when every check passes are the
 * pair and scan buttons disabled and the task submitted.
 */
package app.help;

import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Button;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.alrera.mobilehelper.MainActivity;

import app.pos.pairing.DiscoveredPos;
import app.pos.pairing.PosPairing;
import app.pos2.PairingInfo;
import app.pos2.PosHelper;

import androidx.appcompat.app.AlertDialog;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PairingClickListener implements View.OnClickListener {
    public final TextInputLayout codeLayout;
    public final TextInputLayout addressLayout;
    public final TextInputEditText codeInput;
    /**
     * Holds the discovery results, read at click time. The list is iterated directly, so it must
     * be non-null when the button is clicked.
     */
    public final Ref.ObjectRef<List<DiscoveredPos>> discoveredRef;
    /**
     * Last pairing info. It is reused only when its code equals the code typed now.
     */
    public final Ref.ObjectRef<PairingInfo> pairingInfoRef;
    public final TextInputEditText addressInput;
    public final MaterialButton addressToggleButton;
    public final AlertDialog views;
    public final MaterialButton scanButton;
    public final MainActivity activity;
    public final String requestId;
    /**
     * Passed on to PairingTask, which reads it during pairing and again before saving a result.
     */
    public final AtomicBoolean pairingActive;

    public PairingClickListener(TextInputLayout codeLayout, TextInputLayout addressLayout, TextInputEditText codeInput, Ref.ObjectRef<List<DiscoveredPos>> discoveredRef, Ref.ObjectRef<PairingInfo> pairingInfoRef, TextInputEditText addressInput, MaterialButton addressToggleButton, AlertDialog views, MaterialButton scanButton, MainActivity activity, String requestId, AtomicBoolean pairingActive) {
        this.codeLayout = codeLayout;
        this.addressLayout = addressLayout;
        this.codeInput = codeInput;
        this.discoveredRef = discoveredRef;
        this.pairingInfoRef = pairingInfoRef;
        this.addressInput = addressInput;
        this.addressToggleButton = addressToggleButton;
        this.views = views;
        this.scanButton = scanButton;
        this.activity = activity;
        this.requestId = requestId;
        this.pairingActive = pairingActive;
    }

    @Override
    public final void onClick(View view) {
        TextInputLayout codeLayout = this.codeLayout;
        PairingInfo pairingInfo = null;
        // Errors from the previous click are cleared first, so only this attempt's messages are
        // shown.
        codeLayout.setError(null);
        TextInputLayout addressLayout = this.addressLayout;
        addressLayout.setError(null);
        ScheduledExecutorService scheduler = PosPairing.scheduler;
        TextInputEditText codeInput = this.codeInput;
        String code = app.pos.PosHelper.normalizeCode(String.valueOf(codeInput.getText()));
        // The normalized code must be exactly 20 characters. A 19- or 21-character result is
        // rejected before any address work.
        if (code.length() != 20) {
            codeLayout.setError("Enter the complete code shown on your POS.");
            return;
        }
        Ref.ObjectRef<List<DiscoveredPos>> discoveredRef = this.discoveredRef;
        Iterable discovered = discoveredRef.element;
        ArrayList matches = new ArrayList<>();
        for (Object item : discovered) {
            // An entry matches when its identity equals the code's first 12 characters. For
            // example, code ABCDEFGHIJKL12345678 matches identity ABCDEFGHIJKL.
            if (((DiscoveredPos) item).identity.equals(StringsKt.take(code, 12))) {
                matches.add(item);
            }
        }
        String fingerprint = Build.FINGERPRINT;
        boolean emulator;
        // Both checks are case-sensitive. A fingerprint containing "generic", or a model
        // containing "sdk_gphone", sets the emulator flag, which only affects the address
        // fallback.
        if (!StringsKt.contains(fingerprint, "generic", false)) {
            String model = Build.MODEL;
            emulator = StringsKt.contains(model, "sdk_gphone", false);
        } else {
            emulator = true;
        }
        PairingInfo lastPairing = pairingInfoRef.element;
        // Stored info is used only for the same code. A different code leaves pairingInfo null,
        // which skips the expiry check and adds no stored addresses.
        if (lastPairing != null && lastPairing.code.equals(code)) {
            pairingInfo = lastPairing;
        }
        // isAfter is strict, so an expiresAt equal to the current instant already counts as
        // expired.
        if (pairingInfo != null && !pairingInfo.expiresAt.isAfter(Instant.now())) {
            codeLayout.setError("This QR expired. Create a new QR on your POS.");
            return;
        }
        TextInputEditText addressInput = this.addressInput;
        String trimmedAddress = StringsKt.trim((CharSequence) String.valueOf(addressInput.getText())).toString();
        List addresses;
        // A typed address replaces everything else; matching entries and stored addresses are
        // ignored.
        if (trimmedAddress.length() > 0) {
            addresses = PosHelper.singletonListOf(trimmedAddress);
        } else {
            ArrayList origins = new ArrayList<>(matches.size());
            int size = matches.size();
            int index = 0;
            while (index < size) {
                Object match = matches.get(index);
                index++;
                origins.add(((DiscoveredPos) match).origin);
            }
            List empty = Collections.emptyList();
            // Discovered origins come first, then stored addresses. distinct keeps the first
            // occurrence, so an origin that is also stored appears once, in its discovered
            // position.
            addresses = CollectionsKt.toList(CollectionsKt.distinct(CollectionsKt.plus(origins, pairingInfo != null ? pairingInfo.addresses : empty)));
            if (addresses.isEmpty()) {
                // On an emulator with nothing discovered, fall back to a POS on the host machine.
                addresses = emulator && discoveredRef.element.isEmpty() ? PosHelper.singletonListOf("https://10.0.2.2:3172") : empty;
            }
        }
        // The fallback above needs an empty discovery list. If entries were found but none matched
        // the code, the list stays empty and this branch shows and focuses the address field and
        // hides its toggle.
        if (addresses.isEmpty()) {
            addressLayout.setVisibility(View.VISIBLE);
            this.addressToggleButton.setVisibility(View.GONE);
            addressLayout.setError("Enter the address shown beside the code.");
            addressInput.requestFocus();
            return;
        }
        try {
            Iterator iterator = addresses.iterator();
            while (iterator.hasNext()) {
                // normalizeAddress is called only to validate and its result is discarded. The
                // first address that throws stops the loop and shows one generic message.
                PosPairing.normalizeAddress((String) iterator.next());
            }
        } catch (Exception e) {
            addressLayout.setError("Check the POS address.");
            return;
        }
        AlertDialog views = this.views;
        Button pairButton = views.getButton(DialogInterface.BUTTON_POSITIVE);
        // Buttons are disabled only after every check has passed, so each early return above
        // leaves the dialog usable.
        pairButton.setEnabled(false);
        pairButton.setText("Pairing…");
        MaterialButton scanButton = this.scanButton;
        scanButton.setEnabled(false);
        MainActivity activity = this.activity;
        // The settings epoch is captured now. PairingTask compares it again before saving, so an
        // epoch change during pairing makes the result stale.
        long generation = activity.getState().settingsStore.getEpoch();
        // Pairing runs on the background executor. The task receives the views it must update
        // afterwards through runOnUiThread.
        activity.getState().backgroundExecutor.execute(new PairingTask(addresses, code, requestId, activity, pairingActive, generation, codeInput, views, codeLayout, pairButton, scanButton));
    }
}

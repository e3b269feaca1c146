/*
 * Handles the pairing QR scan result and a set of switch and button callbacks for MainActivity.
 * onActivityResult parses the scanned text into PairingInfo and hands it to a pending pairing
 * handler or opens the pair dialog, with error dialogs for unusable codes and missing camera
 * permission. invoke picks by kind: the forwarding switches call toggleFeature with a preference
 * key and confirmation text, the contacts and master switches may ask before changing, and the
 * default opens the overview help.
 */
package app.help;

import app.pos.PosHelper;
import app.pos2.PairingInfo;

import com.alrera.mobilehelper.MainActivity;

import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.journeyapps.barcodescanner.ScanIntentResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PairingHandler implements Function1<Object, Unit>, ActivityResultCallback<ScanIntentResult> {
    public final int kind;
    public final MainActivity activity;

    @Override
    public void onActivityResult(ScanIntentResult scanResult) {
        // Scan results are ignored entirely while the master setting is off.
        if (activity.getState().settingsStore.isEnabled()) {
            String contents = scanResult.getContents();
            // Non-null contents means a code was read; null covers a cancelled scan and one that
            // ended for lack of camera access.
            if (contents != null) {
                try {
                    PairingInfo pairing = PosHelper.parsePairingQr(contents);
                    // A pairing flow that already holds a QrScanResultHandler receives the result
                    // instead of a new pair dialog being opened.
                    QrScanResultHandler qrScanResultHandler = activity.pairState;
                    if (qrScanResultHandler != null) {
                        qrScanResultHandler.invoke(pairing);
                        return;
                    } else {
                        activity.showPairDialog(pairing);
                        return;
                    }
                } catch (IllegalArgumentException e) {
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
                    dialogBuilder.setTitle("Could not scan pairing QR");
                    String message = e.getMessage();
                    if (message == null) {
                        message = "Scan the pairing QR shown on your Zentrova POS.";
                    }
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setPositiveButton("OK", null);
                    dialogBuilder.show();
                    return;
                }
            }
            Intent intent = scanResult.getOriginalIntent();
            // The scanner sets this flag when it closed for lack of camera permission; the dialog
            // offers settings through DialogClickHandler kind 0, while Enter code has no listener
            // and just closes it.
            if (intent != null && intent.getBooleanExtra("MISSING_CAMERA_PERMISSION", false)) {
                new MaterialAlertDialogBuilder(activity).setTitle("Allow camera access to scan")
                    .setMessage("Allow camera access in app settings, or enter the pairing code from your POS.")
                    .setNegativeButton("Enter code", null)
                    .setPositiveButton("Open settings", new DialogClickHandler(0, activity)).show();
            }
        }
    }

    @Override
    public Unit invoke(Object obj) {
        // For the switch kinds obj must be a non-null Boolean, or the cast or unboxing throws; the
        // default branch expects a View.
        switch (kind) {
            case 0:
                boolean forwardBusiness = ((Boolean) obj).booleanValue();
                // The first argument is the preference key; the title and message are the
                // confirmation text given to toggleFeature.
                activity.toggleFeature("business", forwardBusiness, "Forward WhatsApp Business?", "Send sender names, messages and times to your POS. Processed on this phone; other apps are ignored.");
                return Unit.INSTANCE;
            case 1:
                boolean enabled = ((Boolean) obj).booleanValue();
                activity.toggleFeature("personal", enabled, "Forward WhatsApp alerts?", "Send sender names, messages and times to your POS. Processed on this phone; other apps are ignored.");
                return Unit.INSTANCE;
            case 3:
                boolean forwardCalls = ((Boolean) obj).booleanValue();
                activity.toggleFeature("calls", forwardCalls, "Forward incoming calls?", "Share incoming numbers and call times with your POS. Optional phone access also reports answered and missed calls. Calls ring normally.");
                return Unit.INSTANCE;
            case 4:
                boolean includeContacts = ((Boolean) obj).booleanValue();
                // Turning on without contacts permission (checkSelfPermission not returning
                // PERMISSION_GRANTED, which is 0) asks first and leaves the preference unchanged
                // here; turning off, or on with permission held, writes it at once.
                if (includeContacts && activity.checkSelfPermission("android.permission.READ_CONTACTS") != 0) {
                    new MaterialAlertDialogBuilder(activity).setTitle("Include saved contacts?")
                        .setMessage("Contacts access identifies saved callers. Your address book stays on this phone.")
                        .setNegativeButton("Cancel", new DialogClickHandler(4, activity))
                        .setPositiveButton("Allow contacts", new DialogClickHandler(5, activity))
                        .setOnCancelListener(new DialogCancelHandler(1, activity)).show();
                } else {
                    activity.getState().settingsStore.prefs.edit().putBoolean("include_contacts", includeContacts).commit();
                    // commit is synchronous, so the refreshed page reads the new value.
                    activity.refreshPage();
                }
                return Unit.INSTANCE;
            case 5:
                boolean turnOn = ((Boolean) obj).booleanValue();
                // Turning on takes effect at once; turning off needs confirmation, and Cancel or
                // dismissing goes to DialogClickHandler kind 1 or DialogCancelHandler kind 0.
                if (turnOn) {
                    activity.setForwardingEnabled(true);
                } else {
                    new MaterialAlertDialogBuilder(activity).setTitle("Turn off Zentrova Helper?")
                        .setMessage("Stops calls, WhatsApp, polling and alerts. Saved events stay on this phone.")
                        .setNegativeButton("Cancel", new DialogClickHandler(1, activity))
                        .setPositiveButton("Turn off", new DialogClickHandler(2, activity))
                        .setOnCancelListener(new DialogCancelHandler(0, activity)).show();
                }
                return Unit.INSTANCE;
            default:
                View view = (View) obj;
                activity.showHelpSheet(HelpSection.OVERVIEW, view);
                return Unit.INSTANCE;
        }
    }

    public PairingHandler(MainActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }
}

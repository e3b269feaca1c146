package app.help;

import app.pos.PosHelper;
import app.pos2.PairingInfo;

import com.alrera.mobilehelper.MainActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

/**
 * a receives the QR scan result; b handles switches and the help button, chosen by kind.
 */
public final class PairingHandler implements C1.l_2, androidx.activity.result.b {
    public final int kind;
    public final MainActivity activity;

    @Override
    public void a(Object obj) {
        l1.r_2 scanResult = (l1.r_2) obj;
        // Scan results are ignored entirely while the master switch is off.
        if (activity.getState().settings.isEnabled()) {
            String str = scanResult.a;
            if (str != null) {
                try {
                    // A string that fails parsing raises IllegalArgumentException, shown as a
                    // dialog with its message, or with the fallback text when the message is null.
                    PairingInfo parsePairingQr = PosHelper.parsePairingQr(str);
                    QrScanResultHandler qrScanResultHandler = activity.pairState;
                    // An in-progress pairing flow receives the parsed data. Without one, a new
                    // pair dialog opens.
                    if (qrScanResultHandler != null) {
                        qrScanResultHandler.onScanned(parsePairingQr);
                        return;
                    } else {
                        activity.showPairDialog(parsePairingQr);
                        return;
                    }
                } catch (IllegalArgumentException e) {
                    w0.b dialogBuilder = new w0.b(activity);
                    e.b dialogParams = (e.b) dialogBuilder.g;
                    dialogParams.d = "Could not scan pairing QR";
                    String message = e.getMessage();
                    if (message == null) {
                        message = "Scan the pairing QR shown on your Zentrova POS.";
                    }
                    dialogParams.f = message;
                    dialogBuilder.e("OK", null);
                    dialogBuilder.c();
                    return;
                }
            }
            // A null scan string means no code was read. A dialog appears only when the scanner
            // reports a missing camera permission; a plain cancel shows nothing.
            Intent intent = scanResult.g;
            if (intent != null && intent.getBooleanExtra("MISSING_CAMERA_PERMISSION", false)) {
                w0.b dialogBuilder2 = new w0.b(activity);
                e.b dialogParams2 = (e.b) dialogBuilder2.g;
                dialogParams2.d = "Allow camera access to scan";
                dialogParams2.f = "Allow camera access in app settings, or enter the pairing code from your POS.";
                dialogBuilder2.d("Enter code", null);
                dialogBuilder2.e("Open settings", new DialogClickHandler(0, activity));
                dialogBuilder2.c();
            }
        }
    }

    @Override
    public Object b(Object obj) {
        switch (kind) {
            case 0:
                MainActivity mainActivity = activity;
                boolean booleanValue = ((Boolean) obj).booleanValue();
                // Each WhatsApp app is toggled under its own preference key, "business" or
                // "personal", with a confirmation text naming what is shared.
                mainActivity.toggleFeature("business", booleanValue, "Forward WhatsApp Business?", "Send sender names, messages and times to your POS. Processed on this phone; other apps are ignored.");
                return u1.f.c;
            case 1:
                MainActivity main = activity;
                boolean enabled = ((Boolean) obj).booleanValue();
                main.toggleFeature("personal", enabled, "Forward WhatsApp alerts?", "Send sender names, messages and times to your POS. Processed on this phone; other apps are ignored.");
                return u1.f.c;
            case 3:
                boolean forwardCalls = ((Boolean) obj).booleanValue();
                activity.toggleFeature("calls", forwardCalls, "Forward incoming calls?", "Share incoming numbers and call times with your POS. Optional phone access also reports answered and missed calls. Calls ring normally.");
                return u1.f.c;
            case 4:
                MainActivity mainActivity23 = activity;
                boolean booleanValue23 = ((Boolean) obj).booleanValue();
                // Turning this on asks first when READ_CONTACTS is not yet granted, since a result
                // other than 0 means not granted. Turning it off, or turning it on with access
                // already granted, writes the preference directly.
                if (booleanValue23 && mainActivity23.checkSelfPermission("android.permission.READ_CONTACTS") != 0) {
                    w0.b dialogBuilder = new w0.b(mainActivity23);
                    e.b dialogParams = (e.b) dialogBuilder.g;
                    dialogParams.d = "Include saved contacts?";
                    dialogParams.f = "Contacts access identifies saved callers. Your address book stays on this phone.";
                    dialogBuilder.d("Cancel", new DialogClickHandler(4, mainActivity23));
                    dialogBuilder.e("Allow contacts", new DialogClickHandler(5, mainActivity23));
                    dialogParams.k = new DialogCancelHandler(1, mainActivity23);
                    dialogBuilder.c();
                } else {
                    ((SharedPreferences) mainActivity23.getState().settings.prefs).edit().putBoolean("include_contacts", booleanValue23).commit();
                    mainActivity23.refreshPage();
                }
                return u1.f.c;
            case 5:
                // Turning on needs no confirmation. Turning off goes through a dialog, and
                // cancelling it is handled separately from the Cancel button.
                boolean turnOn = ((Boolean) obj).booleanValue();
                if (turnOn) {
                    activity.setMasterEnabled(true);
                } else {
                    w0.b offDialogBuilder = new w0.b(activity);
                    e.b offDialogParams = (e.b) offDialogBuilder.g;
                    offDialogParams.d = "Turn off Zentrova Helper?";
                    offDialogParams.f = "Stops calls, WhatsApp, polling and alerts. Saved events stay on this phone.";
                    offDialogBuilder.d("Cancel", new DialogClickHandler(1, activity));
                    offDialogBuilder.e("Turn off", new DialogClickHandler(2, activity));
                    offDialogParams.k = new DialogCancelHandler(0, activity);
                    offDialogBuilder.c();
                }
                return u1.f.c;
            // There is no kind 2 branch, so kind 2 and any other unlisted kind open the OVERVIEW
            // help sheet.
            default:
                View view = (View) obj;
                D1.d_2.e(view, "it");
                activity.showHelpSheet(HelpSection.OVERVIEW, view);
                return u1.f.c;
        }
    }

    public PairingHandler(MainActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }
}

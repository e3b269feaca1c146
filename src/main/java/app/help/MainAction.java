/*
 * Wraps a MainActivity and a kind as a no-argument callback: kind 0 returns the app container,
 * kinds 1 to 7 forward to permission, settings or retry actions and return Unit, and any other
 * kind launches the QR scanner for pairing.
 */
package app.help;

import com.alrera.mobilehelper.MainActivity;
import com.alrera.mobilehelper.pairing.PairingScanActivity;
import com.journeyapps.barcodescanner.ScanOptions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MainAction implements Function0<Object> {
    public final int kind;
    public final MainActivity activity;

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // The only branch whose result is not Unit, so callers that need the container
                // must use kind 0.
                return AppContainer.factory.getContainer(activity);
            case 1:
                activity.requestNotificationPermission();
                return Unit.INSTANCE;
            case 2:
                activity.openCallScreeningSettings();
                return Unit.INSTANCE;
            case 3:
                // Runs MainTask kind 1 on the background executor instead of the caller's thread;
                // that task writes the event database and then posts a page refresh.
                activity.getState().backgroundExecutor.execute(new MainTask(activity, 1));
                return Unit.INSTANCE;
            case 4:
                activity.openCallScreeningSettings();
                return Unit.INSTANCE;
            case 5:
                activity.requestNotificationAccess();
                return Unit.INSTANCE;
            case 6:
                activity.checkCallStatusAccess();
                return Unit.INSTANCE;
            case 7:
                activity.requestNotificationAccess();
                return Unit.INSTANCE;
            default:
                ScanOptions options = new ScanOptions();
                options.setDesiredBarcodeFormats(ScanOptions.QR_CODE);
                options.setPrompt("Scan the pairing QR shown on your Zentrova POS");
                options.setBeepEnabled(false);
                options.setBarcodeImageEnabled(false);
                options.setOrientationLocked(false);
                options.setCaptureActivity(PairingScanActivity.class);
                // Turns off the scanner's own missing-camera dialog;
                // PairingHandler.onActivityResult reads the MISSING_CAMERA_PERMISSION flag and
                // shows its own dialog instead.
                options.addExtra("SHOW_MISSING_CAMERA_PERMISSION_DIALOG", false);
                activity.roleLauncher.launch(options);
                return Unit.INSTANCE;
        }
    }

    public MainAction(MainActivity activity, int i) {
        kind = i;
        this.activity = activity;
    }
}

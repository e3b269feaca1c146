package app.help;

import com.alrera.mobilehelper.MainActivity;
import com.alrera.mobilehelper.pairing.PairingScanActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * One class covers several button actions. kind is fixed at construction and selects the branch.
 * Every branch except 0 returns the same shared value.
 */
public final class MainAction implements C1.a_2 {
    public final int kind;
    public final MainActivity activity;

    @Override
    public final Object a() {
        switch (kind) {
            case 0:
                return AppContainer.INSTANCE.from(activity);
            case 1:
                activity.requestNotificationPermission();
                return u1.f.c;
            case 2:
                activity.openCallScreeningSettings();
                return u1.f.c;
            case 3:
                // Retry runs on the state executor rather than the UI thread because MainTask kind
                // 1 writes to the event database. That task posts the page refresh back to the UI
                // thread itself.
                activity.getState().executor.execute(new MainTask(activity, 1));
                return u1.f.c;
            case 4:
                activity.openCallScreeningSettings();
                return u1.f.c;
            case 5:
                activity.requestNotificationAccess();
                return u1.f.c;
            case 6:
                activity.requestCallStatusAccess();
                return u1.f.c;
            case 7:
                activity.requestNotificationAccess();
                return u1.f.c;
            default:
                androidx.activity.result.c_2 launcher = activity.roleLauncher;
                l1.s_2 options = new l1.s_2();
                // Only QR codes are decoded, so the scanner ignores any other barcode in view.
                List<String> formats = Arrays.asList("QR_CODE");
                options.b = formats;
                options.a.put("PROMPT_MESSAGE", "Scan the pairing QR shown on your Zentrova POS");
                options.a.put("BEEP_ENABLED", Boolean.FALSE);
                options.a.put("BARCODE_IMAGE_ENABLED", Boolean.FALSE);
                options.a.put("SCAN_ORIENTATION_LOCKED", Boolean.FALSE);
                options.c = PairingScanActivity.class;
                // The scanner's own camera-permission dialog is switched off. PairingHandler reads
                // MISSING_CAMERA_PERMISSION from the result and shows its own dialog, which also
                // offers manual code entry.
                options.a.put("SHOW_MISSING_CAMERA_PERMISSION_DIALOG", Boolean.FALSE);
                androidx.fragment.app.D_2 contract = launcher.g;
                androidx.activity.result.g registry = launcher.h;
                String key = launcher.f;
                HashMap<String, Integer> hashMap = registry.b_2;
                Integer num = hashMap.get(key);
                if (num != null) {
                    // The key is marked before launching and unmarked if launching throws, so a
                    // failed launch leaves no stale entry.
                    registry.d.add(key);
                    try {
                        registry.b(num, contract, options);
                    } catch (Exception e) {
                        registry.d.remove(key);
                        throw e;
                    }
                } else {
                    // A launcher that is not registered has no request code, so launching fails
                    // loudly instead of doing nothing.
                    StringBuilder sb = new StringBuilder("Attempting to launch an unregistered ActivityResultLauncher with contract ");
                    sb.append(contract);
                    sb.append(" and input ");
                    sb.append(options);
                    sb.append(". You must ensure the ActivityResultLauncher is registered before calling launch().");
                    throw new IllegalStateException(sb.toString());
                }
                return u1.f.c;
        }
    }

    public MainAction(MainActivity activity, int i) {
        kind = i;
        this.activity = activity;
    }
}

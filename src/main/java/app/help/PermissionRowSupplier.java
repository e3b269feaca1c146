/*
 * Builds one permission status row on demand: kind 0 gives the caller ID row, and any other kind
 * gives the notification row. Each row's label ends in "allowed" or "needed" according to the
 * captured flag, and that flag and a matching activity action are passed to createManageRow.
 */
package app.help;

import kotlin.jvm.functions.Function0;

import com.alrera.mobilehelper.MainActivity;

public final class PermissionRowSupplier implements Function0<Object> {
    public final int kind;
    public final MainActivity activity;
    public final boolean enabled;

    public PermissionRowSupplier(MainActivity activity, boolean enabled, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int kind = this.kind;
        String neededText = "needed";
        boolean enabled = this.enabled;
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0:
                return mainActivity.createManageRow("Caller ID access ".concat(enabled ? "allowed" : neededText), enabled, new MainAction(mainActivity, 2));
            default:
                return mainActivity.createManageRow("Notification access ".concat(enabled ? "allowed" : neededText), enabled, new MainAction(mainActivity, 7));
        }
    }
}

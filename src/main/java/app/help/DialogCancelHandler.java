/*
 * Cancel listener whose behaviour is chosen by the integer passed at construction. Cases 0, 1 and
 * 2 all treat the target as MainActivity, clear its lastItems and call refreshPage. Any other
 * value treats the target as an ActivityHolder and finishes its activity.
 */
package app.help;

import android.content.DialogInterface;

import com.alrera.mobilehelper.MainActivity;
import host.ActivityHolder;

public final class DialogCancelHandler implements DialogInterface.OnCancelListener {
    public final int which;

    public final Object target;

    public DialogCancelHandler(int i, Object obj) {
        this.which = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        int i = this.which;
        Object obj = this.target;
        // The target is cast inside each case, so a selector paired with the wrong kind of target
        // throws ClassCastException when the dialog is cancelled.
        switch (i) {
            case 0:
                MainActivity mainActivity = (MainActivity) obj;
                mainActivity.lastItems = null;
                mainActivity.refreshPage();
                return;
            case 1:
                MainActivity mainActivity2 = (MainActivity) obj;
                mainActivity2.lastItems = null;
                mainActivity2.refreshPage();
                return;
            case 2:
                MainActivity mainActivity3 = (MainActivity) obj;
                mainActivity3.lastItems = null;
                mainActivity3.refreshPage();
                return;
            default:
                ((ActivityHolder) obj).activity.finish();
                return;
        }
    }
}

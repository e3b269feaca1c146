/*
 * Carries three callbacks chosen by kind: kind 0 saves the group-message switch and refreshes the
 * page, kind 1 records the discovered POS list and updates a status line, and kind 2, set by the
 * two-argument constructor, opens a help section.
 */
package app.help;

import app.pos.pairing.DiscoveredPos;
import app.settings.AppSettings;

import com.alrera.mobilehelper.MainActivity;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class SectionHandler implements Function1<Object, Unit> {
    public final int kind;
    public final Object holder;
    public final KeyEvent.Callback target;

    @Override
    public final Unit invoke(Object obj) {
        switch (kind) {
            case 0:
                AppSettings notificationAccess = (AppSettings) holder;
                MainActivity activity = (MainActivity) target;
                boolean z = ((Boolean) obj).booleanValue();
                SharedPreferences.Editor edit = notificationAccess.prefs.edit().putBoolean("groups", z);
                // isGroupsEnabled reads the stored value before this edit is committed, so
                // groups_since is stamped only on an off-to-on change. Example: off then on sets
                // it to now; on then on keeps the earlier time; turning off leaves it untouched.
                if (z && !notificationAccess.isGroupsEnabled()) {
                    edit.putLong("groups_since", System.currentTimeMillis());
                }
                edit.commit();
                activity.refreshPage();
                break;
            case 1:
                Ref.ObjectRef<List<DiscoveredPos>> objectRef = (Ref.ObjectRef<List<DiscoveredPos>>) holder;
                TextView status = (TextView) target;
                List<DiscoveredPos> pos = (List<DiscoveredPos>) obj;
                // The shared reference receives the latest list for any other code holding it; the
                // status then reads, for example, "3 POS found nearby", or a same-Wi-Fi hint when
                // the list is empty.
                objectRef.element = pos;
                status.setText(pos.isEmpty() ? "Use the same Wi-Fi as your POS." : pos.size() + " POS found nearby");
                break;
            default:
                MainActivity mainActivity = (MainActivity) target;
                HelpSection section = (HelpSection) holder;
                View view = (View) obj;
                mainActivity.showHelpSheet(section, view);
                break;
        }
        return Unit.INSTANCE;
    }

    public SectionHandler(MainActivity activity, HelpSection section) {
        kind = 2;
        // Activity implements KeyEvent.Callback, so this cast always succeeds and both
        // constructors fill the same field.
        target = (KeyEvent.Callback) activity;
        holder = section;
    }

    public SectionHandler(Object holder, KeyEvent.Callback callback, int i) {
        kind = i;
        this.holder = holder;
        target = callback;
    }
}

package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import androidx.appcompat.content.res.AppCompatResources;

import app.help.AppContainer;
import app.pos2.PosConnection;
import app.pos2.PosHelper;

import com.alrera.mobilehelper.monitor.PosMonitorService;

import java.time.Instant;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers, and the base of the copied scroll-hide translation: its instance methods are
 * the hooks that copy overrides, doing nothing here.
 */
public class AppUtils {
    public ViewPropertyAnimator getViewTranslationAnimator(View view, int offset) {
        return view.animate();
    }

    public int getSize(View view, ViewGroup.MarginLayoutParams marginLayoutParams) {
        return 0;
    }

    public int getViewEdge() {
        return 0;
    }

    public static Drawable loadDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    /**
     * The id and payload of a call report. The id depends only on the pairing, the number, the
     * ring time and the status, so the same report is never queued twice.
     */
    public static Pair<String, String> createCallEvent(PosConnection connection, String phone, long time, String status) throws JSONException {
        String id = PosHelper.sha256Hex(connection.pairedSignature() + "\n" + phone + "\n" + time + "\n" + status);
        String payload = new JSONObject().put("eventId", id).put("adapterId", connection.adapterId).put("status", status)
                .put("phoneNumber", phone).put("occurredAt", Instant.ofEpochMilli(time).toString()).toString();
        return new Pair<>(id, payload);
    }

    /** Starts the connection monitor and the delivery jobs while forwarding is on, else stops them. */
    public static void updateMonitoring(Context context) {
        if (AppContainer.factory.getContainer(context).settingsStore.isEnabled()) {
            PosHelper.startPosMonitor(context, false);
            PosHelper.schedulePeriodicDelivery(context);
            PosHelper.refreshDeliverySchedule(context);
        } else {
            context.stopService(new android.content.Intent(context, PosMonitorService.class));
            PosHelper.cancelDeliveryJobs(context);
        }
    }
}

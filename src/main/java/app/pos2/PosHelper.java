/*
 * Collects static helpers for an Android app: collection range checks and formatting, drawable
 * layering and tinting, color attribute lookup and a lightness test, SHA-256 hex hashing,
 * leaf-certificate matching, POS connection JSON parsing, and delivery job scheduling. The
 * scheduling methods share one gate, the settings store's enabled flag reached through
 * AppContainer, and two JobScheduler IDs run by DeliveryJobService: 101 for a one-shot job and 100
 * for a periodic one. When the flag is off, the three scheduling methods cancel both IDs instead
 * of scheduling, so callers may call them freely and the flag decides the outcome.
 * resolveColorAttr builds on resolveColor, and sha256Hex relies on rethrow to pass failures out
 * unchanged.
 */
package app.pos2;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;

import androidx.core.graphics.ColorUtils;

import com.alrera.mobilehelper.delivery.DeliveryJobService;
import com.alrera.mobilehelper.monitor.PosMonitorService;

import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

import app.help.AppContainer;
import attrs.AttrResolver;
import collections.BaseCollection;
import collections.CollectionSizing;
import collections.EmptySetHolder;
import colors.ColorMath;
import futures.CallbackNode;
import futures.PendingResult;
import futures.WaitNode;
import app.result.ErrorResult;
import tasks.ContextTask;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public abstract class PosHelper {

    public abstract void onOwnerThread(WaitNode node, Thread thread);

    public abstract boolean handleEvent(PendingResult result, Object expected, Object update);

    public abstract boolean handleRequest(PendingResult result, CallbackNode callback);

    public abstract boolean handleUpdate(PendingResult result, WaitNode expected, WaitNode update);

    public abstract void onItemChanged(WaitNode node, WaitNode next);

    /**
     * Prints length elements starting at offset as "[a, b, c]"; the capacity guess of three chars
     * per element plus two brackets only presizes the builder. An element that is the collection
     * itself prints as a marker instead of calling its toString, which would otherwise recurse
     * without end. The caller must keep offset + length within the array, since no bounds are
     * checked here.
     */
    public static final String toStringRange(Object[] array, int offset, int length, BaseCollection thisCollection) {
        StringBuilder sb = new StringBuilder(length * 3 + 2);
        sb.append("[");
        int index = 0;
        while (index < length) {
            if (index > 0) {
                sb.append(", ");
            }
            Object element = array[index + offset];
            if (element == thisCollection) {
                sb.append("(this Collection)");
            } else {
                sb.append(element);
            }
            index++;
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Cancels both the periodic job (100) and the one-shot job (101); cancelling an ID with
     * nothing pending has no effect, so this is safe to repeat.
     */
    public static void cancelDeliveryJobs(Context context) {
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.cancel(100);
        jobScheduler.cancel(101);
    }

    /**
     * Bounds are checked before order, so fromIndex -1 and toIndex -2 gets
     * IndexOutOfBoundsException rather than IllegalArgumentException. With size 4, from 2 to 5
     * fails the bound check, from 3 to 1 fails the order check, and from 4 to 4 passes as an empty
     * range.
     */
    public static void checkFromToIndex(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    /**
     * Layers overlay centered on top of drawable; if either is null the other is returned as is,
     * with no layering. A width or height of -1 means "use the overlay's intrinsic size", falling
     * back to the base's intrinsic size when that is also -1.
     */
    public static Drawable overlayDrawable(Drawable drawable, Drawable overlay, int width, int height) {
        if (drawable == null) {
            return overlay;
        }
        if (overlay == null) {
            return drawable;
        }
        int intrinsicWidth = width == -1 ? overlay.getIntrinsicWidth() : width;
        if (intrinsicWidth == -1) {
            intrinsicWidth = drawable.getIntrinsicWidth();
        }
        int intrinsicHeight = height == -1 ? overlay.getIntrinsicHeight() : height;
        if (intrinsicHeight == -1) {
            intrinsicHeight = drawable.getIntrinsicHeight();
        }
        // Shrink the overlay to fit inside the base drawable, keeping its aspect ratio
        if (intrinsicWidth > drawable.getIntrinsicWidth() || intrinsicHeight > drawable.getIntrinsicHeight()) {
            // Example: base 100x50 (ratio 2), overlay 200x200 (ratio 1); 1 is not >= 2, so the
            // height is pinned to 50 and the width becomes 1 * 50 = 50. A wider overlay, say
            // 400x100 (ratio 4), pins the width to 100 and gives height 100 / 4 = 25.
            float ratio = (float) intrinsicWidth / intrinsicHeight;
            if (ratio >= (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight()) {
                intrinsicWidth = drawable.getIntrinsicWidth();
                intrinsicHeight = (int) (intrinsicWidth / ratio);
            } else {
                intrinsicHeight = drawable.getIntrinsicHeight();
                intrinsicWidth = (int) (ratio * intrinsicHeight);
            }
        }
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{drawable, overlay});
        // Layer index 1 is the overlay, since it was added second; its size and gravity are set
        // here while the base keeps the full bounds.
        layerDrawable.setLayerSize(1, intrinsicWidth, intrinsicHeight);
        layerDrawable.setLayerGravity(1, 17);
        return layerDrawable;
    }

    /**
     * Checks only the upper bound; toIndex equal to size is allowed, as an exclusive end index.
     */
    public static final void checkToIndex(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colorStateList, PorterDuff.Mode mode) {
        if (drawable == null) {
            return null;
        }
        if (colorStateList == null) {
            return drawable;
        }
        // mutate() gives this drawable its own state, so tinting it does not change other
        // drawables loaded from the same resource. A null mode leaves the drawable's current tint
        // mode in place; a null color list skips tinting entirely.
        Drawable drawableMutate = drawable.mutate();
        drawableMutate.setTintList(colorStateList);
        if (mode != null) {
            drawableMutate.setTintMode(mode);
        }
        return drawableMutate;
    }

    public static final String sha256Hex(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // Hashes the UTF-8 bytes, so the result matches other systems hashing the same text as
            // UTF-8; the 32-byte digest yields a 64-character string.
            byte[] bytes = str.getBytes(Charsets.UTF_8);
            byte[] digest = messageDigest.digest(bytes);
            // Lower-case hex, two digits per byte, no separators
            StringBuilder sb = new StringBuilder();
            sb.append((CharSequence) "");
            int count = 0;
            for (byte value : digest) {
                count++;
                if (count > 1) {
                    sb.append((CharSequence) "");
                }
                sb.append((CharSequence) String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(value)}, 1)));
            }
            sb.append((CharSequence) "");
            return sb.toString();
        } catch (Throwable thrown) {
            // Any failure, including an unavailable algorithm, is thrown on as the same Throwable,
            // not wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Scans states once: if the value being checked for is already present, the same array is
     * returned unchanged; at the first 0 slot a copy is made with that slot filled; otherwise a
     * copy one longer gets the checked state appended. Example: [a, 0, b] becomes a new [a,
     * checked, b], and [a, b] becomes [a, b, checked]. The input array is never written to.
     */
    public static int[] withCheckedState(int[] states) {
        int index = 0;
        while (true) {
            if (index >= states.length) {
                int[] extended = Arrays.copyOf(states, states.length + 1);
                extended[states.length] = android.R.attr.state_checked;
                return extended;
            }
            int state = states[index];
            if (state == 16842912) {
                return states;
            }
            if (state == 0) {
                int[] copy = (int[]) states.clone();
                copy[index] = android.R.attr.state_checked;
                return copy;
            }
            index++;
        }
    }

    public static int resolveColorAttr(Context context, int attr, int defaultColor) {
        TypedValue typedValue = AttrResolver.resolve(context, attr);
        // resolveColor returns an int, so color is null only when the attribute did not resolve;
        // then defaultColor is used.
        Integer color = typedValue != null ? resolveColor(context, typedValue) : null;
        return color != null ? color.intValue() : defaultColor;
    }

    public static boolean isLightColor(int color) {
        // A color value of 0 is treated as not light without computing anything.
        if (color == 0) {
            return false;
        }
        // Reuses one per-thread scratch array, created on first use, so repeated calls on a thread
        // allocate nothing.
        ThreadLocal threadLocal = ColorMath.tempArray;
        double[] xyz = (double[]) threadLocal.get();
        if (xyz == null) {
            xyz = new double[3];
            threadLocal.set(xyz);
        }
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        if (xyz.length != 3) {
            throw new IllegalArgumentException("outXyz must have a length of 3.");
        }
        // sRGB to linear, then to CIE XYZ; a luminance (Y) above 50 counts as light
        double redNorm = red / 255.0d;
        double redLinear = redNorm < 0.04045d ? redNorm / 12.92d : Math.pow((redNorm + 0.055d) / 1.055d, 2.4d);
        double greenNorm = green / 255.0d;
        double greenLinear = greenNorm < 0.04045d ? greenNorm / 12.92d : Math.pow((greenNorm + 0.055d) / 1.055d, 2.4d);
        double blueNorm = blue / 255.0d;
        double blueLinear = blueNorm < 0.04045d ? blueNorm / 12.92d : Math.pow((blueNorm + 0.055d) / 1.055d, 2.4d);
        xyz[0] = ((blueLinear * 0.1805d) + ((greenLinear * 0.3576d) + (redLinear * 0.4124d))) * 100.0d;
        double luminance = ((blueLinear * 0.0722d) + ((greenLinear * 0.7152d) + (redLinear * 0.2126d))) * 100.0d;
        xyz[1] = luminance;
        xyz[2] = ((blueLinear * 0.9505d) + ((greenLinear * 0.1192d) + (redLinear * 0.0193d))) * 100.0d;
        // Example: white gives linear 1.0 for each channel and luminance 100, so 1.0 > 0.5 is
        // true; mid-gray 128 gives about 0.216 per channel, luminance about 21.6, so false. Alpha
        // is ignored.
        return (luminance / 100.0d) > 0.5d;
    }

    public static void refreshDeliverySchedule(Context context) {
        // Works on the application context so the container lookup and scheduled job do not hold
        // on to an activity.
        Context applicationContext = context.getApplicationContext();
        if (!AppContainer.factory.getContainer(applicationContext).settingsStore.isEnabled()) {
            cancelDeliveryJobs(applicationContext);
        } else {
            scheduleDeliveryJob(applicationContext);
            // Besides queuing the one-shot job, this runs a ContextTask on the IO executor, off
            // the calling thread.
            AppContainer.factory.getContainer(applicationContext).ioExecutor.execute(new ContextTask(applicationContext, 3));
        }
    }

    /**
     * Scales the foreground's own alpha by alphaFactor before compositing; a foreground with alpha
     * 200 and factor 0.5 is drawn over background at alpha 100.
     */
    public static int applyAlphaOver(int background, int foreground, float alphaFactor) {
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(foreground, Math.round(Color.alpha(foreground) * alphaFactor)), background);
    }

    public static List singletonListOf(Object element) {
        return Collections.singletonList(element);
    }

    /**
     * Returns true only when the pinned certificate is currently valid and its encoded bytes equal
     * those of the peer's first (leaf) certificate; any other certificate in the chain is not
     * checked. A null pin, an expired or not-yet-valid pin, an empty chain, a non-X.509 leaf, or
     * any exception during the check all yield false.
     */
    public static boolean certificateMatches(SSLSession session, X509Certificate pinnedCertificate) {
        Object result;
        try {
            if (pinnedCertificate == null) {
                return false;
            }
            pinnedCertificate.checkValidity();
            Certificate[] peerCertificates = session.getPeerCertificates();
            Certificate certificate = peerCertificates.length == 0 ? null : peerCertificates[0];
            if (!(certificate instanceof X509Certificate)) {
                certificate = null;
            }
            X509Certificate peerCertificate = (X509Certificate) certificate;
            if (peerCertificate == null) {
                return false;
            }
            // MessageDigest.isEqual compares the byte arrays in time that does not depend on where
            // they first differ.
            result = Boolean.valueOf(MessageDigest.isEqual(peerCertificate.getEncoded(), pinnedCertificate.getEncoded()));
        } catch (Throwable th) {
            result = new ErrorResult(th);
        }
        if (result instanceof ErrorResult) {
            result = Boolean.FALSE;
        }
        Boolean bool = (Boolean) result;
        return bool != null ? bool.booleanValue() : false;
    }

    /**
     * The endpoint, adapterId and token keys are required: getString throws JSONException when one
     * is absent. protocolVersion defaults to 1 when missing, and any other value is rejected.
     */
    public static PosConnection parseConnectionConfig(String json, String endpointBase) throws URISyntaxException, JSONException {
        JSONObject config = new JSONObject(json);
        if (config.optInt("protocolVersion", 1) != 1) {
            throw new IllegalArgumentException("Update the helper to support this POS connection version.");
        }
        String rawEndpoint = config.getString("endpoint");
        String endpoint = StringsKt.trim((CharSequence) rawEndpoint).toString();
        String rawWhatsappEndpoint = config.optString("whatsappEndpoint");
        String whatsappEndpoint = StringsKt.trim((CharSequence) rawWhatsappEndpoint).toString();
        // An optional endpoint that is missing or only whitespace becomes null, and is then
        // skipped when building URLs.
        if (whatsappEndpoint.length() <= 0) {
            whatsappEndpoint = null;
        }
        // Only when endpointBase has non-blank text are the endpoints passed to buildEndpointUrl;
        // otherwise they are kept as trimmed.
        if (!StringsKt.isBlank(endpointBase)) {
            endpoint = app.pos.PosHelper.buildEndpointUrl(endpoint, endpointBase);
            if (whatsappEndpoint != null) {
                whatsappEndpoint = app.pos.PosHelper.buildEndpointUrl(whatsappEndpoint, endpointBase);
            }
        }
        String rawAdapterId = config.getString("adapterId");
        String adapterId = StringsKt.trim((CharSequence) rawAdapterId).toString();
        String rawToken = config.getString("token");
        String token = StringsKt.trim((CharSequence) rawToken).toString();
        // Unlike the other fields, the certificate text is not trimmed; a blank value is stored as
        // null.
        String serverCertificate = config.optString("serverCertificate");
        PosConnection posConnection = new PosConnection(endpoint, adapterId, token, whatsappEndpoint, !StringsKt.isBlank(serverCertificate) ? serverCertificate : null);
        // validate() runs before the connection is returned, so a caller never receives an
        // instance that did not pass it.
        posConnection.validate();
        return posConnection;
    }

    public static int resolveColor(Context context, TypedValue typedValue) {
        int resourceId = typedValue.resourceId;
        // A nonzero resourceId means the attribute points at a color resource, looked up through
        // the context; otherwise the value is inline in data.
        return resourceId != 0 ? context.getColor(resourceId) : typedValue.data;
    }

    public static void scheduleDeliveryJob(Context context) {
        if (!AppContainer.factory.getContainer(context).settingsStore.isEnabled()) {
            cancelDeliveryJobs(context);
            return;
        }
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        // Schedules only when no job 101 is pending, so repeated calls do not reset a job already
        // queued. It waits at least 1000 ms, uses an initial backoff of 30000 ms on retry, and is
        // persisted across reboots.
        if (jobScheduler.getPendingJob(101) == null) {
            jobScheduler.schedule(new JobInfo.Builder(101, new ComponentName(context, DeliveryJobService.class)).setRequiredNetworkType(1).setMinimumLatency(1000L).setBackoffCriteria(30000L, 1).setPersisted(true).build());
        }
    }

    public static void schedulePeriodicDelivery(Context context) {
        if (!AppContainer.factory.getContainer(context).settingsStore.isEnabled()) {
            cancelDeliveryJobs(context);
            return;
        }
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        // As with the one-shot job, an existing pending job 100 is left alone; the period is
        // 900000 ms, or 15 minutes.
        if (jobScheduler.getPendingJob(100) == null) {
            jobScheduler.schedule(new JobInfo.Builder(100, new ComponentName(context, DeliveryJobService.class)).setRequiredNetworkType(1).setPersisted(true).setPeriodic(900000L).build());
        }
    }

    /**
     * The result type depends on the count: no elements give the shared empty set, one gives an
     * immutable singleton, and two or more give a mutable LinkedHashSet in first-seen order.
     * Duplicates collapse, so ("a", "b", "a") yields [a, b].
     */
    public static Set setOfArgs(Object... elements) {
        if (elements.length == 0) {
            return EmptySetHolder.INSTANCE;
        }
        if (elements.length != 1) {
            LinkedHashSet linkedHashSet = new LinkedHashSet(CollectionSizing.capacityFor(elements.length));
            for (Object element : elements) {
                linkedHashSet.add(element);
            }
            return linkedHashSet;
        }
        return Collections.singleton(elements[0]);
    }

    /**
     * Returns false without starting anything when the settings flag is off. With checkNow, the
     * intent carries an action the service can use to check immediately.
     */
    public static boolean startPosMonitor(Context context, boolean checkNow) {
        if (!AppContainer.factory.getContainer(context).settingsStore.isEnabled()) {
            return false;
        }
        try {
            Intent intent = new Intent(context, PosMonitorService.class);
            if (checkNow) {
                intent.setAction("com.alrera.mobilehelper.CHECK_POS_NOW");
            }
            context.startForegroundService(intent);
            return true;
        } catch (RuntimeException e) {
            AppContainer.factory.getContainer(context).settingsStore.setLastError("Allow background monitoring in Android settings, then reopen the app.");
            return false;
        }
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original Throwable is thrown as is; the
        // RuntimeException return type lets callers write "throw rethrow(t)" so the compiler sees
        // the method end.
        throw (T) thrown;
    }
}

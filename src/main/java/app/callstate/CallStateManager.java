/*
 * Keeps an encrypted record of the phone's call state in private preferences and turns a tracked
 * ringing call into a reportable call event. It also checks and caches the health of the paired
 * POS connection, and builds theme-based tints and a progress drawable. The same six fields hold
 * different objects depending on the constructor: the telephony methods use a context, settings,
 * an event database, a crypto helper and a lock; checkHealth and getHealthStatus use settings, a
 * monitor and connection functions; getColorStateList uses resource id arrays. recordCallEvent
 * stores call details on ringing, confirmPhoneState checks them against the current pairing and
 * enqueues an event, and syncCallState resets the record when the phone is idle with no tracked
 * call. Each of these three holds the lock and clears all state when isSingleSim is false.
 */
package app.callstate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

import app.common.CaptureLock;
import app.events.EventDatabase;
import app.pos.PosHelper;
import app.pos.connection.PosConnector;
import app.pos2.AlertSource;
import app.pos2.CallState;
import app.pos2.CallState2;
import app.pos2.PosConnection;
import app.result.ErrorResult;
import app.result.ResultUtils;
import app.settings.AppSettings;
import app.util.AppUtils;
import com.alrera.mobilehelper.R;
import netmonitor.CertificateCheckFunction;
import netmonitor.ConnectionState;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CallStateManager {
    /**
     * Each field is typed Object because its content depends on the constructor, so every method
     * casts it to the type its matching constructor stored there and must only be called on
     * instances built that way.
     */
    public final Object host;
    public final Object captureLock;
    public final Object connectionStore;
    public final Object crypto;
    public final Object lock;
    public final Object prefs;

    /**
     * Telephony constructor: prefs is the private (mode 0) "call-state" store that holds the
     * encrypted record under the key "state", and lock guards every read-modify-write of it.
     */
    public CallStateManager(Context context, AppSettings settings, EventDatabase eventDatabase, PosHelper crypto, Object lock) {
        this.host = context;
        this.captureLock = settings;
        this.connectionStore = eventDatabase;
        this.crypto = crypto;
        this.lock = lock;
        this.prefs = context.getSharedPreferences("call-state", 0);
    }

    public CallStateManager(AppSettings settings, Object captureLock, CertificateCheckFunction pos, CertificateCheckFunction conn, CaptureLock cacheLock) {
        // Bound to PosConnector.confirmSource and stored in prefs, this is the first check
        // checkHealth runs on the current connection; pos (in connectionStore) supplies a
        // replacement when it throws, conn (in crypto) gets the old connection when a replacement
        // is adopted, and cacheLock (in lock) receives the connection that passed.
        CertificateCheckFunction border = new CertificateCheckFunction(1, PosConnector.INSTANCE, PosConnector.class, "confirmSource", "confirmSource(Lapp/pos2/PosConnection;)Ljava/lang/String;", 0);
        // Only settings and captureLock are null-checked; the three functions are stored as given.
        Intrinsics.checkNotNullParameter(settings, "settings");
        Intrinsics.checkNotNullParameter(captureLock, "captureLock");
        this.host = settings;
        this.captureLock = captureLock;
        this.connectionStore = pos;
        this.crypto = conn;
        this.lock = cacheLock;
        this.prefs = border;
    }

    // Resource id groups used by the tint lookups in getColorStateList.
    public CallStateManager() {
        // getColorStateList reads only the arrays held in captureLock, lock and prefs.
        this.host = new int[]{2131165300, 2131165298, 2131165224};
        this.captureLock = new int[]{2131165248, 2131165283, 2131165255, 2131165250, 2131165251, 2131165254, 2131165253};
        this.connectionStore = new int[]{2131165297, 2131165299, 2131165241, 2131165293, 2131165294, 2131165295, 2131165296};
        this.crypto = new int[]{2131165273, 2131165239, 2131165272};
        this.lock = new int[]{2131165291, 2131165301};
        this.prefs = new int[]{2131165227, 2131165233, 2131165228, 2131165234};
    }

    public final void clearState() {
        // Java monitors are reentrant, so the telephony methods can call this from inside their
        // own synchronized blocks on the same lock; commit writes synchronously and removes every
        // key, the encrypted record included.
        synchronized (this.lock) {
            SharedPreferences prefs = (SharedPreferences) this.prefs;
            SharedPreferences.Editor editor = prefs.edit().clear();
            editor.commit();
        }
    }

    /**
     * Returns true only when a call event was enqueued: the SIM check passes, onStateChanged
     * yields a non-null message id for the new endpoint state, and the stored call details still
     * match the current pairing; every other path returns false.
     */
    public final boolean confirmPhoneState(CallState2 endpoint) throws IOException, IllegalAccessException, InvocationTargetException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        boolean confirmed;
        synchronized (this.lock) {
            boolean singleSim = isSingleSim();
            confirmed = false;
            if (!singleSim) {
                clearState();
            } else {
                JSONObject savedState = loadState();
                CallState callState = parseCallState(savedState);
                // Whatever onStateChanged changes in callState is persisted by the saveState calls
                // below, whether or not an event is sent.
                String messageId = callState.onStateChanged(endpoint);
                if (messageId != null) {
                    try {
                        PosConnection connection = ((AppSettings) this.captureLock).getConnection();
                        long time = savedState.optLong("time");
                        // The stored binding, epoch and cutoff must equal the current values, so a
                        // call recorded before re-pairing, an epoch change or a new calls cutoff
                        // is dropped; time must also be positive and not before the cutoff.
                        if (connection != null && Intrinsics.areEqual(savedState.optString("binding"), connection.pairedSignature())
                                && savedState.optLong("epoch") == ((AppSettings) this.captureLock).getEpoch()
                                && savedState.optLong("cutoff") == ((AppSettings) this.captureLock).getCutoff("calls")
                                && time >= ((AppSettings) this.captureLock).getCutoff("calls") && time > 0L) {
                            // Example: a call recorded one hour ago gives elapsed 3,600,000 ms and
                            // passes; exactly 86,400,000 ms still passes, one millisecond more
                            // does not, and a time in the future gives a negative elapsed and is
                            // skipped.
                            long elapsed = System.currentTimeMillis() - time;
                            // Only calls from the last day are reported.
                            if (0L <= elapsed && elapsed < 86400001L) {
                                String string = savedState.getString("phone");
                                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                                Pair<String, String> pair = AppUtils.createCallEvent(connection, string, time, messageId);
                                // enqueueEvent gets both values of the pair built by
                                // createCallEvent, the CALL source and the pairing signature; its
                                // boolean becomes the method's result.
                                confirmed = ((EventDatabase) this.connectionStore).enqueueEvent(pair.getFirst(), AlertSource.CALL, pair.getSecond(), connection.pairedSignature());
                            }
                        }
                    } catch (Throwable e) {
                        // Saving before rethrowing keeps the transition from onStateChanged when
                        // building or enqueueing the event fails; the exception then skips the
                        // second save below.
                        saveState(callState, savedState);
                        throw e;
                    }
                }
                saveState(callState, savedState);
            }
        }
        return confirmed;
    }

    public final ConnectionState checkHealth() {
        // The capture lock is not held while the connection is checked.
        PosConnection connection;
        Number epochNumber;
        synchronized (this.captureLock) {
            if (!((AppSettings) this.host).isEnabled()) {
                return ConnectionState.OFF;
            }
            // Connection and epoch are copied under the lock so the write after the check can
            // detect a change made while it ran.
            connection = ((AppSettings) this.host).getConnection();
            epochNumber = ((AppSettings) this.host).getEpoch();
        }
        long epoch = epochNumber.longValue();
        PosConnection migrated = null;
        String reason;
        if (connection == null) {
            reason = "";
        } else {
            try {
                ((Function1<PosConnection, ?>) this.prefs).invoke(connection);
                reason = "";
            } catch (Exception exception) {
                Object result;
                try {
                    // A failed confirmation asks the function in connectionStore for a
                    // replacement; a throw there becomes an ErrorResult and so a null candidate.
                    result = (PosConnection) ((Function1<PosConnection, ?>) this.connectionStore).invoke(connection);
                } catch (Throwable ex) {
                    result = new ErrorResult(ex);
                }
                PosConnection candidate = (PosConnection) (result instanceof ErrorResult ? null : result);
                // The replacement is adopted only when sameRouteAs holds against the current
                // connection, and then the failure is not reported.
                if (candidate != null && connection.sameRouteAs(candidate)) {
                    migrated = candidate;
                }
                if (migrated != null) {
                    reason = "";
                } else if (!(exception instanceof SSLException) && !(exception instanceof CertificateException)) {
                    if (exception instanceof IllegalStateException) {
                        reason = exception.getMessage();
                        if (reason == null) {
                            reason = "The POS did not confirm this connection.";
                        }
                    } else {
                        reason = "Could not reach the POS. Check Wi-Fi and that the POS is running.";
                    }
                } else {
                    reason = "POS certificate could not be verified. Import current connection details.";
                }
            }
        }
        synchronized (this.captureLock) {
            // Results are only stored if the settings did not change during the check.
            if (((AppSettings) this.host).isEnabled() && ((AppSettings) this.host).getEpoch() == epoch
                    && Intrinsics.areEqual(((AppSettings) this.host).getConnection(), connection)) {
                // Adoption order: the old connection goes to the function in crypto first, then
                // settings switch to the replacement.
                if (migrated != null) {
                    Function1<PosConnection, ?> forget = (Function1<PosConnection, ?>) this.crypto;
                    Intrinsics.checkNotNull(connection);
                    forget.invoke(connection);
                    ((AppSettings) this.host).setConnection(migrated);
                }
                // A connection that passed, or its adopted replacement, is handed to the function
                // in lock.
                if (connection != null && reason.length() == 0) {
                    ((Function1<PosConnection, ?>) this.lock).invoke(migrated == null ? connection : migrated);
                }
                AppSettings settings = (AppSettings) this.host;
                // With no connection the reason stays empty but verified is false, so only
                // health_checked_at and an empty connection_issue are written and verified_at
                // keeps any earlier value.
                boolean verified = connection != null && reason.length() == 0;
                long currentTimeMillis = System.currentTimeMillis();
                SharedPreferences.Editor editor = settings.prefs.edit()
                        .putLong("health_checked_at", currentTimeMillis).putString("connection_issue", reason);
                if (verified) {
                    editor.putLong("verified_at", currentTimeMillis);
                }
                editor.commit();
            }
        }
        // Status is read back from settings even when the write was skipped, so it reflects
        // whatever settings are current now.
        return this.getHealthStatus();
    }

    /**
     * Maps a drawable resource id to its tint: a few ids are matched one by one, then three id
     * groups are checked by membership, and null means the id has no tint; the first matching
     * branch wins.
     */
    public final ColorStateList getColorStateList(Context context, int resourceId) {
        if (resourceId == 2131165244) {
            return AppCompatResources.getColorStateList(context, 2131034133);
        }
        if (resourceId == 2131165290) {
            return AppCompatResources.getColorStateList(context, 2131034136);
        }
        if (resourceId == 2131165289) {
            // Three entries in priority order: disabled, checked, then the empty state set as
            // catch-all, since ColorStateList uses the first entry whose states match.
            int[][] states = new int[3][];
            int[] colors = new int[3];
            ColorStateList themeList = ThemeColors.getThemeColorStateList(context, R.attr.colorSwitchThumbNormal);
            // A stateful theme list supplies its own disabled and default colors; otherwise the
            // disabled color comes from getDisabledThemeColor and the plain theme color is the
            // default.
            if (themeList != null && themeList.isStateful()) {
                states[0] = ThemeColors.DISABLED_STATES;
                colors[0] = themeList.getColorForState(states[0], 0);
                states[1] = ThemeColors.CHECKED_STATES;
                colors[1] = ThemeColors.getThemeColor(context, R.attr.colorControlActivated);
                states[2] = ThemeColors.EMPTY_STATES;
                colors[2] = themeList.getDefaultColor();
            } else {
                states[0] = ThemeColors.DISABLED_STATES;
                colors[0] = ThemeColors.getDisabledThemeColor(context, R.attr.colorSwitchThumbNormal);
                states[1] = ThemeColors.CHECKED_STATES;
                colors[1] = ThemeColors.getThemeColor(context, R.attr.colorControlActivated);
                states[2] = ThemeColors.EMPTY_STATES;
                colors[2] = ThemeColors.getThemeColor(context, R.attr.colorSwitchThumbNormal);
            }
            return new ColorStateList(states, colors);
        }
        if (resourceId == 2131165232) {
            return createTintList(context, ThemeColors.getThemeColor(context, R.attr.colorButtonNormal));
        }
        if (resourceId == 2131165226) {
            // Base color 0 is fully transparent, so compositing the highlight over it yields the
            // highlight itself for the focused and pressed entries, while the default stays
            // transparent.
            return createTintList(context, 0);
        }
        if (resourceId == 2131165231) {
            return createTintList(context, ThemeColors.getThemeColor(context, R.attr.colorAccent));
        }
        if (resourceId == 2131165285 || resourceId == 2131165286) {
            return AppCompatResources.getColorStateList(context, 2131034135);
        }
        if (containsId((int[]) this.captureLock, resourceId)) {
            return ThemeColors.getThemeColorStateList(context, R.attr.colorControlNormal);
        }
        if (containsId((int[]) this.lock, resourceId)) {
            return AppCompatResources.getColorStateList(context, 2131034132);
        }
        if (containsId((int[]) this.prefs, resourceId)) {
            return AppCompatResources.getColorStateList(context, 2131034131);
        }
        if (resourceId == 2131165282) {
            return AppCompatResources.getColorStateList(context, 2131034134);
        }
        return null;
    }

    /**
     * Checks run in a fixed order: OFF when disabled, UNPAIRED with no connection, FAILED with a
     * stored issue, then CONNECTED or CHECKING by the age of the last check.
     */
    public final ConnectionState getHealthStatus() {
        AppSettings settings = (AppSettings) this.host;
        boolean enabled = settings.isEnabled();
        SharedPreferences prefs = settings.prefs;
        if (!enabled) {
            return ConnectionState.OFF;
        }
        if (settings.getConnection() == null) {
            return ConnectionState.UNPAIRED;
        }
        // A non-blank issue from the last check wins over an older verified_at, since checkHealth
        // only ever sets verified_at and never clears it.
        if (!StringsKt.isBlank(settings.getConnectionIssue())) {
            return ConnectionState.FAILED;
        }
        // Example: a check 20,000 ms ago with verified_at set gives CONNECTED; one 31,000 ms ago,
        // or no check yet (0), gives CHECKING until the next check.
        long checkedAt = prefs.getLong("health_checked_at", 0L);
        ConnectionState checking = ConnectionState.CHECKING;
        // A check counts as current for 30 seconds.
        if (checkedAt != 0L && System.currentTimeMillis() - prefs.getLong("health_checked_at", 0L) <= 30000L
                && prefs.getLong("verified_at", 0L) > 0L) {
            return ConnectionState.CONNECTED;
        }
        return checking;
    }

    /**
     * True only when call alerts are enabled, READ_PHONE_STATE is granted (0 is
     * PERMISSION_GRANTED) and at most one subscription is active, so zero active subscriptions
     * also counts; any failure while querying, such as a SecurityException, yields false.
     */
    public final boolean isSingleSim() {
        Context context = (Context) this.host;
        AppSettings settings = (AppSettings) this.captureLock;
        AlertSource source = AlertSource.CALL;
        boolean linked = false;
        if (settings.isSourceEnabled(source, null, false) && context.checkSelfPermission("android.permission.READ_PHONE_STATE") == 0) {
            Object result;
            try {
                result = context.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoCount() <= 1;
            } catch (Throwable ex) {
                result = new ErrorResult(ex);
            }
            Boolean fallback = Boolean.FALSE;
            if ((Boolean) (result instanceof ErrorResult ? fallback : result)) {
                linked = true;
            }
        }
        return linked;
    }

    /**
     * Never throws: no stored record, a decryption failure or invalid JSON all give an empty
     * object, which parseCallState turns into the default state.
     */
    public final JSONObject loadState() {
        Object result;
        try {
            PosHelper helper = (PosHelper) this.crypto;
            String stored = ((SharedPreferences) this.prefs).getString("state", null);
            if (stored == null) {
                return new JSONObject();
            }
            String json = helper.decrypt(stored);
            result = new JSONObject(json);
        } catch (Throwable ex) {
            result = new ErrorResult(ex);
        }
        return (JSONObject) (ResultUtils.exceptionOrNull(result) != null ? new JSONObject() : result);
    }

    /**
     * Records a ringing call: the event id built for the "ringing" message goes to onRinging, and
     * only when it returns true are the phone, time, pairing signature, epoch and calls cutoff
     * written for confirmPhoneState to check later.
     */
    public final void recordCallEvent(PosConnection connection, String phone, long timestamp) throws JSONException {
        synchronized (this.lock) {
            if (!isSingleSim()) {
                clearState();
            } else {
                JSONObject state = loadState();
                CallState callState = parseCallState(state);
                if (callState.onRinging(AppUtils.createCallEvent(connection, phone, timestamp, "ringing").getFirst())) {
                    state.put("phone", phone).put("time", timestamp).put("binding", connection.pairedSignature())
                            .put("epoch", ((AppSettings) this.captureLock).getEpoch())
                            .put("cutoff", ((AppSettings) this.captureLock).getCutoff("calls"));
                }
                // Saved on every path so the onRinging transition persists; saveState keeps the
                // call details only while callState has a callId, so details added here are
                // dropped when it has none.
                saveState(callState, state);
            }
        }
    }

    /**
     * The record is rebuilt from state rather than updated in oldState, so no key outside the
     * listed ones is ever carried over.
     */
    public final void saveState(CallState state, JSONObject oldState) {
        try {
            JSONObject obj = new JSONObject().put("phoneState", state.phoneState.name()).put("cleanRing", state.cleanRing)
                    .put("sawRinging", state.sawRinging).put("answered", state.answered);
            String callId = state.callId;
            if (callId != null) {
                obj.put("callId", callId);
                // Call details are kept only while a call is tracked.
                for (String key : (List<String>) Arrays.asList(new String[]{"phone", "time", "binding", "epoch", "cutoff"})) {
                    if (oldState.has(key)) {
                        obj.put(key, oldState.get(key));
                    }
                }
            }
            SharedPreferences.Editor editor = ((SharedPreferences) this.prefs).edit();
            PosHelper helper = (PosHelper) this.crypto;
            String json = obj.toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            // A failed synchronous commit becomes IllegalStateException, so a caller never goes on
            // as if the write had happened.
            if (!editor.putString("state", helper.encrypt(json)).commit()) {
                throw new IllegalStateException("Check failed.");
            }
        } catch (Throwable thrown) {
            // Every failure, including checked exceptions from encrypt, is rethrown unchanged,
            // neither wrapped nor declared.
            throw rethrow(thrown);
        }
    }

    /**
     * Resets the record to the phone's current telephony state when nothing is stored, or when no
     * call is tracked and the phone is idle; a tracked call or a non-idle phone leaves the record
     * alone.
     */
    public final void syncCallState() {
        synchronized (this.lock) {
            if (!isSingleSim()) {
                clearState();
            } else {
                CallState callState = parseCallState(loadState());
                Object result;
                try {
                    result = ((Context) this.host).getSystemService(TelephonyManager.class).getCallState();
                } catch (Throwable ex) {
                    result = new ErrorResult(ex);
                }
                // A missing service or a SecurityException becomes a null state, which maps to
                // UNKNOWN below.
                Integer telephonyState = (Integer) (result instanceof ErrorResult ? null : result);
                if (!((SharedPreferences) this.prefs).contains("state")
                        || callState.callId == null && telephonyState != null && telephonyState.intValue() == 0) {
                    // TelephonyManager codes: 0 (idle) gives IDLE, 2 (off-hook) gives OFFHOOK, and
                    // 1 (ringing) or a null result gives UNKNOWN.
                    CallState2 phoneState = telephonyState == null || telephonyState.intValue() != 0
                            ? telephonyState == null || telephonyState.intValue() != 2 ? CallState2.UNKNOWN : CallState2.OFFHOOK
                            : CallState2.IDLE;
                    // The empty old state means no call details survive the reset; all flags start
                    // false with no callId.
                    this.saveState(new CallState(phoneState, false, null, false, false), new JSONObject());
                }
            }
        }
    }

    /**
     * Linear scan over the array; an empty array gives false.
     */
    public static boolean containsId(int[] ids, int target) {
        int i = 0;
        while (i < ids.length) {
            int item = ids[i];
            if (item == target) {
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Four entries in priority order: disabled, focused, pressed, then the empty set as default;
     * focused and pressed both use the highlight composited over baseColor, and the default is
     * baseColor itself.
     */
    public static ColorStateList createTintList(Context context, int baseColor) {
        int[] arr = new int[4];
        int bgColor = ThemeColors.getThemeColor(context, R.attr.colorControlHighlight);
        arr[0] = ThemeColors.getDisabledThemeColor(context, R.attr.colorButtonNormal);
        int[][] stateList = new int[4][];
        stateList[0] = ThemeColors.DISABLED_STATES;
        stateList[1] = ThemeColors.FOCUSED_STATES;
        int pressedColor = ColorUtils.compositeColors(bgColor, baseColor);
        stateList[2] = ThemeColors.PRESSED_STATES;
        int checkedColor = ColorUtils.compositeColors(bgColor, baseColor);
        stateList[3] = ThemeColors.EMPTY_STATES;
        arr[1] = pressedColor;
        arr[2] = checkedColor;
        arr[3] = baseColor;
        return new ColorStateList(stateList, arr);
    }

    /**
     * Builds a three-layer drawable tagged with the background, secondary progress and progress
     * ids that a progress bar looks up, each layer size by size pixels taken from the dimension.
     */
    public static LayerDrawable createProgressDrawable(DrawableLoader loader, Context context, int dimenId) {
        int size = context.getResources().getDimensionPixelSize(dimenId);
        Drawable original = loader.getDrawable(context, 2131165287);
        Drawable layer = loader.getDrawable(context, 2131165288);
        BitmapDrawable background;
        BitmapDrawable progressDrawable;
        // A bitmap drawable already exactly size by size is reused; anything else is drawn into a
        // new ARGB_8888 bitmap, so every layer has the same tile size.
        if (original instanceof BitmapDrawable && original.getIntrinsicWidth() == size && original.getIntrinsicHeight() == size) {
            background = (BitmapDrawable) original;
            // Progress gets its own BitmapDrawable over the same bitmap, so the REPEAT tile mode
            // set below applies only to the progress layer, repeating the image along X.
            progressDrawable = new BitmapDrawable(background.getBitmap());
        } else {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas backgroundCanvas = new Canvas(bitmap);
            original.setBounds(0, 0, size, size);
            original.draw(backgroundCanvas);
            background = new BitmapDrawable(bitmap);
            progressDrawable = new BitmapDrawable(bitmap);
        }
        progressDrawable.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable secondary;
        // The secondary layer follows the same reuse-or-redraw rule but is not tiled.
        if (layer instanceof BitmapDrawable && layer.getIntrinsicWidth() == size && layer.getIntrinsicHeight() == size) {
            secondary = (BitmapDrawable) layer;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas layerCanvas = new Canvas(bitmap);
            layer.setBounds(0, 0, size, size);
            layer.draw(layerCanvas);
            secondary = new BitmapDrawable(bitmap);
        }
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{background, secondary, progressDrawable});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.secondaryProgress);
        drawable.setId(2, android.R.id.progress);
        return drawable;
    }

    /**
     * Example: an empty object gives UNKNOWN, false, null callId, false, false; an unknown
     * phoneState name makes valueOf throw and also gives UNKNOWN.
     */
    public static CallState parseCallState(JSONObject data) {
        Object result;
        try {
            String name = data.optString("phoneState");
            Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
            result = CallState2.valueOf(name);
        } catch (Throwable ex) {
            result = new ErrorResult(ex);
        }
        CallState2 state = (CallState2) (result instanceof ErrorResult ? CallState2.UNKNOWN : result);
        boolean cleanRing = data.optBoolean("cleanRing");
        String rawCallId = data.optString("callId");
        Intrinsics.checkNotNull(rawCallId);
        // An empty callId is read as null, matching saveState, which writes callId only when it is
        // set.
        String callId = rawCallId.length() <= 0 ? null : rawCallId;
        boolean sawRinging = data.optBoolean("sawRinging");
        boolean answered = data.optBoolean("answered");
        return new CallState(state, cleanRing, callId, sawRinging, answered);
    }

    public static void tintDrawable(Drawable source, int color, PorterDuff.Mode mode) {
        // mutate keeps the filter off other drawables sharing the same constant state; a null mode
        // falls back to TintUtils.DEFAULT_MODE.
        source.mutate().setColorFilter(TintUtils.createColorFilter(color, mode == null ? TintUtils.DEFAULT_MODE : mode));
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable leaves as it came; the
        // RuntimeException return type only lets callers write throw rethrow(...) so the compiler
        // sees the path end.
        throw (T) thrown;
    }
}

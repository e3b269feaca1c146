/*
 * Builds the helper's single settings screen entirely in code and starts the permission, role,
 * notification and pairing flows that the screen links to. refreshPage gathers stored preferences,
 * system permission and role state, and queue counts into a snapshot. Only when that snapshot
 * differs from the last one shown does it clear the page, rebuild it card by card, and restore the
 * previous scroll offset. onResume posts refreshTask on the main-thread handler and onPause
 * removes it. The many create* helpers give rows, switches, buttons and text a shared style, and
 * several action methods clear lastItems before refreshing so the page is rebuilt even if nothing
 * in the snapshot changed.
 */
package com.alrera.mobilehelper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import callbacks.ButtonClickListener;
import callbacks.RefreshRunnable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.alrera.mobilehelper.capture.WhatsAppListener;

import app.pos.connection.PosConnectionHolder;

import app.events.QueueCounts;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import app.help.WhatsAppSettingsCard;
import app.help.StatusAccessibilityDelegate;
import app.help.AppContainer;
import app.help.PairingDialogAction;
import app.help.FocusOnDismissListener;
import app.help.InsetsListener;
import app.help.DialogClickHandler;
import app.help.DialogCancelHandler;
import app.help.ShowInputOnClickListener;
import app.help.ReleaseOnDismissListener;
import app.help.ClickForwardListener;
import app.help.RoleRequestListener;
import app.help.QrScanResultHandler;
import app.help.StatusCardBuilder;
import app.help.HelpSection;
import app.help.MainAction;
import app.help.CardBuilder;
import app.help.MainTask;
import app.help.ClickHandler;
import app.help.CheckHandler;
import app.help.PairingHandler;
import app.help.SectionHandler;
import app.help.QrDialogShowListener;
import app.help.CallSettingsCard;
import app.help.PermissionRowSupplier;

import app.pos.pairing.DiscoveredPos;
import app.pos.pairing.PosDiscoverer;

import app.pos2.PairingInfo;
import app.pos2.PosConnection;
import app.pos2.PosHelper;

import app.settings.AppSettings;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import app.util.AppUtils;

public final class MainActivity extends AppCompatActivity {
    /**
     * Shared palette: textColor is the default for text, mutedColor is for secondary text and
     * disabled icons, and accentColor marks ready or checked states.
     */
    public final int textColor = Color.rgb(24, 38, 33);
    public final int mutedColor = Color.rgb(91, 108, 99);
    public final int accentColor = Color.rgb(17, 107, 80);
    /**
     * Bound to the main looper, so refreshTask runs on the UI thread; onPause removes it from this
     * handler.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final RefreshRunnable refreshTask = new RefreshRunnable(12, this);
    public final Lazy<?> stateHolder;
    public ScrollView scrollView;
    public LinearLayout pageLayout;
    /**
     * Set by checkHealth and cleared by refreshPage once the stored health_checked_at moves past
     * lastHealthCheck, or once forwarding is off. It is also cleared by setForwardingEnabled.
     */
    public boolean healthCheckPending;
    /**
     * Copy of health_checked_at taken when a health check starts; refreshPage compares the stored
     * value against it.
     */
    public long lastHealthCheck;
    public QrScanResultHandler pairState;
    /**
     * The most recent pairing dialog. showPairDialog dismisses it before building a new one, and
     * onDestroy dismisses it.
     */
    public AlertDialog pairDialog;
    /**
     * Snapshot of the values the page was last built from. Setting it to null makes the next
     * refreshPage rebuild, because the comparison can no longer match the stored list.
     */
    public List<? extends Object> lastItems;

    public final ActivityResultLauncher<ScanOptions> roleLauncher;

    /**
     * Wires the activity's collaborators before onCreate. All later getState() calls resolve
     * through stateHolder, which is built from a MainAction factory.
     */
    public MainActivity() {
        MainAction stateFactory = new MainAction(this, 0);
        this.stateHolder = LazyKt.lazy(stateFactory);

        PairingHandler pairingHandler = new PairingHandler(this, 2);
        // The registration key gets a suffix from an incrementing counter, so each launcher
        // registered this way gets its own key.
        this.roleLauncher = registerForActivityResult(new ScanContract(), pairingHandler);
    }

    public final void refreshPage() {
        // refreshTask and the other callers may run after the activity has started finishing.
        // Skipping here avoids building views for a dead window.
        if (isFinishing() || isDestroyed()) return;
        AppContainer appContainer = getState();
        AppSettings appSettings = appContainer.settingsStore;
        boolean forwarding = appSettings.isEnabled();
        SharedPreferences value = appSettings.prefs;
        // Resolves a pending health check. It stays pending only while health_checked_at has not
        // advanced past the snapshot, forwarding is on, and monitor_issue is blank.
        // Example: snapshot 1000 and stored 1000 keeps it pending; once the monitor stores 1500,
        // the else branch clears it.
        if (healthCheckPending) {
            long checked = value.getLong("health_checked_at", 0L);
            if (checked <= lastHealthCheck && forwarding) {
                String monitorIssue = value.getString("monitor_issue", "");
                if (!StringsKt.isBlank(monitorIssue != null ? monitorIssue : "")) {
                    healthCheckPending = false;
                }
            } else {
                healthCheckPending = false;
            }
        }
        PosConnection connection = appSettings.getConnection();
        QueueCounts queueCounts = getState().pairingStore.queueCounts();
        RoleManager roleManager = getSystemService(RoleManager.class);
        boolean callScreeningRoleHeld = roleManager.isRoleHeld("android.app.role.CALL_SCREENING");
        boolean phonePermissionGranted = checkSelfPermission("android.permission.READ_PHONE_STATE") == 0;
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        ComponentName whatsAppListenerComponent = new ComponentName(this, WhatsAppListener.class);
        boolean notificationAccessGranted = notificationManager.isNotificationListenerAccessGranted(whatsAppListenerComponent);
        boolean contactsPermissionGranted = checkSelfPermission("android.permission.READ_CONTACTS") == 0;
        // Contact names count as included only when READ_CONTACTS is granted and the
        // include_contacts preference, which defaults to true, is also set.
        boolean includeContactNames = contactsPermissionGranted && value.getBoolean("include_contacts", true);
        boolean forwardCalls = value.getBoolean("calls", false);
        boolean businessWhatsAppSelected = value.getBoolean("business", false);
        boolean personalWhatsAppSelected = value.getBoolean("personal", false);
        boolean whatsAppForwarding = businessWhatsAppSelected || personalWhatsAppSelected;
        // Paired needs all three: a saved connection, a verification time above zero, and a blank
        // connection issue. A connection that was saved but never verified
        // is not paired.
        boolean paired = connection != null && value.getLong("verified_at", 0L) > 0L && StringsKt.isBlank(appSettings.getConnectionIssue());
        Boolean[] array = new Boolean[3];
        array[0] = paired;
        array[1] = callScreeningRoleHeld;
        array[2] = notificationAccessGranted;
        List<Boolean> asList = Arrays.asList(array);
        // Counts how many of the three readiness checks hold. Example: paired true, call screening
        // not held, notification access granted gives readyChecks = 2.
        int readyChecks = 0;
        if (!asList.isEmpty()) {
            int count = 0;
            for (Boolean b : asList) {
                boolean isReady = b;
                if (isReady && ++count < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
            readyChecks = count;
        }
        String str = null;
        String savedAddress = connection != null ? connection.endpoint : null;
        if (connection != null) {
            str = connection.whatsappEndpoint;
        }
        String whatsAppEndpoint = str;
        // Every value the page shows, directly or through a derived flag, must be in this
        // snapshot. A value left out will not trigger a rebuild when it alone changes. The order
        // of entries matters for the comparison, and the array size must grow with any new entry.
        Object[] objArr = new Object[21];
        objArr[0] = savedAddress;
        objArr[1] = whatsAppEndpoint;
        objArr[2] = forwarding;
        objArr[3] = queueCounts;
        objArr[4] = healthCheckPending;
        // The raw verified_at flag is stored in addition to the derived paired value, so a change
        // in verification alone still rebuilds the page.
        objArr[5] = value.getLong("verified_at", 0L) > 0;
        objArr[6] = appSettings.getConnectionIssue();
        String issue = value.getString("issue", "");
        objArr[7] = issue != null ? issue : "";
        String monitorIssue = value.getString("monitor_issue", "");
        objArr[8] = monitorIssue != null ? monitorIssue : "";
        objArr[9] = hasConnectionAlertsEnabled();
        objArr[10] = forwardCalls;
        objArr[11] = personalWhatsAppSelected;
        objArr[12] = businessWhatsAppSelected;
        objArr[13] = appSettings.isAlertsEnabled();
        objArr[14] = callScreeningRoleHeld;
        objArr[15] = phonePermissionGranted;
        objArr[16] = notificationAccessGranted;
        objArr[17] = contactsPermissionGranted;
        objArr[18] = value.getBoolean("include_contacts", true);
        objArr[19] = getState().pairingStore.whatsAppStatus();
        objArr[20] = appSettings.isGroupsEnabled();

        List<? extends Object> items = Arrays.asList(objArr);

        // Rebuild the page only when the displayed state has changed
        if (Objects.equals(lastItems, items)) return;
        lastItems = items;

        // The offset is read before the children are removed, so the rebuilt page can be scrolled
        // back to where the user was.
        int scroll = scrollView.getScrollY();
        pageLayout.removeAllViews();

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.logo);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logo.setContentDescription(getString(R.string.logo_description));
        logo.setAccessibilityHeading(true);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(toPx(108), toPx(36));
        header.addView(logo, logoParams);
        TextView brandText = createText("Helper", 15.0f, true, mutedColor);
        brandText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        LinearLayout.LayoutParams brandParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        brandParams.setMarginStart(toPx(8));
        header.addView(brandText, brandParams);
        // The header switch shows the overall forwarding state. Its change handler is a
        // PairingHandler with variant 5.
        MaterialSwitch powerSwitch = createSwitch(forwarding, "Relaya Helper", true, new PairingHandler(this, 5));
        LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(-2, toPx(48));
        switchParams.setMarginEnd(toPx(8));
        header.addView(powerSwitch, switchParams);
        MaterialButton helpButton = createIconButton(R.drawable.ic_help, "Help and privacy", new PairingHandler(this, 6));
        header.addView(helpButton, new LinearLayout.LayoutParams(toPx(48), toPx(48)));
        // Flag 1 drops the top margin, so the header gets 0 dp above and 20 dp below.
        setVerticalMarginsOptional(this, header, 0, 20, 1);
        pageLayout.addView(header);

        // Grey when forwarding is off, accent when all three readiness checks hold, and amber
        // otherwise. Example: forwarding on with readyChecks = 2 gives rgb(132, 94, 14).
        int overviewColor = !forwarding ? mutedColor : readyChecks == 3 ? accentColor : Color.rgb(132, 94, 14);

        StatusCardBuilder statusBuilder = new StatusCardBuilder(this, forwarding, connection, paired, forwardCalls, callScreeningRoleHeld, whatsAppForwarding, notificationAccessGranted, phonePermissionGranted, appSettings, readyChecks, overviewColor);
        addCard(20, null, statusBuilder);

        addSectionHeading("CALLS");
        CallSettingsCard callSettingsCard = new CallSettingsCard(this, forwardCalls, forwarding, includeContactNames, phonePermissionGranted);
        PermissionRowSupplier permissionRowSupplier = new PermissionRowSupplier(this, callScreeningRoleHeld, 0);
        // addCard adds a divider and an action row below the content only when a supplier is
        // passed. Here the supplier builds the call-screening permission row.
        addCard(12, permissionRowSupplier, callSettingsCard);

        addSectionHeading("WHATSAPP");
        WhatsAppSettingsCard whatsAppSettingsCard = new WhatsAppSettingsCard(this, businessWhatsAppSelected, forwarding, personalWhatsAppSelected, appSettings, whatsAppForwarding);
        PermissionRowSupplier notificationRowSupplier = new PermissionRowSupplier(this, notificationAccessGranted, 1);
        addCard(12, notificationRowSupplier, whatsAppSettingsCard);

        String deliveryIssue = value.getString("issue", "");
        // The delivery section appears only while forwarding, and then only if a connection
        // exists, any events are queued, or the issue text is not blank. Example: no
        // connection, but waiting 0, blocked 2, sent 0 adds up to 2, so the section still shows.
        if (forwarding && (connection != null || queueCounts.waiting + queueCounts.blocked + queueCounts.sent > 0 || !StringsKt.isBlank(deliveryIssue != null ? deliveryIssue : ""))) {
            addSectionHeading("DELIVERY");
            CardBuilder deliveryCardBuilder = new CardBuilder(this, queueCounts, appSettings, 0);
            addCard(20, null, deliveryCardBuilder);
        }

        // The checks run in priority order, and the first failing one picks the message. Example:
        // forwarding on, a connection present, personal WhatsApp selected and whatsappEndpoint
        // null shows "Enable WhatsApp on your POS." even when paired is true.
        String statusMessage;
        if (!forwarding) {
            statusMessage = "Off — your choices and saved events are kept.";
        } else if (connection == null) {
            statusMessage = "Connect POS to start forwarding.";
        } else if (whatsAppForwarding && connection.whatsappEndpoint == null) {
            statusMessage = "Enable WhatsApp on your POS.";
        } else if (!paired) {
            statusMessage = "Check your POS connection.";
        } else {
            statusMessage = "Preferences saved locally.";
        }

        LinearLayout statusRow = createIconRow(R.drawable.ic_status_info, statusMessage, 13.0f);
        setVerticalMargins(statusRow, 2, 10);
        pageLayout.addView(statusRow);

        // The prompt button appears only while forwarding and while app notifications or the
        // pos_connection channel are blocked.
        if (forwarding && !hasConnectionAlertsEnabled()) {
            MaterialButton alertsButton = createButton("Allow connection alerts", false, new MainAction(this, 1));
            setVerticalMarginsOptional(this, alertsButton, 0, 10, 1);
            pageLayout.addView(alertsButton);
        }

        LinearLayout localRow = createIconRow(R.drawable.ic_on_phone, "Processed on this phone. Sent only to your POS.", 12.0f);
        setVerticalMarginsOptional(this, localRow, 0, 20, 1);
        pageLayout.addView(localRow);

        TextView version = createTextView(this, "Relaya Helper 0.5.2 · Android 10+", 12.0f, mutedColor, 4);
        version.setGravity(Gravity.CENTER);
        setVerticalMarginsOptional(this, version, 4, 0, 2);
        pageLayout.addView(version);

        // Posting defers the saved offset to a task that runs after the current layout work, when
        // the new children have been added.
        scrollView.post(() -> scrollView.scrollTo(0, scroll));
    }

    /**
     * Puts content into a padded vertical column, optionally adds a 1 px divider and an action
     * view from the supplier, and wraps the whole group in a rounded, flat, white container
     * appended to pageLayout. The padding sets only the top and bottom insets; the sides are
     * always 20 dp.
     */
    public final void addCard(int padding, Function0<?> action, Function1<? super LinearLayout, ?> content) {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(toPx(20), toPx(padding), toPx(20), toPx(padding));
        // The content builder fills body directly, so it must add its views to the
        // LinearLayout it is given.
        content.invoke(body);
        container.addView(body);

        if (action != null) {
            View divider = new View(this);
            divider.setBackgroundColor(Color.rgb(235, 238, 232));
            container.addView(divider, new LinearLayout.LayoutParams(-1, 1));

            View act = (View) action.invoke();
            container.addView(act);
        }

        MaterialCardView card = new MaterialCardView(this);
        card.setRadius(toPx(24));
        card.setCardElevation(0.0f);
        card.setStrokeWidth(0);
        card.setCardBackgroundColor(-1);
        card.addView(container);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        // Cards are spaced 14 dp apart through their own bottom margin, so the last card also
        // carries this gap.
        params.bottomMargin = toPx(14);
        pageLayout.addView(card, params);
    }

    public final void addSectionHeading(String text) {
        TextView heading = createText(text, 13.0f, true, mutedColor);
        heading.setAccessibilityHeading(true);
        heading.setPaddingRelative(toPx(8), 0, 0, 0);
        setVerticalMargins(heading, 8, 12);
        pageLayout.addView(heading);
    }

    /**
     * Builds a tappable row with a ready or not-ready icon, a weighted label and a status text.
     * The status shows "Connected" only for the "Pair with POS" label, "Allowed" for any other
     * ready row, and statusText when the row is not ready.
     */
    public final LinearLayout createStatusRow(String label, boolean ready, String statusText, Function0<?> action) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(toPx(48));
        String status = ready ? (label.equals("Pair with POS") ? "Connected" : "Allowed") : statusText;

        ImageView icon = createIcon(ready ? R.drawable.ic_ready : R.drawable.ic_not_ready);
        icon.setImageTintList(ColorStateList.valueOf(ready ? accentColor : Color.rgb(152, 166, 158)));
        row.addView(icon, new LinearLayout.LayoutParams(toPx(20), toPx(20)));

        TextView labelTxt = createTextView(this, label, 15.0f, 0, 12);
        labelTxt.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        weightParams.setMarginStart(toPx(14));
        weightParams.setMarginEnd(toPx(8));
        row.addView(labelTxt, weightParams);

        TextView statusTxt = createTextView(this, status, 13.0f, mutedColor, 4);
        statusTxt.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        row.addView(statusTxt);

        // The child texts are marked separately for accessibility, so the row itself carries the
        // combined announcement, for example "Pair with POS, Connected".
        row.setContentDescription(label + ", " + status);
        row.setFocusable(true);

        TypedValue outValue = new TypedValue();
        row.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        row.setBackgroundResource(outValue.resourceId);
        row.setOnClickListener(new ClickHandler(action, 1));
        // Rows only respond while forwarding is on. When disabled they fade to 45% opacity, so the
        // whole screen dims together when the main switch is off.
        row.setEnabled(getState().settingsStore.isEnabled());
        row.setAlpha(row.isEnabled() ? 1.0f : 0.45f);
        row.setAccessibilityDelegate(new StatusAccessibilityDelegate());
        return row;
    }

    /**
     * Shows a bottom sheet for one help section: a title row with a close icon, one heading and
     * body per topic, and for OVERVIEW a list of buttons that open the other sections. The anchor
     * view is passed to the dismiss listener and to the cross-section actions.
     */
    public final void showHelpSheet(HelpSection section, View anchor) {
        // Falls back to a fixed style resource when the current theme does not define the
        // attribute.
        BottomSheetDialog sheet = new BottomSheetDialog(this);

        LinearLayout content = new LinearLayout(sheet.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(toPx(24), 0, toPx(24), toPx(24));
        content.addView(new BottomSheetDragHandleView(sheet.getContext()), new LinearLayout.LayoutParams(-1, -2));

        LinearLayout titleRow = new LinearLayout(sheet.getContext());
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        int iconRes = section.iconRes;
        String title = section.title;
        ImageView icon = createIcon(iconRes);
        titleRow.addView(icon, new LinearLayout.LayoutParams(toPx(24), toPx(24)));
        TextView titleTxt = createTextView(this, title, 20.0f, 0, 8);
        titleTxt.setAccessibilityHeading(true);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        titleParams.setMarginStart(toPx(10));
        titleRow.addView(titleTxt, titleParams);
        MaterialButton closeIcon = createIconButton(R.drawable.ic_close, "Close help", v -> { sheet.dismiss(); return Unit.INSTANCE; });
        titleRow.addView(closeIcon, new LinearLayout.LayoutParams(toPx(48), toPx(48)));
        content.addView(titleRow);

        for (Pair<String, String> topic : (List<Pair<String, String>>) section.sections) {
            String topicTitle = topic.getFirst();
            String topicText = topic.getSecond();
            TextView topicHeading = createTextView(this, topicTitle, 15.0f, 0, 8);
            topicHeading.setAccessibilityHeading(true);
            setVerticalMarginsOptional(this, topicHeading, 16, 0, 2);
            content.addView(topicHeading);
            TextView topicBody = createTextView(this, topicText, 14.0f, mutedColor, 4);
            setVerticalMarginsOptional(this, topicBody, 6, 0, 2);
            content.addView(topicBody);
        }

        // Only the overview sheet links onward, to four sections in a fixed order. Each link gets
        // the current sheet so the action can work with it before the next section opens.
        if (section == HelpSection.OVERVIEW) {
            TextView moreHelp = createTextView(this, "More help", 15.0f, 0, 8);
            setVerticalMarginsOptional(this, moreHelp, 16, 0, 2);
            content.addView(moreHelp);
            for (HelpSection other : (List<HelpSection>) Arrays.asList(new HelpSection[]{HelpSection.CONNECTION, HelpSection.PHONE, HelpSection.WHATSAPP, HelpSection.DELIVERY})) {
                content.addView(createButton(other.title, false, new PairingDialogAction(sheet, this, other, anchor)));
            }
        }

        MaterialButton closeButton = createButton("Close help", false, () -> { sheet.dismiss(); return Unit.INSTANCE; });
        setVerticalMarginsOptional(this, closeButton, 20, 0, 2);
        content.addView(closeButton);

        NestedScrollView scroller = new NestedScrollView(sheet.getContext(), null);
        scroller.addView(content);
        // Gives accessibility services a pane title built from the section title plus " help".
        scroller.setAccessibilityPaneTitle(title.concat(" help"));
        sheet.setContentView(scroller);
        BottomSheetBehavior behavior = sheet.getBehavior();
        // Caps the sheet at 85% of the screen height in pixels. Example: a 2400 px tall display
        // gives 2040.
        behavior.setMaxHeight((int) (getResources().getDisplayMetrics().heightPixels * 0.85F));
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        sheet.setOnDismissListener(new FocusOnDismissListener(anchor));
        sheet.show();
    }

    /**
     * Builds a compact row with a state icon, a muted label and a "Manage" text button. The
     * button's accessible name repeats the label, for example "Manage Notification access".
     */
    public final LinearLayout createManageRow(String label, boolean enabled, Function0<?> action) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(toPx(20), toPx(4), toPx(12), toPx(4));

        ImageView icon = createIcon(enabled ? R.drawable.ic_ready : R.drawable.ic_not_ready);
        icon.setImageTintList(ColorStateList.valueOf(enabled ? accentColor : mutedColor));
        row.addView(icon, new LinearLayout.LayoutParams(toPx(17), toPx(17)));

        TextView l = createTextView(this, label, 13.0f, mutedColor, 4);
        LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        weightParams.setMarginStart(toPx(10));
        row.addView(l, weightParams);

        MaterialButton btn = new MaterialButton(this, null, R.attr.borderlessButtonStyle);
        btn.setText("Manage");
        btn.setAllCaps(false);
        btn.setTextSize(13f);
        btn.setMinWidth(0);
        btn.setMinimumWidth(0);
        btn.setMinHeight(toPx(48));
        btn.setPaddingRelative(toPx(8), 0, toPx(8), 0);
        btn.setContentDescription("Manage " + label);
        btn.setOnClickListener(new ClickHandler(action, 2));
        // Like the status rows, the Manage button works only while forwarding is on. Unlike them,
        // the row is not faded.
        btn.setEnabled(getState().settingsStore.isEnabled());
        row.addView(btn, new LinearLayout.LayoutParams(-2, -2));
        return row;
    }

    /**
     * Always replaces the view's layout params with new full-width LinearLayout params, so any
     * params set before are lost. A later addView call without params keeps these.
     */
    public final void setVerticalMargins(View view, int top, int bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = toPx(top);
        params.bottomMargin = toPx(bottom);
        view.setLayoutParams(params);
    }

    // flags: 1 = no top margin, 2 = no bottom margin
    public static void setVerticalMarginsOptional(MainActivity activity, View view, int top, int bottom, int flags) {
        // Example: flags 2 with top 16 and bottom 0 gives 16 dp above and none below, and flags 1
        // with top 0 and bottom 20 gives 0 above and 20 below.
        activity.setVerticalMargins(view, (flags & 1) != 0 ? 0 : top, (flags & 2) != 0 ? 0 : bottom);
    }

    /**
     * Builds a settings row: a round tinted icon badge, a title and description column, and a
     * trailing switch. When allowed is false, the badge and texts fade to 45% and the switch is
     * disabled. iconRes is unboxed, so it must not be null.
     */
    public final LinearLayout createToggleRow(String title, String desc, Integer iconRes, boolean checked, boolean allowed, Function1<? super Boolean, ?> action) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(toPx(56));

        FrameLayout iconBg = new FrameLayout(this);
        iconBg.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        iconBg.setAlpha(allowed ? 1.0f : 0.45f);
        int bgColor = Color.rgb(226, 242, 234);
        GradientDrawable ovalBg = new GradientDrawable();
        ovalBg.setColor(bgColor);
        ovalBg.setCornerRadius(toPx(40));
        iconBg.setBackground(ovalBg);

        // One particular icon resource is drawn at 28 dp, and all others at 23 dp, inside the same
        // 40 dp badge.
        int iconSizePx = toPx(iconRes == R.drawable.ic_whatsapp_business ? 28 : 23);
        ImageView iconView = createIcon(iconRes.intValue());
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(iconSizePx, iconSizePx, 17);
        iconBg.addView(iconView, iconParams);
        row.addView(iconBg, new LinearLayout.LayoutParams(toPx(40), toPx(40)));

        LinearLayout textLayout = new LinearLayout(this);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        textLayout.setAlpha(allowed ? 1.0f : 0.45f);
        TextView titleTxt = createTextView(this, title, 16.0f, 0, 8);
        titleTxt.setLineSpacing(0.0f, 1.0f);
        textLayout.addView(titleTxt);
        TextView descTxt = createTextView(this, desc, 13.0f, mutedColor, 4);
        descTxt.setLineSpacing(0.0f, 1.0f);
        setVerticalMarginsOptional(this, descTxt, 2, 0, 2);
        textLayout.addView(descTxt);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0f);
        params.setMarginStart(toPx(14));
        params.setMarginEnd(toPx(10));
        row.addView(textLayout, params);

        // The switch announces title and description together, for example "Calls. Forward
        // incoming calls", because the row's own parts are hidden from accessibility.
        String description = title + ". " + desc;
        MaterialSwitch toggle = createSwitch(checked, description, allowed, action);
        row.addView(toggle, new LinearLayout.LayoutParams(-2, -2));
        row.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Tapping anywhere on the row is forwarded to the switch through ClickForwardListener,
        // which receives the allowed flag.
        row.setOnClickListener(new ClickForwardListener(allowed, toggle));
        return row;
    }

    /**
     * The icon row aligns its icon to the top with a 2 dp offset, so it stays next to the first
     * line when the text wraps.
     */
    public final LinearLayout createIconRow(int iconRes, String text, float size) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.TOP);
        row.setPadding(toPx(8), 0, toPx(8), 0);
        ImageView icon = createIcon(iconRes);
        icon.setImageTintList(ColorStateList.valueOf(mutedColor));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(toPx(17), toPx(17));
        params.topMargin = toPx(2);
        row.addView(icon, params);
        TextView label = createTextView(this, text, size, mutedColor, 4);
        LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
        weightParams.setMarginStart(toPx(8));
        row.addView(label, weightParams);
        return row;
    }

    /**
     * The primary flag selects between two button style attributes. Clicks go through ClickHandler
     * variant 0, which receives the action supplier.
     */
    public final MaterialButton createButton(String text, boolean primary, Function0<?> action) {
        MaterialButton button = new MaterialButton(this, null, primary ? R.attr.materialButtonStyle : R.attr.materialButtonTonalStyle);
        button.setText(text);
        button.setTextSize(14f);
        button.setAllCaps(false);
        button.setMinHeight(toPx(48));
        button.setOnClickListener(new ClickHandler(action, 0));
        return button;
    }

    /**
     * The icon-only button uses the description as both accessible name and tooltip, and keeps a
     * 48 dp minimum touch target.
     */
    public final MaterialButton createIconButton(int iconRes, String description, Function1<? super View, ?> action) {
        MaterialButton button = new MaterialButton(this, null, R.attr.materialIconButtonStyle);
        button.setIconResource(iconRes);
        button.setIconSize(toPx(22));
        button.setIconPadding(0);
        button.setContentDescription(description);
        button.setTooltipText(description);
        button.setMinimumWidth(toPx(48));
        button.setMinimumHeight(toPx(48));
        button.setOnClickListener(new ButtonClickListener(3, action));
        return button;
    }

    /**
     * The control this returns is preconfigured with checked and enabled state, a white thumb and
     * a track tint that depends on state. Its check changes go to CheckHandler variant 0, which
     * receives the action.
     */
    public final MaterialSwitch createSwitch(boolean checked, String description, boolean allowed, Function1<? super Boolean, ?> action) {
        MaterialSwitch sw = new MaterialSwitch(this);
        sw.setContentDescription(description);
        sw.setMinHeight(toPx(48));
        sw.setSwitchPadding(0);
        sw.setChecked(checked);
        sw.setEnabled(allowed);
        sw.setThumbTintList(ColorStateList.valueOf(-1));

        // A ColorStateList uses the first entry whose states match, so disabled comes before
        // checked. A checked but disabled switch therefore shows the pale rgb(230, 234, 228)
        // track, not the accent color.
        int[][] states = {
            new int[]{ -android.R.attr.state_enabled },
            new int[]{ android.R.attr.state_checked },
            new int[0]
        };
        // These colors line up one-to-one with the state sets above, so the two arrays must stay
        // in the same order and length.
        int[] colors = {
            Color.rgb(230, 234, 228),
            accentColor,
            Color.rgb(200, 208, 201)
        };
        sw.setTrackTintList(new ColorStateList(states, colors));
        sw.setTrackDecorationTintList(ColorStateList.valueOf(0));
        sw.setOnCheckedChangeListener(new CheckHandler(0, action));
        return sw;
    }

    /**
     * Icons default to the accent tint. Callers that need another color override it after this
     * returns.
     */
    public final ImageView createIcon(int iconRes) {
        ImageView icon = new ImageView(this);
        icon.setImageResource(iconRes);
        icon.setImageTintList(ColorStateList.valueOf(accentColor));
        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return icon;
    }

    /**
     * Every text gets 3 dp of extra line spacing. Bold here means the sans-serif-medium family,
     * not a synthetic bold style.
     */
    public final TextView createText(String text, float size, boolean bold, int color) {
        TextView txt = new TextView(this);
        txt.setText(text);
        txt.setTextSize(size);
        txt.setTextColor(color);
        txt.setLineSpacing(toPx(3), 1.0f);
        if (bold) txt.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        return txt;
    }

    // flags: 4 = regular weight instead of medium, 8 = use the default text color
    public static TextView createTextView(MainActivity activity, String text, float size, int color, int flags) {
        // Example: flags 12 (4 and 8) gives regular weight in textColor and ignores the color
        // argument. Flags 8 gives medium weight in textColor, and flags 4 gives regular weight in
        // the given color.
        return activity.createText(text, size, (flags & 4) == 0, (flags & 8) != 0 ? activity.textColor : color);
    }

    /**
     * Multiplies by the display density and truncates toward zero. Example: density 2.75 gives
     * toPx(48) = 132 and toPx(17) = 46.
     */
    public final int toPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Sets up only the empty scroll view and the padded page column. The content is filled in
     * later by refreshPage, which the refresh task posted in onResume triggers.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().getDecorView().setSystemUiVisibility(8208);
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.setClipToPadding(true);
        scrollView = scroll;
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(toPx(18), toPx(20), toPx(18), toPx(32));
        pageLayout = page;
        scrollView.addView(page);
        // Window insets are handled by InsetsListener on the scroll view, which is the root view
        // passed to setContentView.
        scrollView.setOnApplyWindowInsetsListener(new InsetsListener());
        setContentView(scrollView);
    }

    /**
     * setIntent keeps getIntent() in step with the newest launch. Only the focus_connection extra
     * has a further effect: MainTask is posted to the scroll view, so it runs after pending layout
     * work.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!intent.getBooleanExtra("focus_connection", false)) return;

        scrollView.post(new MainTask(this, 0));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Monitoring is brought up to date on every resume, before the page refresh is posted.
        AppUtils.updateMonitoring(this);
        handler.post(refreshTask);
        // The notification prompt is considered only while forwarding is on and only until
        // alerts_prompted has been stored. Below API 33, or when the permission is already
        // granted, the flag is simply recorded without asking.
        if (!getState().settingsStore.isEnabled() || getState().settingsStore.prefs.getBoolean("alerts_prompted", false)) return;
        if (Build.VERSION.SDK_INT < 33 || checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0) {
            getState().settingsStore.markAlertsPrompted();
            return;
        }
        requestNotificationPermission();
    }

    @Override
    public final void onPause() {
        // Removing the callbacks stops any pending or repeating refresh from rebuilding views
        // while the activity is not in the foreground.
        handler.removeCallbacks(refreshTask);
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // Dismisses the pairing dialog if one was built, so it does not remain attached after the
        // activity is destroyed.
        AlertDialog dialog = pairDialog;
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Only acts while forwarding is on. On API 33 and above it requests POST_NOTIFICATIONS with
     * code 21 when the permission is missing and either no prompt has been recorded or the system
     * advises a rationale. In every other case it opens this app's notification settings instead.
     */
    public final void requestNotificationPermission() {
        if (!getState().settingsStore.isEnabled()) return;
        if (Build.VERSION.SDK_INT >= 33
            && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0
            && (!getState().settingsStore.prefs.getBoolean("alerts_prompted", false)
                || shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS"))) {

            // The prompt is recorded before the request. If the user denies and no rationale is
            // offered later, the next call goes to the settings screen instead.
            getState().settingsStore.markAlertsPrompted();
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 21);
            return;
        }
        getState().settingsStore.markAlertsPrompted();
        startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", getPackageName()));
    }

    /**
     * Each request code is handled on its own, and each handler clears lastItems and refreshes so
     * the page reflects the new grant state.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 20) {
            // An empty result array, such as from a cancelled request, is treated as denied. Only
            // a grant turns include_contacts back on, and commit writes it synchronously before
            // the refresh reads it.
            int contactsPermissionResult = grantResults.length == 0 ? -1 : grantResults[0];
            if (contactsPermissionResult == 0) {
                getState().settingsStore.prefs.edit().putBoolean("include_contacts", true).commit();
            }
            lastItems = null;
            refreshPage();
        }

        // Code 21 starts the POS monitor when forwarding is on, whatever the user answered.
        if (requestCode == 21) {
            if (getState().settingsStore.isEnabled()) {
                PosHelper.startPosMonitor(this, true);
            }
            lastItems = null;
            refreshPage();
        }

        // Code 22 starts the session manager whatever the grant result.
        if (requestCode == 22) {
            getState().sessionManager.syncCallState();
            lastItems = null;
            refreshPage();
        }
    }

    /**
     * Starts the system role request with request code 10 when the device offers the
     * call-screening role. Otherwise it only shows an informational dialog with a Close button.
     */
    public final void requestCallScreeningRole() {
        RoleManager roleManager = getSystemService(RoleManager.class);
        if (roleManager.isRoleAvailable("android.app.role.CALL_SCREENING")) {
            startActivityForResult(roleManager.createRequestRoleIntent("android.app.role.CALL_SCREENING"), 10);
            return;
        }
        new MaterialAlertDialogBuilder(this).setMessage("This device does not support the caller ID role. WhatsApp forwarding can still be used.")
            .setPositiveButton("Close", null).show();
    }

    /**
     * When the role is already held, the user is sent to the default-apps settings to manage it.
     * Otherwise the role is requested.
     */
    public final void openCallScreeningSettings() {
        RoleManager roleManager = getSystemService(RoleManager.class);
        if (roleManager.isRoleHeld("android.app.role.CALL_SCREENING")) {
            startActivity(new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS"));
            return;
        }
        requestCallScreeningRole();
    }

    /**
     * With listener access already granted, this goes straight to the listener settings. Otherwise
     * it first explains the access in a dialog, and only the positive button, through
     * DialogClickHandler variant 7, proceeds.
     */
    public final void requestNotificationAccess() {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        ComponentName whatsAppListenerComponent = new ComponentName(this, WhatsAppListener.class);
        if (notificationManager.isNotificationListenerAccessGranted(whatsAppListenerComponent)) {
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Allow notification access?");
        builder.setMessage("Android grants access to all notifications. Relaya processes only your selected WhatsApp apps.");
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Open access settings", new DialogClickHandler(7, this));
        builder.show();
    }

    /**
     * Returns false when the app's notifications are off entirely. A missing pos_connection
     * channel counts as enabled, and an existing channel counts as enabled unless its importance
     * is 0.
     */
    public final boolean hasConnectionAlertsEnabled() {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (!notificationManager.areNotificationsEnabled()) return false;

        NotificationChannel connectionChannel = notificationManager.getNotificationChannel("pos_connection");
        return connectionChannel == null || connectionChannel.getImportance() != 0;
    }

    /**
     * Does nothing unless forwarding and call forwarding are both on. With READ_PHONE_STATE
     * already granted, the session manager starts at once. Otherwise a dialog asks first, and its
     * positive button goes to DialogClickHandler variant 8.
     */
    public final void checkCallStatusAccess() {
        if (!getState().settingsStore.isEnabled() || !getState().settingsStore.prefs.getBoolean("calls", false)) return;
        if (checkSelfPermission("android.permission.READ_PHONE_STATE") == 0) {
            getState().sessionManager.syncCallState();
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle("Allow call status?");
        builder.setMessage("Phone access lets Relaya report when an incoming call is answered, missed or ended. It does not record calls or read your call history.");
        builder.setNegativeButton("Not now", null);
        builder.setPositiveButton("Allow phone access", new DialogClickHandler(8, this));
        builder.show();
    }

    /**
     * Starts at most one check at a time, and only while forwarding with a saved connection. The
     * current health_checked_at is saved first, so refreshPage can tell when the monitor has
     * written a newer result.
     */
    public final void checkHealth() {
        if (healthCheckPending || !getState().settingsStore.isEnabled() || getState().settingsStore.getConnection() == null) return;
        lastHealthCheck = getState().settingsStore.prefs.getLong("health_checked_at", 0L);
        healthCheckPending = true;

        // If the monitor cannot be started, the pending flag is dropped at once, so the page does
        // not wait for a result that will never come.
        if (!PosHelper.startPosMonitor(this, true)) healthCheckPending = false;
        refreshPage();
    }

    /**
     * The stored flag and the connection holder's flag are changed together under the container's
     * monitor, so code that locks the same monitor never sees them disagree. Afterwards the page
     * is rebuilt in full, and on enable the same one-time notification prompt as onResume is
     * considered.
     */
    public final void setForwardingEnabled(boolean enabled) {
        AppContainer container = AppContainer.factory.getContainer(this);
        synchronized (container.monitor) {
            container.settingsStore.setForwarding(enabled);
            PosConnectionHolder.setEnabled(enabled);
        }
        AppUtils.updateMonitoring(this);
        healthCheckPending = false;
        lastItems = null;
        refreshPage();

        if (!enabled || getState().settingsStore.prefs.getBoolean("alerts_prompted", false)) return;
        if (Build.VERSION.SDK_INT < 33 || checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0) {
            getState().settingsStore.markAlertsPrompted();
            return;
        }
        requestNotificationPermission();
    }

    /**
     * Turning a feature off takes effect at once, under the shared monitor, and for "calls" it
     * also stops the session manager. Turning one on only shows a confirmation dialog, and the
     * stored flag is left for RoleRequestListener to handle when the user confirms.
     */
    public final void toggleFeature(String key, boolean enabled, String title, String message) {
        if (!enabled) {
            synchronized (getState().monitor) {
                getState().settingsStore.setForwarding(key, false);
                if (key.equals("calls")) getState().sessionManager.clearState();
            }
            refreshPage();
            return;
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // The negative button and the cancel listener have their own handlers, so the switch can
        // be handled for both Cancel and back or outside-tap dismissal.
        builder.setNegativeButton("Cancel", new DialogClickHandler(6, this));
        builder.setPositiveButton("Enable forwarding", new RoleRequestListener(this, key));
        DialogCancelHandler cancelHandler = new DialogCancelHandler(2, this);
        builder.setOnCancelListener(cancelHandler);
        builder.show();
    }

    /**
     * Does nothing while forwarding is off. It builds a pairing dialog with QR, code and optional
     * address inputs, and starts discovery whose status text updates radioStatus. All inputs,
     * holders and flags are handed to the show listener, which does the pairing work once the
     * dialog is visible.
     */
    public final void showPairDialog(PairingInfo initialPairing) {
        if (!getState().settingsStore.isEnabled()) return;

        AlertDialog existingDialog = pairDialog;
        // Only one pairing dialog is kept: any earlier one is dismissed before pairDialog is
        // replaced.
        if (existingDialog != null) existingDialog.dismiss();

        Ref.ObjectRef<PairingInfo> pairState = new Ref.ObjectRef<>();
        // Its f field is seeded with the incoming pairing, or null, and is passed to the show
        // listener together with the inputs.
        pairState.element = initialPairing;

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(toPx(24), toPx(8), toPx(24), 0);

        TextView instructions = createTextView(this, "On your POS: More → Caller ID → Add source.", 14.0f, mutedColor, 4);
        container.addView(instructions);

        MaterialButton qrButton = createButton("Scan POS QR", true, new MainAction(this, 8));
        qrButton.setIconResource(R.drawable.ic_qr);
        qrButton.setIconSize(toPx(22));
        qrButton.setIconPadding(toPx(8));
        qrButton.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_START);
        setVerticalMarginsOptional(this, qrButton, 16, 0, 2);
        container.addView(qrButton);

        TextView codeFallback = createTextView(this, "Or enter the pairing code", 13.0f, mutedColor, 4);
        setVerticalMarginsOptional(this, codeFallback, 16, 0, 2);
        container.addView(codeFallback);

        TextInputLayout codeInputLayout = new TextInputLayout(this, null, R.attr.textInputOutlinedStyle);
        codeInputLayout.setHint("Pairing code");
        // The placeholder shows the expected code format of five groups of four characters
        // separated by dashes.
        codeInputLayout.setPlaceholderText("XXXX-XXXX-XXXX-XXXX-XXXX");

        TextInputEditText codeInput = new TextInputEditText(codeInputLayout.getContext(), null);
        codeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        codeInput.setImportantForAutofill(2);
        codeInput.setSingleLine();
        codeInput.setTextSize(16f);
        // With an initial pairing, the code field is prefilled from its code in groups of four
        // joined by "-".
        if (initialPairing != null) {
            codeInput.setText(String.join("-", StringsKt.chunked(initialPairing.code, 4)));
        }
        codeInputLayout.addView(codeInput);
        setVerticalMarginsOptional(this, codeInputLayout, 8, 0, 2);
        container.addView(codeInputLayout);

        TextView radioStatus = createTextView(this, "Looking for your POS…", 13.0f, mutedColor, 4);
        setVerticalMarginsOptional(this, radioStatus, 12, 0, 2);
        container.addView(radioStatus);

        TextInputLayout addressInputLayout = new TextInputLayout(this, null, R.attr.textInputOutlinedStyle);
        addressInputLayout.setHint("POS address");
        addressInputLayout.setPlaceholderText("192.168.1.10:3172");
        // The address field stays hidden until the toggle button is tapped.
        // ShowInputOnClickListener receives the layout, the button and the field.
        addressInputLayout.setVisibility(View.GONE);

        TextInputEditText addressInput = new TextInputEditText(addressInputLayout.getContext(), null);
        addressInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        addressInput.setSingleLine();
        addressInputLayout.addView(addressInput);

        MaterialButton addressToggleButton = new MaterialButton(this, null, R.attr.borderlessButtonStyle);
        addressToggleButton.setText("Enter POS address");
        addressToggleButton.setMinHeight(toPx(48));
        addressToggleButton.setOnClickListener(new ShowInputOnClickListener(addressInputLayout, addressToggleButton, addressInput));
        setVerticalMarginsOptional(this, addressToggleButton, 4, 0, 2);
        container.addView(addressToggleButton);

        setVerticalMarginsOptional(this, addressInputLayout, 8, 0, 2);
        container.addView(addressInputLayout);

        Ref.ObjectRef<List<DiscoveredPos>> discoveredEndpoint = new Ref.ObjectRef<>();
        // The discovered-endpoint holder starts empty, and the discovery callback through
        // SectionHandler writes into it.
        discoveredEndpoint.element = Collections.emptyList();

        // isActive and requestId are unique to this dialog instance. The flag is shared between
        // the dismiss listener and the show listener, so work started for this dialog can check it
        // after the dialog closes.
        AtomicBoolean isActive = new AtomicBoolean(true);
        String requestId = UUID.randomUUID().toString();

        PosDiscoverer discoverer = new PosDiscoverer(this, new SectionHandler(discoveredEndpoint, radioStatus, 1));

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        dialogBuilder.setTitle("Pair with POS");
        ScrollView dialogScroll = new ScrollView(this);
        dialogScroll.addView(container);
        dialogBuilder.setView(dialogScroll);
        dialogBuilder.setNegativeButton("Cancel", null);
        // The positive button gets no listener here. Its handling is attached by
        // QrDialogShowListener once the dialog is shown.
        dialogBuilder.setPositiveButton("Pair POS", null);

        AlertDialog dialog = dialogBuilder.create();
        pairDialog = dialog;

        // Both listeners are set before show(), so the show listener is sure to run and dismissal
        // always reaches ReleaseOnDismissListener with the discoverer.
        dialog.setOnDismissListener(new ReleaseOnDismissListener(isActive, discoverer, this, dialog));
        dialog.setOnShowListener(new QrDialogShowListener(
            dialog, discoverer, this, initialPairing, pairState,
            codeInput, addressInput, codeInputLayout, addressInputLayout,
            discoveredEndpoint, addressToggleButton, qrButton, requestId, isActive
        ));
        dialog.show();
    }

    /**
     * Every call goes through stateHolder, which was built from the MainAction factory in the
     * constructor. Callers here call it again for each access rather than caching the result.
     */
    public final AppContainer getState() {
        return (AppContainer) stateHolder.getValue();
    }
}

/*
 * Fills the status card: into the given LinearLayout it appends, in order, a coloured dot with a
 * setup label, a headline, a summary, a three-row checklist, the main action button and optional
 * error lines. Every text and colour is chosen by nested conditions on flags captured at
 * construction; these are tested top down, and the first match wins. The main button runs
 * ConnectionButtonAction, and the checklist rows run PairCheckAction or MainAction. It returns
 * Unit.INSTANCE.
 */
package app.help;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.alrera.mobilehelper.MainActivity;
import com.alrera.mobilehelper.R;
import app.pos2.PosConnection;
import app.settings.AppSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class StatusCardBuilder implements Function1<Object, Unit> {
  public final MainActivity activity;

  public final boolean enabled;

  public final PosConnection pos;

  public final boolean connected;

  public final boolean callerIdGranted;

  public final boolean callStateGranted;

  public final boolean notificationGranted;

  public final boolean notificationNeeded;

  public final boolean callStateNeeded;

  public final AppSettings settings;

  public final int setupStep;

  public final int textStyle;

  public StatusCardBuilder(MainActivity mainActivity, boolean z, PosConnection posConnection,
      boolean z2, boolean z3, boolean z4, boolean z5, boolean z6, boolean z7, AppSettings appSettings,
      int i, int i2) {
    this.activity = mainActivity;
    this.enabled = z;
    this.pos = posConnection;
    this.connected = z2;
    this.callerIdGranted = z3;
    this.callStateGranted = z4;
    this.notificationGranted = z5;
    this.notificationNeeded = z6;
    this.callStateNeeded = z7;
    this.settings = appSettings;
    this.setupStep = i;
    this.textStyle = i2;
  }

  @Override
  public final Unit invoke(Object container) {
    MainActivity mainActivity = this.activity;
    // mutedColor is used both for the dot when the helper is off and for the summary text.
    int mutedColor = mainActivity.mutedColor;
    LinearLayout card = (LinearLayout) container;
    LinearLayout statusLine = new LinearLayout(mainActivity);
    // Centred vertically, so the dot aligns with the label text.
    statusLine.setGravity(Gravity.CENTER_VERTICAL);
    View dot = new View(mainActivity);
    // Dot colour: off gives mutedColor; on with setupStep 3 gives accentColor; on with any other
    // step gives the fixed rgb(218, 154, 20).
    int dotColor = this.enabled
        ? this.setupStep == 3
          ? mainActivity.accentColor
          : Color.rgb(218, 154, 20)
        : mutedColor;
    GradientDrawable dotShape = new GradientDrawable();
    dotShape.setColor(dotColor);
    // A 10 dp corner radius on a 7 by 7 dp view is more than half its side, so the dot draws as a
    // circle.
    dotShape.setCornerRadius(mainActivity.toPx(10));
    dot.setBackground(dotShape);
    // The dot is 7 by 7 dp, with an 8 dp gap before the label.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mainActivity.toPx(7), mainActivity.toPx(7));
    layoutParams.setMarginEnd(mainActivity.toPx(8));
    statusLine.addView(dot, layoutParams);
    // setupStep is shown as a count out of 3: step 2 reads Setup · 2 of 3 done, and only exactly 3
    // reads Setup complete.
    String statusText = !this.enabled
      ? "Helper is off"
      : this.setupStep == 3
        ? "Setup complete"
        : "Setup · " + this.setupStep + " of 3 done";
    TextView statusLabel = mainActivity.createText(statusText, 13.0f, true, this.textStyle);
    statusLine.addView(statusLabel);
    card.addView(statusLine);
    // Example: enabled, paired and connected, with callerIdGranted true and callStateGranted
    // false, gives Finish phone setup before the WhatsApp endpoint is checked.
    String headline = !this.enabled
            ? "Everything is paused"
            : this.pos == null
              ? "Connect your POS"
              : !this.connected
                ? "Check your connection"
                : this.callerIdGranted && (!this.callStateGranted || !this.callStateNeeded) || this.notificationGranted && !this.notificationNeeded
                  ? "Finish phone setup"
                  : this.notificationGranted && this.pos.whatsappEndpoint == null
                    ? "Enable WhatsApp on POS"
                    : "Your POS is connected";
    TextView headlineView = MainActivity.createTextView(mainActivity, headline, 23.0f, 0, 8);
    // Marking the headline as an accessibility heading lets screen readers jump straight to it.
    headlineView.setAccessibilityHeading(true);
    MainActivity.setVerticalMarginsOptional(mainActivity, headlineView, 8, 0, 2);
    card.addView(headlineView);
    // The summary has only four outcomes; every paired and connected state reads Choose what this
    // phone forwards below, whatever the permissions are.
    String summary = !this.enabled
            ? "Turn on the switch above to resume."
            : this.pos == null
              ? "Pair this phone with your counter so calls and WhatsApp messages show up on the POS."
              : !this.connected
                ? "Verify this phone’s connection to your counter."
                : "Choose what this phone forwards below.";
    TextView summaryView = MainActivity.createTextView(mainActivity, summary, 15.0f, mutedColor, 4);
    MainActivity.setVerticalMarginsOptional(mainActivity, summaryView, 8, 0, 2);
    card.addView(summaryView);
    LinearLayout checklist = new LinearLayout(mainActivity);
    checklist.setOrientation(LinearLayout.VERTICAL);
    checklist.setPadding(mainActivity.toPx(14), mainActivity.toPx(6), mainActivity.toPx(14), mainActivity.toPx(6));
    int checklistColor = Color.rgb(245, 246, 242);
    GradientDrawable checklistShape = new GradientDrawable();
    checklistShape.setColor(checklistColor);
    checklistShape.setCornerRadius(mainActivity.toPx(16));
    checklist.setBackground(checklistShape);
    // Each row takes a label, a done flag, a button word and an action; the Pair row reads Next
    // while no connection exists and Check after one does.
    checklist.addView(mainActivity.createStatusRow("Pair with POS", this.connected, this.pos == null ? "Next" : "Check", new PairCheckAction(this.pos, mainActivity)));
    // This row's done flag is callStateGranted, and its word is Allow when callerIdGranted is set
    // and Optional otherwise; taps go to MainAction code 4.
    checklist.addView(mainActivity.createStatusRow("Caller ID access", this.callStateGranted, this.callerIdGranted ? "Allow" : "Optional", new MainAction(mainActivity, 4)));
    // The notification row's done flag is notificationNeeded, and its word follows
    // notificationGranted; taps go to MainAction code 5.
    checklist.addView(mainActivity.createStatusRow("Notification access", this.notificationNeeded, this.notificationGranted ? "Allow" : "Optional", new MainAction(mainActivity, 5)));
    MainActivity.setVerticalMarginsOptional(mainActivity, checklist, 18, 0, 2);
    card.addView(checklist);
    // healthCheckPending ranks right after the off state, so during a check the label is Checking
    // connection… even for an unpaired phone; Manage connection appears only when no earlier
    // condition matches.
    String buttonLabel = !this.enabled
            ? "Turn on helper"
            : mainActivity.healthCheckPending
              ? "Checking connection…"
              : this.pos == null
                ? "Connect POS"
                : !this.connected
                  ? "Check POS connection"
                  : this.callerIdGranted && !this.callStateGranted
                    ? "Allow caller ID access"
                    : this.callerIdGranted && !this.callStateNeeded
                      ? "Allow call status"
                      : this.notificationGranted && !this.notificationNeeded
                        ? "Allow notification access"
                        : this.notificationGranted && this.pos.whatsappEndpoint == null
                          ? "Update POS connection"
                          : "Manage connection";
    // The flags are passed by position, so the argument order here decides which
    // ConnectionButtonAction field receives each value.
    MaterialButton mainButton = mainActivity.createButton(buttonLabel,
            true,
            new ConnectionButtonAction(this.enabled,
                mainActivity,
                this.pos,
                this.connected,
                this.callerIdGranted,
                this.callStateGranted,
                this.callStateNeeded,
                this.notificationGranted,
                this.notificationNeeded));
    mainButton.setIconResource(R.drawable.ic_main_action);
    mainButton.setIconSize(mainActivity.toPx(20));
    mainButton.setIconPadding(mainActivity.toPx(8));
    mainButton.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_START);
    mainButton.setTextSize(16.0f);
    mainButton.setMinHeight(mainActivity.toPx(52));
    // While a health check is pending, the button cannot be tapped, which matches its Checking
    // connection… label.
    mainButton.setEnabled(!mainActivity.healthCheckPending);
    MainActivity.setVerticalMarginsOptional(mainActivity, mainButton, 16, 0, 2);
    card.addView(mainButton);
    AppSettings appSettings = this.settings;
    // Error lines appear only while the helper is on, and a lastError that is empty or only
    // whitespace adds nothing.
    if (this.enabled && !StringsKt.isBlank(appSettings.getLastError())) {
      TextView errorView = MainActivity.createTextView(mainActivity, appSettings.getLastError(), 12.0f, Color.rgb(159, 48, 31), 4);
      MainActivity.setVerticalMarginsOptional(mainActivity, errorView, 10, 0, 2);
      card.addView(errorView);
    }
    if (this.enabled) {
      String monitorIssue = appSettings.prefs.getString("monitor_issue", "");
      // A null read is treated as an empty string, so a line is added only for a stored
      // monitor_issue that is not blank; a second read supplies the text.
      if (!StringsKt.isBlank(monitorIssue == null ? "" : monitorIssue)) {
        String monitorIssueText = appSettings.prefs.getString("monitor_issue", "");
        TextView monitorIssueView = MainActivity.createTextView(mainActivity,
                monitorIssueText != null ? monitorIssueText : "",
                12.0f, Color.rgb(159, 48, 31), 4);
        MainActivity.setVerticalMarginsOptional(mainActivity, monitorIssueView, 10, 0, 2);
        card.addView(monitorIssueView);
      }
    }
    return Unit.INSTANCE;
  }
}

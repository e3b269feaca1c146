/*
 * Fills a given linear layout with three WhatsApp toggle rows, using flags and a settings object
 * captured when the card is built. The business and personal rows take their checked state from
 * the captured flags. The groups row instead reads its state and subtitle from the settings each
 * time invoke runs. It returns Unit, so it fits a Kotlin one-argument lambda.
 */
package app.help;

import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.alrera.mobilehelper.MainActivity;
import com.alrera.mobilehelper.R;

import app.settings.AppSettings;

public final class WhatsAppSettingsCard implements Function1<Object, Object> {
    public final MainActivity activity;
    public final boolean businessEnabled;
    public final boolean enabled;
    public final boolean personalEnabled;
    public final AppSettings settings;
    public final boolean whatsAppEnabled;

    public WhatsAppSettingsCard(MainActivity activity, boolean whatsAppEnabled, boolean businessEnabled, boolean personalEnabled, AppSettings settings, boolean enabled) {
        this.activity = activity;
        this.whatsAppEnabled = whatsAppEnabled;
        this.businessEnabled = businessEnabled;
        this.personalEnabled = personalEnabled;
        this.settings = settings;
        this.enabled = enabled;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object container) {
        LinearLayout linearLayout = (LinearLayout) container;
        MainActivity mainActivity = this.activity;
        // Both WhatsApp rows pass businessEnabled in the slot that CallSettingsCard fills with its
        // enabled flag, so the two rows grey out together, while the business row's checked state
        // comes from whatsAppEnabled.
        LinearLayout businessRow = mainActivity.createToggleRow("WhatsApp Business", "Customer orders and questions", R.drawable.ic_whatsapp_business, this.whatsAppEnabled, this.businessEnabled, new PairingHandler(mainActivity, 0));
        linearLayout.addView(businessRow);
        LinearLayout personalRow = mainActivity.createToggleRow("WhatsApp", "Personal account on this phone", R.drawable.ic_whatsapp, this.personalEnabled, this.businessEnabled, new PairingHandler(mainActivity, 1));
        MainActivity.setVerticalMarginsOptional(mainActivity, personalRow, 8, 0, 2);
        linearLayout.addView(personalRow);
        AppSettings appSettings = this.settings;
        // The groups row is usable only when businessEnabled and enabled are both true.
        // isGroupsEnabled is read twice, once for the subtitle and once for the checked state.
        LinearLayout groupsRow = mainActivity.createToggleRow("Include group messages", appSettings.isGroupsEnabled() ? "On: group chats are included" : "Off: only direct chats are forwarded", R.drawable.ic_groups, appSettings.isGroupsEnabled(), this.businessEnabled && this.enabled, new SectionHandler(appSettings, mainActivity, 0));
        MainActivity.setVerticalMarginsOptional(mainActivity, groupsRow, 8, 0, 2);
        linearLayout.addView(groupsRow);
        return Unit.INSTANCE;
    }
}

/*
 * Holds the fixed help text for each help topic: every constant bundles a title, an icon drawable
 * and an ordered list of Pair entries, each pairing a heading with a body text. Constants are
 * handed to MainActivity.showHelpSheet by SectionHandler and PairingHandler, and CardBuilder uses
 * DELIVERY for its card header. The figures written in these texts, such as ten seconds, five
 * minutes, seven days and 5,000 events, are literal copy that nothing here reads from settings, so
 * a change in that behaviour needs a matching text edit.
 */
package app.help;

import java.util.Arrays;
import java.util.List;

import com.alrera.mobilehelper.R;

import kotlin.Pair;

public enum HelpSection {
    /**
     * General help covering the master switch, monitoring, pairing steps, Android access, saved
     * choices, local processing and cleanup after delivery; PairingHandler's default branch opens
     * this section.
     */
    OVERVIEW(
        "Help and privacy", R.drawable.ic_help, Arrays.asList(new Pair[]{
            new Pair<>(
                "Master switch",
                "The switch beside the logo controls everything. Off stops capture, forwarding, connection checks and alerts. Your selections and saved events stay on this phone. Turning on resumes your selected helpers without importing WhatsApp messages from the time it was off."
            ),
            new Pair<>(
                "Connection monitoring",
                "While on, a foreground service checks the POS every ten seconds. The status notification is red when disconnected and green when connected. Monitoring can continue with the setup screen closed and restart after a system process kill or reboot. Android force-stop requires opening the app again. Device power restrictions can delay checks; keep the shop phone powered and use unrestricted battery settings if needed. Android 14 and later allow manual swipe dismissal of ongoing alerts."
            ),
            new Pair<>(
                "Connect your POS",
                "On the POS, open More → Caller ID → Add source and choose Android phone. On this phone tap Connect POS → Scan POS QR. Allow camera access and scan the QR shown on the POS. You can also select Enter code on the POS and type its code here. Keep both devices on the same Wi-Fi."
            ),
            new Pair<>(
                "Allow access",
                "Caller ID access detects incoming numbers. Notification access reads alerts from the WhatsApp apps you select. Use Manage beside each permission to change Android access."
            ),
            new Pair<>(
                "Your choices are saved",
                "You can select your helpers before pairing. Forwarding starts after the POS is connected and the required Android access is allowed. Group messages require a selected WhatsApp app."
            ),
            new Pair<>(
                "Processed locally",
                "Caller numbers and selected WhatsApp notifications are processed on this phone. Saved events and credentials are encrypted here. Data is sent directly to your paired POS, with no helper cloud relay. Other apps’ notifications and your address book are not uploaded."
            ),
            new Pair<>(
                "After delivery",
                "The phone removes each payload after the POS acknowledges it. Delivery markers remain for seven days to prevent duplicates. Open Delivery status for retries and blocked-event reasons."
            ),
        })
    ),
    /**
     * Pairing, verification and disconnect help; its five-minute expiry and one-phone limit are
     * stated in text only and are not checked in this file.
     */
    CONNECTION(
        "POS connection", R.drawable.ic_connection, Arrays.asList(new Pair[]{
            new Pair<>(
                "Connect this phone",
                "On your POS, open More → Caller ID → Add source and choose Android phone. Tap Connect POS → Scan POS QR on this phone and scan the POS screen. Scanning runs on this phone and uses the camera only while open. Manual code entry is also available. Both methods expire after five minutes and pair one phone only."
            ),
            new Pair<>(
                "Verify the connection",
                "Pairing verifies the POS identity before exchanging credentials, then checks the connection automatically. The QR includes the POS addresses, so manual IP entry is usually unnecessary even if discovery is blocked. Keep both devices on the same Wi-Fi. If pairing expires, tap the refresh icon beside the expiry counter on the POS."
            ),
            new Pair<>(
                "Off or disconnect",
                "The master switch stops all helpers and monitoring while keeping saved events. Disconnect removes the source token and saved events from this phone. Replace or revoke the source token in the POS to stop its access."
            ),
        })
    ),
    /**
     * Caller-helper help: forwarding, saved contacts and call status, in that order in the list.
     */
    PHONE(
        "Phone helpers", R.drawable.ic_phone, Arrays.asList(new Pair[]{
            new Pair<>(
                "Incoming calls",
                "Select Forward incoming calls and choose Zentrova as your Android caller ID app. Once paired, the helper sends the incoming number and time to the POS for customer lookup. Calls ring normally."
            ),
            new Pair<>(
                "Saved contacts",
                "Allow Contacts permission to include calls from numbers in this phone’s contacts. Your address book is not uploaded. Android does not provide hidden numbers to the helper."
            ),
            new Pair<>(
                "Call status",
                "Select Allow call status to grant phone access for answered, missed and ended events. Auto-start on the POS waits for an answered call and a recognized customer. Unanswered or declined rings are reported as missed. Status tracking currently supports one active SIM and one incoming call; call waiting and overlapping calls are left unclassified. Call recording, WhatsApp calls and call-log imports are not included."
            ),
        })
    ),
    /**
     * Alert-forwarding help that describes the business and personal switches toggled by
     * PairingHandler kinds 0 and 1 and the group switch saved by SectionHandler kind 0.
     */
    WHATSAPP(
        "WhatsApp alerts", R.drawable.ic_whatsapp, Arrays.asList(new Pair[]{
            new Pair<>(
                "Choose your apps",
                "Choose WhatsApp, WhatsApp Business, or both. You can set these preferences before pairing. Forwarding starts only after you connect a WhatsApp-enabled POS source and allow notification access."
            ),
            new Pair<>(
                "Enable WhatsApp on the POS",
                "In More → Caller ID → Add source, select Receive WhatsApp alerts. Pair this phone using its Android helper code. A call-only source cannot receive messages; add a WhatsApp-enabled source if needed."
            ),
            new Pair<>(
                "Notification access",
                "Android grants notification access broadly. Zentrova processes only the WhatsApp apps you enable and ignores other apps. If Android blocks this permission after an APK install, open this app’s system settings and select Allow restricted settings first."
            ),
            new Pair<>(
                "What is shared",
                "The helper forwards readable notification sender names, message text and times. Chat history, hidden messages and full media are unavailable. A phone number is sent only when the notification provides one. Group messages require the separate switch."
            ),
            new Pair<>(
                "View messages",
                "Captured notifications appear under More → Caller ID → WhatsApp alerts on the POS. Select Refresh alerts to update the list."
            ),
        })
    ),
    /**
     * Opened from the help button on the card that CardBuilder kind 0 builds; its advice to retry
     * refers to that card's Retry delivery button, which appears only while events are waiting or
     * blocked.
     */
    DELIVERY(
        "Delivery status", R.drawable.ic_delivery, Arrays.asList(new Pair[]{
            new Pair<>(
                "Saved until delivered",
                "Captured events are encrypted on this phone and kept until the POS acknowledges them. Temporary connection failures retry automatically. Android may delay background work."
            ),
            new Pair<>(
                "Events needing attention",
                "Check the reason shown beside a blocked event, fix its POS connection or source permissions, then select Retry delivery. Keep the phone and POS on the same network."
            ),
            new Pair<>(
                "After delivery",
                "Sent message and call payloads are removed from this phone. Delivery markers are kept for seven days to prevent duplicates. Up to 5,000 unacknowledged events can be saved."
            ),
        })
    );

    /**
     * Shown as the heading, and CardBuilder appends it to "Help with " for the help button's
     * description text.
     */
    public final String title;
    /**
     * A drawable resource id, drawn at 24dp square in CardBuilder's header.
     */
    public final int iconRes;
    /**
     * Raw List whose elements are Pair values of two strings, kept in the order written; because
     * it comes from Arrays.asList it is fixed-size, so set works but add or remove throws
     * UnsupportedOperationException.
     */
    public final List sections;

    /**
     * Stores the arguments as given without copying, so every reader of a constant sees the same
     * list instance.
     */
    HelpSection(String title, int iconRes, List sections) {
        this.title = title;
        this.iconRes = iconRes;
        this.sections = sections;
    }
}

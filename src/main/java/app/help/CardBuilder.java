/*
 * Serves as a Kotlin one-argument callback whose three constructor objects are cast to different
 * types depending on kind. Kind 0 fills a LinearLayout card with delivery status: a header with
 * icon, heading and help button, the queue counts, an optional stored issue line, a retry button
 * while events are unsent, and one block per saved event. Any other kind filters discovered POS
 * entries down to one identity and queues each origin not seen before.
 */
package app.help;

import app.events.EventSummary;
import app.events.QueueCounts;
import app.pos.pairing.DiscoveredPos;
import app.settings.AppSettings;

import com.google.android.material.button.MaterialButton;
import com.alrera.mobilehelper.MainActivity;
import com.alrera.mobilehelper.R;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class CardBuilder implements Function1<Object, Unit> {
    public final int kind;
    /**
     * Cast per kind: MainActivity, QueueCounts and AppSettings for kind 0; an identity string, a
     * concurrent key set and a blocking queue for every other kind.
     */
    public final Object target;
    public final Object state;
    public final Object sink;

    @Override
    public final Unit invoke(Object it) {
        switch (kind) {
            case 0:
                MainActivity activity = (MainActivity) target;
                QueueCounts counts = (QueueCounts) state;
                AppSettings settings = (AppSettings) sink;
                // The argument must be the card layout; views are appended, so the order of the
                // addView calls below is the order of the rows.
                ViewGroup card = (LinearLayout) it;
                HelpSection section = HelpSection.DELIVERY;
                LinearLayout header = new LinearLayout(activity);
                header.setGravity(Gravity.CENTER_VERTICAL);
                header.addView(activity.createIcon(section.iconRes),
                        new LinearLayout.LayoutParams(activity.toPx(24), activity.toPx(24)));
                String title = section.title;
                View heading = MainActivity.createTextView(activity, title, 18.0f, 0, 8);
                heading.setAccessibilityHeading(true);
                // Width 0 with weight 1 and WRAP_CONTENT height (-2) makes the heading fill the
                // space between the 24dp icon and the 48dp help button.
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0f);
                params.setMarginStart(activity.toPx(10));
                header.addView(heading, params);
                // The help button opens the DELIVERY help sheet through SectionHandler's kind 2
                // branch.
                header.addView(activity.createIconButton(R.drawable.ic_help, "Help with ".concat(title), new SectionHandler(activity, section)),
                        new LinearLayout.LayoutParams(activity.toPx(48), activity.toPx(48)));
                card.addView(header);
                // Only waiting and blocked events count as unsent. Example: 0 waiting, 2 blocked
                // and 9 sent gives 2, so the retry button appears; 0, 0 and 9 gives 0, so no
                // button.
                int unsent = counts.waiting + counts.blocked;
                TextView countsView = MainActivity.createTextView(
                        activity,
                        counts.waiting + " waiting  ·  " + counts.blocked + " need attention  ·  " + counts.sent + " sent",
                        13.0f,
                        0,
                        12
                );
                MainActivity.setVerticalMarginsOptional(activity, countsView, 6, 0, 2);
                card.addView(countsView);
                // A null stored issue is treated as empty, and a blank issue adds no line.
                String issue = settings.prefs.getString("issue", "");
                if (issue == null) {
                    issue = "";
                }
                if (!StringsKt.isBlank(issue)) {
                    String issueText = settings.prefs.getString("issue", "");
                    if (issueText == null) {
                        issueText = "";
                    }
                    TextView issueView = MainActivity.createTextView(activity, issueText, 12.0f, Color.rgb(159, 48, 31), 4);
                    MainActivity.setVerticalMarginsOptional(activity, issueView, 8, 0, 2);
                    card.addView(issueView);
                }
                if (unsent > 0) {
                    // The button runs MainAction kind 3, which resets blocked events to waiting on
                    // the background executor and then refreshes the page.
                    MaterialButton button = activity.createButton("Retry delivery", false, new MainAction(activity, 3));
                    MainActivity.setVerticalMarginsOptional(activity, button, 8, 0, 2);
                    card.addView(button);
                }
                // The loop returns only once the event list is exhausted, so kind 0 exits here and
                // never reaches the default branch.
                ListIterator<EventSummary> cursor = activity.getState().pairingStore.listEvents().listIterator(0);
                while (true) {
                    if (!cursor.hasNext()) {
                        return Unit.INSTANCE;
                    }
                    EventSummary event = cursor.next();
                    // Only the exact kind CALL gets the call label; any other kind gets the alert
                    // label.
                    String kindLabel = event.kind.equals("CALL") ? "Incoming call" : "WhatsApp alert";
                    String error = event.error;
                    TextView eventView = MainActivity.createTextView(activity, kindLabel + " · " + event.state, 13.0f, 0, 12);
                    MainActivity.setVerticalMarginsOptional(activity, eventView, 10, 0, 2);
                    card.addView(eventView);
                    // The short style for both date and time, in the default locale.
                    // createdAt is read as epoch milliseconds.
                    String createdText = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(event.createdAt));
                    card.addView(MainActivity.createTextView(activity, createdText, 12.0f, activity.mutedColor, 4));
                    if (!StringsKt.isBlank(error)) {
                        TextView errorView = MainActivity.createTextView(activity, error, 12.0f, Color.rgb(159, 48, 31), 4);
                        MainActivity.setVerticalMarginsOptional(activity, errorView, 4, 0, 2);
                        card.addView(errorView);
                    }
                }
            default:
                String identity = (String) target;
                ConcurrentHashMap.KeySetView seen = (ConcurrentHashMap.KeySetView) state;
                LinkedBlockingQueue queue = (LinkedBlockingQueue) sink;
                List<DiscoveredPos> found = (List<DiscoveredPos>) it;
                // Keeps every entry whose identity equals the target identity; Objects.equals
                // means a null target matches entries with a null identity.
                ArrayList arrayList = new ArrayList<>();
                for (Object obj : found) {
                    DiscoveredPos pos = (DiscoveredPos) obj;
                    if (Objects.equals(pos.identity, identity)) {
                        arrayList.add(obj);
                    }
                }
                Iterator<DiscoveredPos> iterator2 = arrayList.iterator();
                while (iterator2.hasNext()) {
                    DiscoveredPos match = iterator2.next();
                    // The set's add returns false for an origin already present, so an origin is
                    // offered at most once across all calls sharing this set. Example: two matches
                    // with the same origin queue it once, and a later call with that origin queues
                    // nothing.
                    if (seen.add(match.origin)) {
                        queue.offer(match.origin);
                    }
                }
                return Unit.INSTANCE;
        }
    }

    /**
     * Nothing is checked here; a wrong object type shows up only as a ClassCastException when
     * invoke runs.
     */
    public CardBuilder(Object target, Object state, Object sink, int i) {
        kind = i;
        this.target = target;
        this.state = state;
        this.sink = sink;
    }
}

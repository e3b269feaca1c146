/*
 * Feeds WhatsAppListener messaging-style notifications as a chat app would post them, then counts
 * what reaches the pairing store queue. setUp pairs with a StubPosServer and turns on only
 * "business" forwarding. post() builds each notification, hands it to onNotificationPosted and
 * drains ioExecutor before counting. Because it returns waiting plus sent events, a post that adds
 * nothing leaves the number unchanged.
 */
package com.alrera.mobilehelper;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.Person;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import app.events.QueueCounts;
import app.help.AppContainer;

import com.alrera.mobilehelper.capture.WhatsAppListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pos.StubPosServer;
import support.TestEnv;
import tasks.ContextTask;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppTest {
    private StubPosServer server;
    private AppContainer container;
    private WhatsAppListener listener;

    @Before
    public void setUp() throws Exception {
        container = TestEnv.fresh();
        server = new StubPosServer();
        TestEnv.pairAndStore(server);
        // Only the "business" app is switched on, so the com.whatsapp posts in the second test
        // stay out until "personal" is turned on.
        container.settingsStore.setForwarding("business", true);
        listener = Robolectric.buildService(WhatsAppListener.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the running total of waiting plus sent events, not just the change made by this
     * post.
     */
    private int post(String packageName, String sender, String text, long time, boolean group) throws Exception {
        Notification.MessagingStyle style = new Notification.MessagingStyle(new Person.Builder().setName("Me").build())
                .addMessage(text, time, new Person.Builder().setName(sender).build()).setGroupConversation(group);
        // Group posts get a conversation title as well as the group flag.
        if (group) style.setConversationTitle("Kitchen team");
        Notification notification = new Notification.Builder(TestEnv.context(), "messages")
                .setSmallIcon(android.R.drawable.sym_action_chat).setContentTitle(sender).setContentText(text)
                .setWhen(time).setStyle(style).build();
        // Every post uses the same id 1, tag "chat" and uid 1000, with its post time equal to the
        // message time.
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, "chat", 1000, 0,
                notification, Process.myUserHandle(), null, time));
        TestEnv.drain(container.ioExecutor);
        return container.pairingStore.queueCounts().waiting + container.pairingStore.queueCounts().sent;
    }

    @Test
    public void aBusinessMessageIsQueuedOnceAndDelivered() throws Exception {
        // One second in the future, so the message is newer than the moment forwarding was
        // switched on; a message at time 1000 is dropped in the next test.
        long time = System.currentTimeMillis() + 1000;
        assertEquals(1, post("com.whatsapp.w4b", "Ana", "Table for two at 8?", time, false));
        // Posting the identical message again still totals 1, so it is queued only once.
        assertEquals(1, post("com.whatsapp.w4b", "Ana", "Table for two at 8?", time, false));
        // Runs ContextTask on ioExecutor and waits for it; afterwards the event counts as sent and
        // the server has received it.
        container.ioExecutor.submit(new ContextTask(TestEnv.context(), 3)).get();
        assertEquals(new QueueCounts(0, 0, 1), container.pairingStore.queueCounts());
        JSONObject received = server.whatsapp.get(0);
        assertEquals("Ana", received.getString("sender"));
        assertEquals("Table for two at 8?", received.getString("text"));
        // receivedAt carries the notification time as ISO-8601 UTC text.
        assertEquals(java.time.Instant.ofEpochMilli(time).toString(), received.getString("receivedAt"));
    }

    @Test
    public void onlySelectedAppsNewMessagesAndAllowedGroupsAreTaken() throws Exception {
        long now = System.currentTimeMillis() + 1000;
        // With only "business" on, com.whatsapp and an unrelated package add nothing.
        assertEquals(0, post("com.whatsapp", "Ben", "Hi", now, false));
        assertEquals(0, post("com.example.chat", "Ben", "Hi", now, false));
        assertEquals("older than the switch", 0, post("com.whatsapp.w4b", "Ben", "Earlier", 1000, false));
        // Group chats are skipped while groups are off.
        assertEquals(0, post("com.whatsapp.w4b", "Cy", "Group hello", now, true));
        // Groups go on with groups_since set to now + 10, so a group message at now is still too
        // old, while one at now + 20 is taken and the total becomes 1.
        container.settingsStore.prefs.edit().putBoolean("groups", true).putLong("groups_since", now + 10).commit();
        assertEquals("older than the groups switch", 0, post("com.whatsapp.w4b", "Cy", "Group hello", now, true));
        assertEquals(1, post("com.whatsapp.w4b", "Cy", "Group again", now + 20, true));
        container.settingsStore.setForwarding("personal", true);
        // Turning "personal" on lets com.whatsapp through, raising the total to 2.
        assertEquals(2, post("com.whatsapp", "Ben", "Hi", System.currentTimeMillis() + 1000, false));
    }
}

/*
 * Sends GCM pushes through the app's receiver and service and checks what follows. The tweet is
 * stored, broadcast with ACTION_TWEET_RECEIVED, notified and opened in MainActivity, and its photo
 * is fetched into the disk cache. Further tests flip settings keys to show which of storing,
 * notifying, vibrating, sounding and launching each key governs. Others show that only alert
 * messages count and that the notification's snooze action silences later pushes.
 */
package us.evradex.hiddencash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;
import us.evradex.hiddencash.dao.Dao;
import us.evradex.hiddencash.gcm.service.GcmIntentService;
import us.evradex.hiddencash.service.HiddenCashService;

public class PushTest extends AppTestBase {

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushIsStoredBroadcastNotifiedAndLaunched() throws Exception {
        final List<Status> received = new ArrayList<>();
        // Collects the Status each broadcast carries, so the test can check that listeners get the
        // push as a parsed tweet.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add((Status) intent.getSerializableExtra("status"));
            }
        }, new IntentFilter(GcmIntentService.ACTION_TWEET_RECEIVED));
        String photo = photo();

        push(linkAndPhoto(7, photo));

        Cursor c = Dao.get().getStatuses();
        assertTrue(c.moveToFirst());
        // The stored text writes a link as %L% followed by its display URL, a bar and its expanded
        // URL, while the photo link stays as it came.
        assertEquals("Cash at %L%clues.example/l1|http://clues.example/l1 look https://t.co/p1", c.getString(c.getColumnIndex("tweet")));
        c.close();
        assertEquals(7, received.get(0).getId());
        Notification n = notifications().get(0);
        assertEquals("Hidden Cash", n.extras.getString(Notification.EXTRA_TITLE));
        // Here both links become their display URLs: the text at 8 to 23 turns into
        // clues.example/l1 and the text at 29 to 44 into pic.twitter.com/p1.
        assertEquals("Cash at clues.example/l1 look pic.twitter.com/p1", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Snooze an hour", n.actions[0].title);
        assertEquals("Settings", n.actions[1].title);
        // With default settings no vibration pattern is set.
        assertNull(n.vibrate);
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launched.getComponent().getClassName());
        assertEquals("7", launched.getData().getQueryParameter("tweetid"));
        // The second action opens SettingsActivity.
        n.actions[1].actionIntent.send();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The photo is prefetched on ImageLoader's threads, so the cache is polled.
        await(() -> DiskCacheUtils.findInCache(photo, ImageLoader.getInstance().getDiskCache()) != null);

        push(tweet(8, "Another drop."));
        // Each push adds its own notification, so two distinct tweets give two.
        assertEquals(2, notifications().size());
        assertEquals(2, stored());
    }

    @Test
    public void settingsDecideWhatIsStoredAndNotified() throws Exception {
        prefs().edit().putBoolean(app.getString(R.string.settings_key_push_on), false).commit();
        push(tweet(1, "Push off."));
        // With pushes off the tweet is not even stored.
        assertEquals(0, stored());

        prefs().edit().putBoolean(app.getString(R.string.settings_key_push_on), true)
                .putBoolean(app.getString(R.string.settings_key_push_editorial_on), false).commit();
        push(tweet(2, "Editorial off."));
        assertEquals(1, stored());
        // With editorial off the tweet is stored but not notified.
        assertEquals(0, notifications().size());

        prefs().edit().putBoolean(app.getString(R.string.settings_key_push_editorial_on), true)
                .putBoolean("show_retweets", false).commit();
        // Makes a retweet by putting a retweeted_status object just before the source key.
        push(tweet(3, "RT a retweet.").replace("\"source\"", "\"retweeted_status\":" + tweet(300, "a retweet.") + ",\"source\""));
        assertEquals(2, stored());
        // With retweets hidden, the retweet is stored but not notified.
        assertEquals(0, notifications().size());

        prefs().edit().putBoolean("launch_on_notification", false)
                .putBoolean(app.getString(R.string.settings_key_push_vibrate), true)
                .putBoolean(app.getString(R.string.settings_key_push_audio), true).commit();
        push(tweet(4, "Vibrate and sound, no launch."));
        Notification n = notifications().get(0);
        assertNotNull(n.vibrate);
        assertNotNull(n.sound);
        // With launching off no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onlyAlertMessagesCount() throws Exception {
        // A type other than alert is ignored.
        push(new Intent().putExtra("type", "news").putExtra("tweet", tweet(1, "Not an alert.")));
        // A deleted_messages push is dropped even when its type is alert.
        push(new Intent().putExtra("type", "alert").putExtra("tweet", tweet(2, "Deleted.")).putExtra("message_type", "deleted_messages"));
        assertEquals(0, stored());
        assertEquals(0, notifications().size());
    }

    @Test
    public void snoozeFromTheNotification() throws Exception {
        push(tweet(1, "Before the snooze."));
        notifications().get(0).actions[0].actionIntent.send();
        Intent snooze = shadowOf(app).getNextStartedService();
        assertEquals(HiddenCashService.class.getName(), snooze.getComponent().getClassName());
        // Robolectric only records the started service, so it is run here by hand.
        Robolectric.buildIntentService(HiddenCashService.class, snooze).create().handleIntent();

        assertEquals("Snoozing an hour.", ShadowToast.getTextOfLatestToast());
        long untilIn = prefs().getLong("snooze", 0) - System.currentTimeMillis();
        // The snooze key holds the end time in epoch ms; it must lie just under an hour ahead,
        // which allows for the time the test took.
        assertTrue(untilIn > 59 * 60 * 1000 && untilIn <= 60 * 60 * 1000);

        push(tweet(2, "During the snooze."));
        assertEquals(2, stored());
        // During the snooze the tweet is still stored, but no second notification appears.
        assertEquals(1, notifications().size());
    }
}

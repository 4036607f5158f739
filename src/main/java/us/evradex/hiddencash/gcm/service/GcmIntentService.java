/*
 * Handles GCM data messages. When a message has type "alert", its "tweet" extra is parsed as a
 * Twitter status JSON. A background task then stores the status, broadcasts it and starts loading
 * its media images. Next, the user's preferences (push on, editorial push, snooze deadline,
 * retweets) decide whether a notification is posted, with snooze and settings actions. The
 * notification may be followed by a launch of MainActivity. The wake lock held by
 * GcmBroadcastReceiver is released once handling returns.
 */
package us.evradex.hiddencash.gcm.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.json.DataObjectFactory;

import us.evradex.hiddencash.MainActivity;
import us.evradex.hiddencash.R;
import us.evradex.hiddencash.SettingsActivity;
import us.evradex.hiddencash.dao.Dao;
import us.evradex.hiddencash.service.HiddenCashService;
import us.evradex.hiddencash.util.StatusUtil;
import us.evradex.hiddencash.util.ThreadHelper;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {

    public static final String ACTION_TWEET_RECEIVED = "us.evradex.hiddencash.action.tweet.received";
    private static final String TAG = GcmIntentService.class.getSimpleName();
    NotificationManager mNotificationManager;

    public GcmIntentService(String name) {
        super(name);
    }

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Only a non-empty message of type MESSAGE_TYPE_MESSAGE passes. That check alone already
        // excludes send-error and deleted messages.
        if (!extras.isEmpty() && !GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)
                && !GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType) && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            // Post notification of received message.
            Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
            if ("alert".equals(extras.getString("type"))) {
                sendNotification(extras.getString("tweet"));
                Log.i(TAG, "Received: " + extras.toString());
            }

        }
        // Releases the receiver's partial wake lock. Without this call the device would stay awake
        // after the work ends.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(final String tweet) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Master push switch, default on. When it is off, the tweet is neither parsed, stored nor
        // shown.
        boolean on = prefs.getBoolean(getString(R.string.settings_key_push_on), true);
        if (on) {
            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            // Never assigned before the later null check, so that check always builds the
            // MainActivity intent.
            PendingIntent contentIntent = null;
            Status s;
            try {

                // Malformed JSON throws. The catch below logs it and returns, so nothing is stored
                // or shown.
                s = DataObjectFactory.createStatus(tweet);
                // Storage, broadcast and image loading run asynchronously on the scheduler. They
                // happen even when the preference checks below suppress the notification, and the
                // row may be written after the notification is posted.
                ThreadHelper.getScheduler().submit(new Runnable() {
                    public void run() {
                        Dao.get().saveStatus(s, tweet);
                        // The parsed Status travels to receivers as the "status" extra.
                        Intent i = new Intent(ACTION_TWEET_RECEIVED).putExtra("status", s);
                        sendBroadcast(i);

                        // Trigger image load when push is received
                        for (MediaEntity e : s.getMediaEntities()) {
                            String url = e.getMediaURL();
                            // All callbacks are empty. The load is started only so that
                            // ImageLoader fetches each media image ahead of display.
                            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                        }

                    }
                });

                // With editorial push off, the tweet is still stored and broadcast, but no
                // notification is shown.
                if (!prefs.getBoolean(getString(R.string.settings_key_push_editorial_on),
                        true)) {

                    return;
                }

                // "snooze" holds an epoch-millisecond deadline written by HiddenCashService, and
                // the default 0 means no snooze. If the user snoozed at 10:00, the stored value is
                // 11:00, so a push at 10:30 returns here.
                long snooze = prefs.getLong("snooze", 0);
                if (System.currentTimeMillis() < snooze) {

                    return;
                }
                boolean retweet = prefs.getBoolean("show_retweets", true);
                // Retweets are dropped only when show_retweets is explicitly false.
                if (s.isRetweet() && !retweet) {

                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, "Push not shown", e);
                return;
            }

            if (contentIntent == null) {
                contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

            }
            // One text serves as the title body, the expanded big-text style, the ticker and the
            // notification id.
            final SpannableStringBuilder msg = StatusUtil.buildStatusString(getApplicationContext(), s);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon_notification_small_money).setContentTitle(s.getUser().getName())
                    .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.icon_notification_bag)).getBitmap()).setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg);

            mBuilder.setContentIntent(contentIntent);
            mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            // Notification light blinks 3000 ms on and 3000 ms off.
            mBuilder.setLights(0xFFFF5555, 3000, 3000);

            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context. This
            // intent is used for the launch at the end.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // HiddenCashService only checks that a "snooze" query parameter is present. It ignores
            // the 3600000 value and adds one hour itself.
            PendingIntent snoozePending = PendingIntent.getService(getApplicationContext(), 0, new Intent(getApplicationContext(), HiddenCashService.class)
                    .setData(Uri.parse("http://maker.example/hiddencash?snooze=3600000")), 0);

            PendingIntent settingsAction = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), SettingsActivity.class), 0);

            mBuilder.addAction(0, "Snooze an hour", snoozePending);
            mBuilder.addAction(0, "Settings", settingsAction);
            boolean vibrate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.settings_key_push_vibrate), false);
            if (vibrate) {
                // Pattern: wait 0 ms, vibrate 200 ms, pause 500 ms.
                mBuilder.setVibrate(new long[]{0l, 200, 500});
            }
            // Vibration and sound default to off, unlike the push switch, which defaults to on.
            boolean sound = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.settings_key_push_audio), false);
            if (sound) {

                Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (alert != null) {
                    mBuilder.setSound(alert);
                }
            }

            Notification notif = mBuilder.build();
            notif.tickerText = msg;
            // The id is the message's hashCode, so a later notification with an equal hash
            // replaces this one instead of adding another.
            mNotificationManager.notify(msg.hashCode(), notif);

            // Now Launch!
            Uri u = new Uri.Builder().scheme("http://hiddencash.maker.example").appendQueryParameter("tweetid", String.valueOf(s.getId())).build();

            intent.setData(u);
            // Defaults to true, so every shown notification also brings MainActivity forward
            // unless the user turns this off.
            if (prefs.getBoolean("launch_on_notification", true)) {
                getApplication().startActivity(intent);
            }
        }
    }
}

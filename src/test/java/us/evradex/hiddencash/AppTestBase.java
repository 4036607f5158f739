package us.evradex.hiddencash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import twitter.TwitterServer;
import twitter4j.JSONObject;
import us.evradex.hiddencash.dao.Dao;
import us.evradex.hiddencash.gcm.service.GcmIntentService;
import us.evradex.hiddencash.ui.fragment.Bounce;
import us.evradex.hiddencash.util.ThreadHelper;

/**
 * Runs the app under Robolectric with the Twitter stand-in up, serving stubs/twitter/timeline.json.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String TIMELINE = "stubs/twitter/timeline.json";
    static final File SERVED;
    static final TwitterServer TWITTER;
    static final int TWITTER_PORT;

    static {
        try {
            SERVED = File.createTempFile("timeline", ".json");
            TWITTER = new TwitterServer(SERVED);
            TWITTER_PORT = TWITTER.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Settings read by twitter4j when it first configures itself; the stand-in checks no keys.
        System.setProperty("twitter4j.restBaseURL", TWITTER.restBaseUrl());
        System.setProperty("twitter4j.oauth.consumerKey", "key");
        System.setProperty("twitter4j.oauth.consumerSecret", "secret");
        System.setProperty("twitter4j.oauth.accessToken", "token");
        System.setProperty("twitter4j.oauth.accessTokenSecret", "token-secret");
    }

    protected HiddenCashApp app;

    @Before
    public void serveTimeline() throws IOException {
        app = (HiddenCashApp) RuntimeEnvironment.getApplication();
        Files.copy(Paths.get(TIMELINE), SERVED.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    protected static void serve(String timeline) throws IOException {
        Files.write(SERVED.toPath(), timeline.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The app's singletons outlive a test's application: let the background work end, then drop
     * them.
     */
    @After
    public void dropSingletons() throws Exception {
        drain();
        ImageLoader.getInstance().destroy();
        Field instance = Dao.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Waits for the background scheduler and the main looper until neither has work left.
     */
    protected static void drain() throws Exception {
        for (int i = 0; i < 3; i++) {
            ThreadHelper.getScheduler().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts MainActivity as the launcher does and lets its download finish.
     */
    protected static ActivityController<MainActivity> openMain() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        drain();
        return controller;
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * A tweet of the followed account in the raw JSON that Twitter and the push carry.
     */
    protected static String tweet(long id, String text, String entities) {
        return "{\"created_at\":\"Mon Jun 02 18:00:00 +0000 2014\",\"id\":" + id + ",\"id_str\":\"" + id + "\",\"text\":"
                + JSONObject.quote(text) + ",\"source\":\"web\",\"user\":{\"id\":2493413406,\"name\":\"Hidden Cash\","
                + "\"screen_name\":\"HiddenCash\"},\"entities\":" + entities + "}";
    }

    /**
     * A tweet with a link and a photo, whose image is at photoUrl.
     */
    protected static String linkAndPhoto(long id, String photoUrl) {
        return tweet(id, "Cash at https://t.co/l1 look https://t.co/p1", "{\"urls\":[{\"url\":\"https://t.co/l1\","
                + "\"expanded_url\":\"http://clues.example/l1\",\"display_url\":\"clues.example/l1\",\"indices\":[8,23]}],"
                + "\"media\":[{\"id\":9,\"id_str\":\"9\",\"url\":\"https://t.co/p1\",\"expanded_url\":\"http://twitter.com/HiddenCash/photo/1\","
                + "\"display_url\":\"pic.twitter.com/p1\",\"media_url\":\"" + photoUrl + "\",\"media_url_https\":\"" + photoUrl
                + "\",\"type\":\"photo\",\"sizes\":{},\"indices\":[29,44]}]}");
    }

    /**
     * A 1200x800 PNG in a temporary file, as a file:// URL that ImageLoader loads.
     */
    protected static String photo() throws IOException {
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.toURI().toString().replace("file:/", "file:///");
    }

    /**
     * Idles the main looper until the condition holds, for work on ImageLoader's own threads.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static String tweet(long id, String text) {
        return tweet(id, text, "{\"urls\":[],\"media\":[]}");
    }

    /**
     * Delivers a GCM push as the broadcast that GCM sends, through the app's receiver, and runs the
     * service that the receiver starts.
     */
    protected void push(Intent extras) throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtras(extras);
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        drain();
    }

    protected void push(String tweet) throws Exception {
        push(new Intent().putExtra("type", "alert").putExtra("tweet", tweet));
    }

    /**
     * The pager's current page: the one page the adapter made visible.
     */
    protected static Fragment shownPage(MainActivity activity) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (page instanceof Bounce && page.getUserVisibleHint()) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    protected static String shownText(MainActivity activity) {
        return ((TextView) shownPage(activity).getView().findViewById(R.id.text)).getText().toString();
    }

    protected static int stored() {
        Cursor c = Dao.get().getStatuses();
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}

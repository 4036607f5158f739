/*
 * Checks the download path against the test Twitter server. Api.getTweets asks only for tweets
 * newer than the newest stored one. Resuming the main screen fetches a newer tweet and inserts it
 * without moving the reader off the tweet they were on. An unreachable server still leaves the
 * stored tweets on screen.
 */
package us.evradex.hiddencash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import twitter4j.Status;
import twitter4j.TwitterException;
import us.evradex.hiddencash.api.Api;

public class DownloadTest extends AppTestBase {

    /**
     * Its id is above the newest served id, 471004000000000004, so a request for tweets since the
     * newest stored one still returns it.
     */
    static final String NEWER = tweet(900000000000000009L, "A newer drop.");

    static ViewPager pager(ActivityController<MainActivity> controller) {
        return controller.get().findViewById(R.id.pager);
    }

    void serveWithNewer() throws Exception {
        String timeline = new String(Files.readAllBytes(Paths.get(TIMELINE)), StandardCharsets.UTF_8).trim();
        // Drops the closing bracket of the served array and appends NEWER, so "[a,b,c]" becomes
        // "[a,b,c,NEWER]".
        serve(timeline.substring(0, timeline.length() - 1) + "," + NEWER + "]");
    }

    @Test
    public void resumeFetchesTheNewerTweetAndKeepsThePage() throws Exception {
        ActivityController<MainActivity> controller = openMain();
        assertEquals(3, stored());
        pager(controller).setCurrentItem(2);
        drain();
        String reading = shownText(controller.get());
        serveWithNewer();
        // The resume is what fetches here: after it the store holds 4 tweets, and the new tweet
        // takes page 1, pushing the page being read from 2 to 3.
        controller.pause().resume();
        drain();
        assertEquals(4, stored());
        assertEquals(5, pager(controller).getAdapter().getCount());
        assertEquals(3, pager(controller).getCurrentItem());
        assertEquals(reading, shownText(controller.get()));
    }

    @Test
    public void asksOnlySinceTheNewestStored() throws Exception {
        List<Status> first = new Api().getTweets();
        assertEquals(3, first.size());
        assertEquals(471004000000000004L, first.get(0).getId());
        serveWithNewer();
        List<Status> next = new Api().getTweets();
        assertEquals(1, next.size());
        assertEquals(900000000000000009L, next.get(0).getId());
        // A third call finds nothing newer than NEWER, so it returns an empty list and stores
        // nothing.
        assertTrue(new Api().getTweets().isEmpty());
        assertEquals(4, stored());
    }

    @Test
    public void standInDownKeepsStoredPages() throws Exception {
        push(tweet(5, "Stored before."));
        TWITTER.stop();
        try {
            try {
                new Api().getTweets();
                throw new AssertionError("no TwitterException");
            } catch (TwitterException expected) {
            }
            ActivityController<MainActivity> controller = openMain();
            assertEquals(2, pager(controller).getAdapter().getCount());
            assertEquals(1, pager(controller).getCurrentItem());
        } finally {
            // The server comes back on its old port, because the base URL set once in the system
            // properties names that port and later tests rely on it.
            TWITTER.start(TWITTER_PORT);
        }
    }
}

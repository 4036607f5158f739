/*
 * Drives the main pager over tweets from the served timeline. Page 0 is the settings list and each
 * later page holds one tweet, newest first, so the app opens on page 1. The tests check that the
 * blurred backdrop shows only behind settings and that a push inserts its tweet without changing
 * the tweet in view. They also check how a tweet's links and photo are laid out.
 */
package us.evradex.hiddencash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import us.evradex.hiddencash.ui.fragment.SettingsFragment;

public class MainScreenTest extends AppTestBase {

    MainActivity activity;
    ViewPager pager;

    void open() throws Exception {
        activity = openMain().get();
        pager = activity.findViewById(R.id.pager);
    }

    Fragment shown() {
        return shownPage(activity);
    }

    String shownText() {
        return shownText(activity);
    }

    /**
     * Jumps without a smooth scroll and runs the main looper, so the new page is built and marked
     * visible before it is read.
     */
    void moveTo(int page) {
        pager.setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensOnNewestTweetWithSettingsBehind() throws Exception {
        open();
        // Three served tweets plus the settings page.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Third drop is live. Good luck, hunters!", shownText());
        assertTrue(((TextView) shown().getView().findViewById(R.id.time)).getText().toString().endsWith(" ago"));
        View backdrop = activity.findViewById(R.id.blurredImage);
        assertEquals(View.GONE, backdrop.getVisibility());
        assertEquals("Ad", ((TextView) ((ViewGroup) activity.findViewById(R.id.ad)).getChildAt(0)).getText().toString());

        moveTo(0);
        assertTrue(shown() instanceof SettingsFragment);
        assertEquals(8, ((ListView) shown().getView()).getAdapter().getCount());
        assertEquals(View.VISIBLE, backdrop.getVisibility());
        moveTo(1);
        assertEquals(View.GONE, backdrop.getVisibility());
    }

    @Test
    public void opensOnStoredTweets() throws Exception {
        push(tweet(5, "Stored before the app opens."));
        serve("[]");
        open();
        // The served timeline is empty, so the pushed tweet is the only tweet page after settings.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Stored before the app opens.", shownText());
    }

    @Test
    public void pushKeepsTheSameTweetOnScreen() throws Exception {
        open();
        push(tweet(900000000000000001L, "Pushed while open."));
        assertEquals(5, pager.getAdapter().getCount());
        // The pushed tweet is the newest, so it takes page 1, and the tweet that was there moves
        // to page 2 and stays in view.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Third drop is live. Good luck, hunters!", shownText());

        // From the last page, whose new position has no page built yet.
        moveTo(4);
        String last = shownText();
        push(tweet(900000000000000002L, "Pushed again."));
        assertEquals(5, pager.getCurrentItem());
        assertEquals(last, shownText());
    }

    @Test
    public void tweetPageShowsLinksAndResizedPhoto() throws Exception {
        serve("[" + linkAndPhoto(900000000000000003L, photo()) + "]");
        open();
        // The photo link at 29 to 44 is removed first, then the link at 8 to 23 becomes its
        // display URL, which leaves the trailing space that stood before the photo link.
        assertEquals("Cash at clues.example/l1 look ", shownText());
        View image = shown().getView().findViewById(R.id.image0);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, shown().getView().findViewById(R.id.image1).getVisibility());
        // Wider than the page: the page's width, aspect kept.
        int pageWidth = shown().getView().getWidth();
        // ImageLoader decodes on its own threads, so the width is polled rather than read once.
        await(() -> image.getLayoutParams().width == pageWidth);
        // The photo is 1200x800, so the height is the width times 800/1200; the delta of 1 allows
        // for rounding.
        assertEquals(pageWidth * 2 / 3, image.getLayoutParams().height, 1);
    }

    @Test
    public void goesThroughEveryPage() throws Exception {
        open();
        for (int page = pager.getAdapter().getCount() - 1; page >= 0; page--) {
            moveTo(page);
            assertEquals(page, pager.getCurrentItem());
        }
        moveTo(3);
        // Page 3 is the oldest of the three served tweets.
        assertEquals("First drop in San Francisco: an envelope under the bench by the fountain.", shownText());
    }
}

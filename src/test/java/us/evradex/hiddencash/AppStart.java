package us.evradex.hiddencash;

import android.support.v4.view.ViewPager;

import org.junit.Test;

/**
 * Starts the app under Robolectric with the Twitter stand-in serving stubs/twitter/timeline.json,
 * and prints what the screen holds. Run by name: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = openMain().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        System.out.println("pages: " + pager.getAdapter().getCount());
        System.out.println("page " + pager.getCurrentItem() + ": " + shownText(activity));
    }
}

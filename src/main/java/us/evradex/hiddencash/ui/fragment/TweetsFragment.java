/*
 * Hosts the tweet pager and rebuilds its adapter when new tweets may be stored: on a
 * tweet-received broadcast, and when the fetch started on each resume returns tweets. Each rebuild
 * swaps in a fresh TweetAdapter, closes the old adapter's cursor, and moves the pager so the same
 * page stays in view. A blurred image fades in as the user drags toward page 0, the settings page,
 * and stays shown there. An ad fragment is also placed in the layout.
 */
package us.evradex.hiddencash.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.Future;

import twitter4j.Status;

import us.evradex.hiddencash.R;
import us.evradex.hiddencash.ad.ui.fragment.FragmentGoogleAd;
import us.evradex.hiddencash.api.Api;
import us.evradex.hiddencash.gcm.service.GcmIntentService;
import us.evradex.hiddencash.ui.adapter.TweetAdapter;
import us.evradex.hiddencash.util.ThreadHelper;

public class TweetsFragment extends Fragment {

    TweetAdapter adapter;
    ViewPager pager;
    View blurredImage;
    Api api = new Api();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tweets, container, false);
        pager = (ViewPager) root.findViewById(R.id.pager);
        blurredImage = root.findViewById(R.id.blurredImage);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so broadcasts are handled even while the
        // fragment is paused.
        getActivity().registerReceiver(tweetsReceiver, INTENT_FILTER_TWEET_RECEIVED);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAdapter();
        // Keeps two pages alive on each side of the current one.
        pager.setOffscreenPageLimit(2);
        // Opens on page 1, the first stored row, not on the settings page.
        pager.setCurrentItem(1);
        // A negative margin draws the pages closer by that many pixels, so neighbouring pages
        // overlap.
        pager.setPageMargin(-getResources().getDimensionPixelSize(R.dimen.offScreenMargin));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                System.out.println("onPageSelected, " + position);
                // The blurred image is fully shown on settings and hidden on tweet pages.
                if (position == 0) {
                    blurredImage.setVisibility(View.VISIBLE);
                    blurredImage.setAlpha(1);
                } else {
                    blurredImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only during a drag (neither settling nor idle) does the fade follow the finger.
                if (state != ViewPager.SCROLL_STATE_SETTLING && state != ViewPager.SCROLL_STATE_IDLE) {
                    // With page 0 as the left page, the offset is how far the view has moved
                    // toward page 1, so alpha = 1 - offset; an offset of 0.25 (mostly settings in
                    // view) gives an alpha of 0.75.
                    boolean goingLeft;
                    if (pager.getCurrentItem() == 1 && position == 0) {
                        goingLeft = true;
                    } else {
                        goingLeft = false;
                    }
                    if (goingLeft) {
                        blurredImage.setVisibility(View.VISIBLE);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            blurredImage.setAlpha(1 - positionOffset);
                        }
                    } else {
                        if (position <= 0) {
                            blurredImage.setVisibility(View.VISIBLE);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                blurredImage.setAlpha(1 - positionOffset);
                            }
                        }
                    }
                } else {
                    System.out.println("return");
                    // While settling or idle on page 0, the same fade tracks the snap back to
                    // settings.
                    if (pager.getCurrentItem() == 0 && position == 0
                            && (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING)) {
                        blurredImage.setVisibility(View.VISIBLE);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            blurredImage.setAlpha(1 - positionOffset);
                        }
                    }
                }
            }

            // The last scroll state reported, which onPageScrolled uses to tell a drag from a
            // settle or a rest.
            int state;

            @Override
            public void onPageScrollStateChanged(int scrollState) {
                state = scrollState;
            }
        });
        getChildFragmentManager().beginTransaction().replace(R.id.ad, new FragmentGoogleAd()).commit();

    }

    /**
     * The new adapter, with a fresh cursor, is set before the old one is closed, so the pager
     * never holds a closed cursor.
     */
    private void setAdapter() {
        TweetAdapter old = adapter;
        pager.setAdapter(adapter = new TweetAdapter(getChildFragmentManager()));
        if (old != null) {
            old.close();
        }
    }

    BroadcastReceiver tweetsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("tweet received");
            int count = adapter.getCount();
            int curr = pager.getCurrentItem();
            setAdapter();
            // Shifts the current item by the number of pages added: at item 2 of 5 pages, with 7
            // pages afterwards, the pager moves to item 4.
            pager.setCurrentItem(curr + adapter.getCount() - count);
        }
    };
    Future<?> dataDownload;

    @Override
    public void onPause() {
        super.onPause();
        // Stops the fetch started in onResume; cancel(true) interrupts it if it is still running.
        dataDownload.cancel(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(tweetsReceiver);
        // Releases the cursor of the adapter currently in the pager.
        adapter.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fetch runs off the UI thread on every resume, through the shared scheduler.
        dataDownload = ThreadHelper.getScheduler().submit(download);
    }

    Handler handler = new Handler();
    Runnable download = new Runnable() {
        public void run() {
            try {
                List<Status> tweets = api.getTweets();
                // The pager is rebuilt on the UI thread, and only when tweets came back. It keeps
                // the page in view, shifted past the new tweets as the receiver does; with no
                // tweet before, it opens on the newest one.
                if (!tweets.isEmpty()) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            int count = adapter.getCount();
                            int curr = pager.getCurrentItem();
                            setAdapter();
                            // For example, with only the settings page before (count 1) the pager
                            // opens on item 1; on settings it stays at 0; at item 3, going from 4
                            // pages to 6, it moves to item 5.
                            pager.setCurrentItem(count == 1 ? 1 : curr == 0 ? 0 : curr + adapter.getCount() - count);
                        }
                    });
                }

            } catch (Exception e) {
            }
        }
    };

    /**
     * Matches only the ACTION_TWEET_RECEIVED action.
     */
    static IntentFilter INTENT_FILTER_TWEET_RECEIVED = new IntentFilter(GcmIntentService.ACTION_TWEET_RECEIVED);
}

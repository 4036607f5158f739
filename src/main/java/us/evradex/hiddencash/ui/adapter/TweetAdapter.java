/*
 * Supplies the pages of a ViewPager. Page 0 is a settings page, and each later page shows one
 * stored tweet, read from a cursor opened when the adapter is built and parsed from its stored
 * JSON text. Each time a different page becomes the primary one, it is bounced once.
 */
package us.evradex.hiddencash.ui.adapter;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import twitter4j.json.DataObjectFactory;

import us.evradex.hiddencash.dao.Dao;
import us.evradex.hiddencash.ui.fragment.Bounce;
import us.evradex.hiddencash.ui.fragment.SettingsFragment;
import us.evradex.hiddencash.ui.fragment.TweetFragment;

public class TweetAdapter extends FragmentStatePagerAdapter {
    /**
     * Opened once, when the adapter is built; close() releases it.
     */
    Cursor cursor = Dao.get().getStatuses();

    public TweetAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // One extra page for settings: 3 stored rows give 4 pages.
        return cursor.getCount() + 1;
    }

    @Override
    public Fragment getItem(int pos) {
        Fragment fragment;
        if (pos == 0) {
            fragment = new SettingsFragment();
        } else {
            // Page 1 maps to row 0, because page 0 is settings.
            cursor.moveToPosition(pos - 1);
            try {
                // createStatus throws a checked exception, so a failure to parse is rethrown
                // unchecked.
                String txt = cursor.getString(cursor.getColumnIndex("original"));
                fragment = TweetFragment.newTweetFragment(DataObjectFactory.createStatus(txt));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return fragment;
    }

    /**
     * Closes the cursor once the pager no longer uses this adapter.
     */
    public void close() {
        cursor.close();
    }

    Object last;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // setPrimaryItem can be called many times for the same page; comparing with the last
        // object bounces each newly shown page only once. The cast needs every page fragment to
        // implement Bounce.
        if (last != object) {
            ((Bounce) object).bounce(0);
            last = object;
        }
    }
}

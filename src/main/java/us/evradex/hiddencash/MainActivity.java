/*
 * Shows the tweet pages by putting a TweetsFragment in the content view, only on first creation,
 * since a recreated activity gets its fragment back from the fragment manager.
 */
package us.evradex.hiddencash;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import us.evradex.hiddencash.ui.fragment.TweetsFragment;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new TweetsFragment()).commit();
        }
    }
}

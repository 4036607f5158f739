/*
 * Hosts SettingsFragment as the whole content view; it is added only on first creation, because a
 * restored activity gets its earlier fragment back from the fragment manager.
 */
package us.evradex.hiddencash;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import us.evradex.hiddencash.ui.fragment.SettingsFragment;

public class SettingsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}

/*
 * Hosts either the messages list or the settings page in one container, picked by the integer
 * "PageType" intent extra, with 9 used when the extra is missing. The "uid" extra is forwarded to
 * the messages fragment as an argument. Fragments are added only on first creation, because after
 * recreation the fragment manager restores the one already added and adding again would stack a
 * second copy.
 */
package com.dranovio.exhibitor;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

public class MoreActivity extends BaseActivity {

    /** The PageType of the settings page (SettingsFragment). */
    public static final int PAGE_TYPE_SETTINGS = 10;

    @Override
    public int getLayoutId() {
        return R.layout.activity_more;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Any value other than 9 or PAGE_TYPE_SETTINGS adds no fragment, leaving the container
        // empty.
        int pageType = getIntent().getIntExtra("PageType", 9);

        // 9, the default, is the messages page
        if (pageType == 9 && savedInstanceState == null) {
            Fragment fragment = new MessagesFragment();
            Bundle bundle = new Bundle();
            bundle.putString("uid", getIntent().getStringExtra("uid"));
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.moreContainer, fragment).commit();
        } else if (pageType == PAGE_TYPE_SETTINGS) {
            // The title is set on every creation, including recreation, while the fragment is
            // added only once.
            getSupportActionBar().setTitle(R.string.settings_title);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.moreContainer, new SettingsFragment()).commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        return true;
    }
}

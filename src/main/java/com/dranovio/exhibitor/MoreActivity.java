package com.dranovio.exhibitor;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

public class MoreActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_more;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int pageType = getIntent().getIntExtra("PageType", 9);

        // 9 is both the default and the only page type handled here
        if (pageType == 9) {
            Fragment fragment = new MessagesFragment();
            Bundle bundle = new Bundle();
            bundle.putString("uid", getIntent().getStringExtra("uid"));
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.moreContainer, fragment).commit();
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

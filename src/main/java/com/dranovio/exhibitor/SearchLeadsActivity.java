package com.dranovio.exhibitor;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.MenuItemCompat;

import com.dranovio.exhibitor.util.AppUtils;

/**
 * Shows a country or state selection list, or a lead search list, in the search container.
 */
public class SearchLeadsActivity extends BaseActivity {

    private MenuItem searchMenuItem = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_leads;
    }

    @Override
    public void onBackPressed() {
        // Back collapses an expanded search view before leaving the screen.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            if (!searchMenuItem.collapseActionView()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isCountryList = getIntent().getBooleanExtra("countrySelectionList", false);
        boolean isStateList = getIntent().getBooleanExtra("stateSelectionList", false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // && binds tighter than ||, so the state list flag alone selects this branch. The null
        // check covers only the country flag.
        if (getIntent() != null && isCountryList || isStateList) {
            // The state list is filtered by the passed country code with 124. The country list
            // uses an empty code and 123.
            CountrySelectionFragment countrySelectionFragment = isStateList ? CountrySelectionFragment.newInstance
                    (getIntent().getStringExtra("countryCode"), 124) :
                    CountrySelectionFragment.newInstance("", 123);

           if (savedInstanceState == null) {
               getSupportFragmentManager().beginTransaction()
                       .add(R.id.searchContainer, countrySelectionFragment)
                       .commit();
           }

        } else {
            // When no "Printer_Queue" extra is passed, queue 6 is used.
            int printerQueue = getIntent().getIntExtra("Printer_Queue", 6);

            ListEvents searchListEventFragment = ListEvents.newInstance(null, 0, getIntent().getStringExtra(AppConstants.EXTRA_SEARCH_TEXT), "", printerQueue);
           if (savedInstanceState == null) {
               getSupportFragmentManager().beginTransaction()
                       .add(R.id.searchContainer, searchListEventFragment)
                       .commit();
           }

            if (AppUtils.shouldShowInputMethodPicker()) {
                final View searchRoot = findViewById(R.id.search_root);

                searchRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The picker is shown when the height difference is at most 200 dp. For
                        // example, with a root of 1920 px, a view of 1920 px and a density of 3,
                        // the difference of 0 is below 600 px. The listener is removed once the
                        // picker has been shown, so it shows once.
                        int heightDiff = searchRoot.getRootView().getHeight() - searchRoot.getHeight();

                        // More than 200 dp of difference means a keyboard is probably shown
                        if (!(heightDiff > AppUtils.dpToPx(SearchLeadsActivity.this, 200.0F))) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showInputMethodPicker();
                            searchRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                // searchMenuItem is assigned in onPrepareOptionsMenu.
                if (searchMenuItem.isActionViewExpanded() && searchMenuItem.collapseActionView()) {
                    return true;
                } else {
                    finish();
                }
                break;
            }

            case R.id.menu_search: {
                // Returning false leaves this item to the default handling.
                return false;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        searchMenuItem = menu.findItem(R.id.menu_search);
        menu.findItem(R.id.menu_search).setVisible(true);
        // The view is expanded before the listener is attached, because the listener refuses
        // expansion as well as collapse.
        searchMenuItem.expandActionView();
        // Make sure it can't collapse
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return false;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return false;
            }
        });

        return true;
    }
}

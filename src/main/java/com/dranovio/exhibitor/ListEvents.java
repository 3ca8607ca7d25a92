/*
 * Fragment that inflates the leads_list layout and sets up the search action view of the host's
 * options menu each time that menu is prepared. newInstance keeps a list reference and packs its
 * parameters into the arguments Bundle. onPrepareOptionsMenu must run before the home item is
 * handled, because that is where the searchView field is assigned.
 */
package com.dranovio.exhibitor;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

/**
 * Shows the leads list with a search view in the options menu.
 */
public class ListEvents extends Fragment {
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Returning true tells SearchView the close was handled, so it skips its default clearing of
     * the query and collapsing.
     */
    SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener() {

        @Override
        public boolean onClose() {
            return true;
        }
    };

    SearchView searchView;

    /**
     * Assigned only by newInstance and not kept in the arguments Bundle.
     */
    LeadListFragment leads;

    /**
     * Stores type under POSITION, scannedID under QUERY, selection under AppConstants.SELECTION
     * and itemType under Printer_Queue.
     */
    public static ListEvents newInstance(LeadListFragment leads,
                                               int type, String selection,
                                               String scannedID, int itemType) {
        ListEvents listFragment = new ListEvents();
        listFragment.leads = leads;

        //Bundle the fragment parameters.
        Bundle args = new Bundle();
        args.putInt("POSITION", type);
        args.putString("QUERY", scannedID);
        args.putString(AppConstants.SELECTION, selection);
        args.putInt("Printer_Queue", itemType);

        listFragment.setArguments(args);

        return listFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Needed so the framework calls this fragment's onPrepareOptionsMenu and
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.leads_list, container, false);

        return view;
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // searchView is assigned in onPrepareOptionsMenu, and this case needs that to have run first.
                searchView.onActionViewCollapsed();
                return true;
            // The search item's click is consumed here, and expanding it is left to its action
            // view.
            case R.id.menu_search:
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Requires the host menu to hold menu_search with an androidx SearchView as its action
        // view, or the cast below fails.
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        // searchView must be assigned before setupSearchView and the home case in onOptionsItemSelected use it.
        searchView = (SearchView) searchItem.getActionView();
        MenuItemCompat
                .setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                    // Called when SearchView is collapsing
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return true;  // Return true to collapse action view
                    }

                    // Called when SearchView is expanding
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;  // Return true to expand action view
                    }
                });

        setupSearchView(searchItem);
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
    }

    private void setupSearchView(MenuItem searchItem) {
        // The base isSearchIconified returns false, so the else branch runs: the item is shown in
        // the bar when there is room, and its action view collapses when closed.
        if (isSearchIconified()) {
            searchView.setIconifiedByDefault(false);
        } else {
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        SearchManager searchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);
        // When a search service is available, the view is set to start expanded rather than as an
        // icon.
        if (searchManager != null) {
            searchView.setIconifiedByDefault(false);
        }

        searchView.setOnCloseListener(closeListener);

    }

    /**
     * Subclasses may return true to make setupSearchView expand the view by default instead of
     * setting the show-as-action flags.
     */
    protected boolean isSearchIconified() {
        return false;
    }

    /**
     * Callback for clicks on items in the list.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

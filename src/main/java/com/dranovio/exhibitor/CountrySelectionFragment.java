/*
 * Shows a searchable list of countries, or of one country's states, and returns the tapped entry
 * to the hosting activity. The arguments give the mode (123 for countries, 124 for states) and the
 * country code. onActivityCreated loads the matching list from CountryCodeHelper or
 * StateRepository and wraps it in CountryAdapter. Typing in the SearchView set up in
 * onPrepareOptionsMenu reaches applyFilter, whose Filter rewrites the adapter's list in place from
 * a snapshot taken on the first query. A tap puts the entry's name and code into a result Intent,
 * sets RESULT_OK and finishes the activity, so onCreateView must run before onActivityCreated and
 * the menu must be prepared before the keyboard can be hidden.
 */
package com.dranovio.exhibitor;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranovio.exhibitor.util.CountryCodeHelper;
import com.dranovio.exhibitor.util.StateRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountrySelectionFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Country whose states are listed in mode 124; read from the "param1" argument and unused in
     * mode 123.
     */
    private String countryCode;
    /**
     * 123 selects countries and 124 states; it stays 0 when the fragment has no arguments, and
     * then onActivityCreated builds no adapter.
     */
    private int mode;
    /**
     * Assigned in onPrepareOptionsMenu; onOptionsItemSelected and hideKeyboard read it, so they
     * rely on the menu having been prepared.
     */
    SearchView searchView;
    private RecyclerView recyclerView;
    private TextView emptyView;

    /**
     * param1 is the country code whose states are listed, and param2 is the mode (123 for
     * countries, 124 for states). onCreate reads both back from the arguments under these keys.
     */
    public static CountrySelectionFragment newInstance(String param1, int param2) {
        CountrySelectionFragment fragment = new CountrySelectionFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putInt("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gets the clicked view and its adapter position; the fragment's implementation turns that
     * position into the activity result.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Backs the list with a raw List holding CountryCodeHelper.Country or StateRepository.State
     * items. The Filter from getFilter replaces that list's contents, so positions refer to the
     * currently filtered entries.
     */
    class CountryAdapter extends RecyclerView.Adapter implements Filterable {

        /**
         * Each row forwards taps on its name view to the adapter's onItemClickListener.
         */
        class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            View itemView;
            TextView nameTextView = null;

            /**
             * Looks the view up again only if the field is null; the constructor normally fills it
             * already.
             */
            TextView getNameTextView() {
                if (nameTextView == null) {
                    nameTextView = itemView.findViewById(R.id.nameTextView);
                }
                return nameTextView;
            }

            public CountryViewHolder(View v) {
                super(v);
                this.itemView = v;
                nameTextView = itemView.findViewById(R.id.nameTextView);
                // The click listener is attached to the name view, not to the whole row view.
                nameTextView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition indexes the current, possibly filtered, list;
                // onItemClickListener must be set before the first tap, which onActivityCreated
                // does.
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        private Context context;
        /**
         * Must be an ArrayList, because both filters cast it to ArrayList when publishing results.
         */
        private List items;
        private CountryFilter countryFilter;
        private StateFilter stateFilter;
        /**
         * Set in onActivityCreated right after the adapter is built.
         */
        OnItemClickListener onItemClickListener;

        public void setOnItemClickListener(OnItemClickListener listener){
            onItemClickListener = listener;
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        CountryAdapter(Activity activity, List items) {
            this.items = items;
            context = activity;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public CountryAdapter.CountryViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
            // create a new view

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.countrylistitem, parent, false);
            CountryAdapter.CountryViewHolder vh = new CountryAdapter.CountryViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from onCreateViewHolder, so the cast to CountryViewHolder holds.
            bindItem((CountryViewHolder)holder, position);
        }

        /**
         * Picks the label by runtime type; an item of any other type leaves the recycled row's
         * previous text in place.
         */
        public void bindItem(CountryAdapter.CountryViewHolder holder, int position) {
            Object item = items.get(position);

            if (item instanceof CountryCodeHelper.Country) {
                CountryCodeHelper.Country country = (CountryCodeHelper.Country) item;
                holder.getNameTextView().setText(country.getName());
            } else if (item instanceof StateRepository.State) {
                StateRepository.State state = (StateRepository.State) item;
                holder.getNameTextView().setText(state.getName());
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * This creates a filter used to limit country entries to relevant ones matching search string
         */
        private class CountryFilter extends Filter {

            /**
             * Guards the copies of cachedItems, since performFiltering runs on a Filter worker
             * thread while publishResults changes items on the main thread.
             */
            private final Object filterLock = new Object();
            /**
             * Snapshot of the full list from the first filter request; later queries search this
             * snapshot rather than items, which publishResults overwrites with each result.
             */
            private ArrayList cachedItems = null;

            @Override
            protected FilterResults performFiltering(CharSequence filterSequence) {
                FilterResults results = new FilterResults();

                // Taken only on the first call, before any result has narrowed items, so later
                // queries can widen the list again.
                if (cachedItems == null) {
                    synchronized (filterLock) {
                        cachedItems = new ArrayList<>(items);
                    }
                }

                String filterString;
                // A null or empty query returns a copy of the full snapshot, which is how onClose
                // and clearing the search box bring back every entry.
                if (filterSequence != null && !(filterSequence.length() == 0)) {
                    // Lowercasing both sides with Locale.US makes the match case-insensitive
                    // regardless of the device locale.
                    filterString = filterSequence.toString().toLowerCase(Locale.US);
                } else {
                    // if filter string is empty then just copy current list
                    synchronized (filterLock) {
                        ArrayList newList = new ArrayList<>(cachedItems);
                        results.values = newList;
                        results.count = newList.size();
                    }
                    return results;
                }

                // An entry matches if its lowercased toString starts with the query, if any
                // space-separated word in it does, or if its name does; with text and name both
                // "new zealand", "zea" matches through the second word while "ala" matches
                // nothing.
                ArrayList values = cachedItems;
                int count = values.size();
                ArrayList newValues = new ArrayList(count);

                for (int i = 0; i < count; i++) {
                    // Every cached item must be a CountryCodeHelper.Country, which holds because
                    // getFilter creates this filter only in mode 123.
                    CountryCodeHelper.Country value = (CountryCodeHelper.Country) values.get(i);
                    String valueText = value.toString().toLowerCase(Locale.US);

                    if (valueText.startsWith(filterString)) {
                        newValues.add(value);
                    } else {
                        boolean matched = false;
                        String[] words = valueText.split(" ");
                        for (String word : words) {
                            if (word.startsWith(filterString)) {
                                newValues.add(value);
                                matched = true;
                                // Stops at the first matching word so the entry is added once.
                                break;
                            }
                        }
                        // The name check covers names that differ from toString; matched keeps an
                        // entry already found by a word from being added twice.
                        if (!matched && value.getName() != null && value.getName().toLowerCase(Locale.US).startsWith(filterString)) {
                            newValues.add(value);
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // Runs on the main thread; clearing and refilling the same list object keeps the
                // adapter and onItemClick reading one list.
                ArrayList items = (ArrayList) CountrySelectionFragment.CountryAdapter.this.items;
                items.clear();
                items.addAll((ArrayList) results.values);
                int newCount = results.count;
                notifyDataSetChanged();
            }
        }

        /**
         * Same matching rules as CountryFilter, applied to StateRepository.State items in mode
         * 124.
         */
        private class StateFilter extends Filter {

            private final Object filterLock = new Object();
            private ArrayList cachedItems = null;

            @Override
            protected FilterResults performFiltering(CharSequence filterSequence) {
                FilterResults results = new FilterResults();

                // As in CountryFilter, the first call snapshots the unfiltered states.
                if (cachedItems == null) {
                    synchronized (filterLock) {
                        cachedItems = new ArrayList<>(items);
                    }
                }

                String filterString;
                if (filterSequence != null && !(filterSequence.length() == 0)) {
                    filterString = filterSequence.toString().toLowerCase(Locale.US);
                } else {
                    // if filter string is empty then just copy current list
                    synchronized (filterLock) {
                        ArrayList newList = new ArrayList<>(cachedItems);
                        results.values = newList;
                        results.count = newList.size();
                    }
                    return results;
                }

                ArrayList values = cachedItems;
                int count = values.size();
                ArrayList newValues = new ArrayList(count);

                for (int i = 0; i < count; i++) {
                    // Requires every cached item to be a StateRepository.State.
                    StateRepository.State value = (StateRepository.State) values.get(i);
                    String valueText = value.toString().toLowerCase(Locale.US);

                    if (valueText.startsWith(filterString)) {
                        newValues.add(value);
                    } else {
                        boolean matched = false;
                        String[] words = valueText.split(" ");
                        for (String word : words) {
                            if (word.startsWith(filterString)) {
                                newValues.add(value);
                                matched = true;
                                break;
                            }
                        }
                        if (!matched && value.getName() != null && value.getName().toLowerCase(Locale.US).startsWith(filterString)) {
                            newValues.add(value);
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                ArrayList items = (ArrayList) CountrySelectionFragment.CountryAdapter.this.items;
                items.clear();
                items.addAll((ArrayList) results.values);
                int newCount = results.count;
                notifyDataSetChanged();
            }
        }

        @Override
        public Filter getFilter() {
            // 123 lists countries, anything else lists states
            if (getMode(CountrySelectionFragment.this) == 123) {
                // Each filter is created once and reused, so its snapshot survives between
                // queries.
                if (countryFilter == null)
                    countryFilter = new CountrySelectionFragment.CountryAdapter.CountryFilter();
                return countryFilter;
            }

            if (stateFilter==null)
                stateFilter = new CountrySelectionFragment.CountryAdapter.StateFilter();
            return stateFilter;
        }
    }

    /**
     * Static accessor the adapter uses to read the fragment's mode.
     */
    static int getMode(CountrySelectionFragment fragment) {
        return fragment.mode;
    }

    /**
     * Null until onActivityCreated builds it for mode 123 or 124.
     */
    CountryAdapter adapter;

    /**
     * recyclerView is assigned in onCreateView, which must have run before this. The mode comes
     * from the arguments read in onCreate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both sources are loaded before being wrapped; the adapter keeps the returned list
        // itself, and its filter later rewrites that list in place.
        if (mode == 123) {
            CountryCodeHelper countryCodeHelper = CountryCodeHelper.getInstance();
            countryCodeHelper.loadCountries();
            adapter = new CountryAdapter(getActivity(), countryCodeHelper.getCountries());
        } else if (mode == 124) {
            StateRepository stateRepository = StateRepository.getInstance();
            stateRepository.load();
            adapter = new CountryAdapter(getActivity(), stateRepository.getStatesFor(countryCode));
        }
        // Setting the adapter here is what lets applyFilter find it through
        // recyclerView.getAdapter().
        recyclerView.setAdapter(adapter);
        recyclerView.setScrollbarFadingEnabled(true);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Extras are named by item type: selectedCountry and selectedCountryCode for
                // countries, selectedState and selectedStateCode for states, the latter taken from
                // the state's uid.
                Intent resIntent = new Intent();

                // position indexes adapter.items, which holds the filtered entries currently
                // shown.
                if (adapter.items.get(position) instanceof CountryCodeHelper.Country) {
                    CountryCodeHelper.Country country = (CountryCodeHelper.Country) adapter.items.get(position);
                    resIntent.putExtra("selectedCountry", country.getName());
                    resIntent.putExtra("selectedCountryCode", country.getCode());
                } else if (adapter.items.get(position) instanceof StateRepository.State) {
                    StateRepository.State state = (StateRepository.State) adapter.items.get(position);
                    resIntent.putExtra("selectedState", state.getName());
                    resIntent.putExtra("selectedStateCode", state.getUid());
                }
                // Hides the keyboard before finishing; this reads searchView, which is set once
                // the options menu has been prepared.
                hideKeyboardFor(CountrySelectionFragment.this);
                // The result goes to whoever started the hosting activity for a result.
                getActivity().setResult(Activity.RESULT_OK, resIntent);
                getActivity().finish();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called and the search item gets set up.
        setHasOptionsMenu(true);
        // Without arguments both fields keep their defaults, null and 0.
        if (getArguments() != null) {
            countryCode = getArguments().getString("param1");
            mode = getArguments().getInt("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coutry_selection, container, false);

        // The views are looked up here, before onActivityCreated attaches the adapter.
        recyclerView = view.findViewById(R.id.selection_list_recycler_view);
        emptyView = view.findViewById(R.id.noDataAvailableTextView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Home collapses the search field and consumes the event, so the activity does not
                // also handle it.
                searchView.onActionViewCollapsed();
                return true;
            // The search item's tap is consumed here; its action view handles the expansion.
            case R.id.menu_search:
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the listeners are attached again to the current
        // SearchView.
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchItem.getActionView();

        // Returning true from both callbacks lets the item expand and collapse normally.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });

        setupSearchItem(searchItem);
    }

    /**
     * Filtering with an empty query restores the full list when the search view closes; adapter
     * must exist by then.
     */
    SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener() {
        @Override
        public boolean onClose() {
            adapter.getFilter().filter("");
            return true;
        }
    };

    private void setupSearchItem(MenuItem searchItem) {

        // shouldIconifySearch returns false here, so the else branch runs unless a subclass
        // overrides it.
        if (shouldIconifySearch()) {
            // Ensure the full width of the SearchView can be used
            searchView.setIconifiedByDefault(false);
        } else {
            // Shows the search item in the bar when there is room and lets it collapse into its
            // icon.
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // When the search service is available, the field is shown expanded rather than as an
        // icon.
        if (searchManager != null) {
            searchView.setIconifiedByDefault(false);
        }
        searchView.setOnCloseListener(closeListener);
        // This listener allows us to filter the set of selectable items using the current search string
        searchView.setOnQueryTextListener(this);
    }

    /**
     * Protected so a subclass can choose the full-width, never-iconified layout.
     */
    protected boolean shouldIconifySearch() {
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A null query becomes an empty string, which the filters treat as show everything.
        String query = TextUtils.isEmpty(newText) ? "" : newText;
        applyFilter(query);

        return true;
    }

    public void applyFilter(String filterText){

        // Queries that arrive before onActivityCreated has set the adapter are dropped. Filtering
        // runs asynchronously, and results are published later on the main thread.
        if (recyclerView != null && recyclerView.getAdapter() != null)
            ((CountryAdapter) recyclerView.getAdapter()).getFilter().filter(filterText);

    }

    private void hideKeyboard() {
        // Uses the application context's input method service with the search view's window token,
        // so searchView must be set.
        InputMethodManager imm = (InputMethodManager) ExhibitorApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    /**
     * Static wrapper used by the anonymous click listener in onActivityCreated.
     */
    static void hideKeyboardFor(CountrySelectionFragment fragment) {
        fragment.hideKeyboard();
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

}

/*
 * Shows the current show's qualifiers as a checkable list for one lead and writes the checked set
 * back to the lead. onResume reloads the lead from the "uid" argument, registers for
 * qualifier-update broadcasts and fills the list; each broadcast saves the current checks and then
 * fills the list again. The selection is saved when the fragment pauses or becomes invisible, and
 * onPause also stops the broadcasts. While the show has no qualifiers, a progress view is shown
 * until QualifiersSync reports a refresh, and after that a no-records view.
 */
package com.dranovio.exhibitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import analytics.EventTracker;
import app.sync.QualifiersSync;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Qualifier;
import com.dranovio.exhibitor.models.Show;

import java.util.ArrayList;
import java.util.List;

public class QualifiersFragment extends Fragment {

    /**
     * 0 means no lead id yet; onCreate then falls back to the "uid" argument.
     */
    private Long leadId = 0L;
    private ListView listView;
    /**
     * Qualifiers in list order; saveSelection maps checked positions back to entries of this list,
     * so it must match what the adapter shows.
     */
    private List qualifiers;
    /**
     * Loaded by id in onResume and again in populateQualifiers; saveSelection writes to it only
     * when it is not null.
     */
    private Lead lead;
    /*
     * Saves the current selection and reloads the list when the qualifiers are updated.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Saving first passes the current checks to the lead before the refill recomputes
            // every row. A NullPointerException, such as one from getView() returning null after
            // the view is gone, is swallowed.
            try {
                saveSelection();
                populateQualifiers();
            } catch (NullPointerException ignored) {
            }
        }
    };
    TextView titleView;
    String groupTitle = "";
    LinearLayout hiderLayout;

    public static QualifiersFragment newInstance(long uid, String title) {
        QualifiersFragment fragment = new QualifiersFragment();
        Bundle args = new Bundle();
        args.putLong("uid", uid);
        fragment.setArguments(args);
        // groupTitle is kept only in the field and not in the arguments, so a fragment that the
        // system re-creates starts with an empty title and hides the title view.
        fragment.leadId = uid;
        fragment.groupTitle = title;
        return fragment;
    }

    /*
     * Load the lead and the show's qualifiers from the DB
     */
    private void populateQualifiers() {

        ManagedObjectContext db = ManagedObjectContext.getInstance();
        Show show = ExhibitorApp.getCurrentShow();
        lead = db.findEntityByID(Lead.class,leadId);
        // Needs a created view: getView() is dereferenced here and below without a null check.
        listView = (ListView) getView().findViewById(R.id.qualifiers_list_view);
        titleView = (TextView) getView().findViewById(R.id.group_title);

        // An empty title hides the title view instead of showing a blank line.
        if (!TextUtils.isEmpty(groupTitle)) {
            titleView.setText(groupTitle);
        } else {
            titleView.setVisibility(View.GONE);
        }

        qualifiers = db.getAllQualifiersForShow(show);

        if (qualifiers.size() > 0) {

            listView.setAdapter(new QualifierAdapter(getActivity(), R.layout.multiple_choice_list_item, qualifiers));
            // A row is checked when the lead's qualifiers contain it, so the match relies on
            // Qualifier equality. Every row is set explicitly, which clears checks left over from
            // an earlier fill.
            List selected = lead.getQualifiersForLead();

            for (int i = 0; i < qualifiers.size(); i++) {
                if (selected.contains(qualifiers.get(i))) {
                    listView.setItemChecked(i, true);
                } else {
                    listView.setItemChecked(i, false);
                }
            }
            listView.setVisibility(View.VISIBLE);
            View nv = getView().findViewById(R.id.norecords_qualifiers);
            nv.setVisibility(View.GONE);
            getView().findViewById(R.id.progress_qualifiers).setVisibility(View.GONE);
            getActivity().setProgressBarVisibility(false);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Nothing to do here; the checked items are read in saveSelection().
                }
            });

        } else { //There are no qualifiers in the database.
            // Until QualifiersSync reports a refresh, an empty list may mean the data is still
            // arriving, so progress is shown instead of the no-records view.
            if (!QualifiersSync.isRefreshed() && qualifiers.size() == 0) {
                getView().findViewById(R.id.progress_qualifiers).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.norecords_qualifiers).setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                getActivity().setProgressBarVisibility(true);
            } else if (QualifiersSync.isRefreshed() && qualifiers.size() == 0) {
                // QualifiersSync has completed and there are no records.
                getView().findViewById(R.id.norecords_qualifiers).setVisibility(View.VISIBLE);
                getActivity().setProgressBarVisibility(false);
                getView().findViewById(R.id.progress_qualifiers).setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    public QualifiersFragment() {

    }

    /**
     * Hides the qualifiers card behind an overlay that is dismissed by a tap; the tap sets
     * qualifiers_tour, so onViewCreated skips the tour from then on.
     */
    private void setupTour(View rootView) {

        final CardView card = (CardView) rootView.findViewById(R.id.qualifiers_card);
        card.setVisibility(View.GONE);


        TextView t = (TextView) rootView.findViewById(R.id.tour_subtitle);
        t.setText(getResources().getString(R.string.qualifiers_tour_text));

        hiderLayout = (LinearLayout) rootView.findViewById(R.id.hider);
        hiderLayout.setVisibility(View.VISIBLE);
        hiderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiderLayout.setVisibility(View.GONE);
                ExhibitorApp.setTourFlag("qualifiers_tour", true);
                card.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the current show may be missing, so it is looked up again from the event
        // number and receipt number that onSaveInstanceState stored.
        if (savedInstanceState != null) {

            if (ExhibitorApp.getCurrentShow() == null) {
                ManagedObjectContext db = ManagedObjectContext.getInstance();
                Show s = db.findShowByActivationCode(savedInstanceState.getInt("eventId"), savedInstanceState.getString("receipt_number"));
                ExhibitorApp.setCurrentShow(s);
            }

            if (savedInstanceState.getLong("uid", 0) != 0)
                leadId = savedInstanceState.getLong("uid", 0);
        }
        // Falls back to the argument when neither newInstance nor saved state supplied a non-zero
        // id.
        if (leadId == 0) {
            leadId = getArguments().getLong("uid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.qualifiers_lead_info, container, false);
        // leadId is overwritten here and in onResume with the "uid" argument, whatever onCreate
        // restored.
        leadId = getArguments().getLong("uid");
        return rootView;
    }

    // Saves the selection and stops listening for updates.
    @Override
    public void onPause() {
        // Saves while the list still holds the user's checks, before the receiver is removed.
        saveSelection();
        ExhibitorApp.unregisterLocalReceiver(updateReceiver);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the fragment, for example when a paging host moves away from it, saves the
        // checks; becoming visible does nothing here.
        if (!isVisibleToUser) {
            saveSelection();
        }
    }

    // Reloads the lead and listens for qualifier updates.
    @Override
    public void onResume() {
        // The argument id takes precedence over whatever onCreate restored, so the list shows the
        // lead the fragment was created for.
        leadId = getArguments().getLong("uid");
        lead = ManagedObjectContext.getInstance().findEntityByID(Lead.class,leadId);
        super.onResume();
        // The receiver is registered before loading, so a qualifiers update during the load
        // triggers a reload. onPause unregisters it again.
        IntentFilter statusIntentFilter = new IntentFilter();
        statusIntentFilter.addAction("com.dranovio.exhibitor.NOTIFY_QUALIFIERS_UPDATED");
        ExhibitorApp.registerLocalReceiver(updateReceiver, statusIntentFilter);
        populateQualifiers();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // Stores the show keys that onCreate uses to restore the current show; a current show is
        // required here, since its getters are called directly.
        outstate.putLong("uid", leadId);
        outstate.putInt("eventId", ExhibitorApp.getCurrentShow().getEventNumber());
        outstate.putString("receipt_number", ExhibitorApp.getCurrentShow().getReceiptNumber());
        super.onSaveInstanceState(outstate);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        EventTracker.logScreenView(getActivity(), EventTracker.ScreenType.getMoreScreen(), getClass());

        // The tour is shown only until its flag is set by tapping the overlay.
        if (!ExhibitorApp.isTourFlagSet("qualifiers_tour")) {
            setupTour(view);
        }
    }

    /**
     * Turns the checked positions into qualifiers and replaces the lead's selection with them.
     * With three qualifiers and rows 0 and 2 checked, the lead gets the first and third. It does
     * nothing before the list has been filled, while listView is still null.
     */
    public void saveSelection() {

        if (listView != null) {
            SparseBooleanArray locationIds = listView.getCheckedItemPositions();
            List<Qualifier> selected = new ArrayList<>();

            for (int i = 0; i < qualifiers.size(); i++) {
                if (locationIds.get(i)) {
                    selected.add((Qualifier) qualifiers.get(i));
                }
            }

            if (lead != null) {
                lead.setSelectedQualifiers(selected);
            }
        }
    }

    /**
     * Uses ArrayAdapter's standard row, then replaces its text with the qualifier name rendered
     * from HTML when the name is not empty; an empty name keeps the base text.
     */
    static class QualifierAdapter extends ArrayAdapter {

        List items;

        public QualifierAdapter(Context context, int resource, List objects) {
            super(context, resource, objects);
            items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            Qualifier qualifier = (Qualifier) items.get(position);

            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            if (!TextUtils.isEmpty(qualifier.getQualifierName())) {
                text1.setText(Html.fromHtml(qualifier.getQualifierName()));
            }
            return view;
        }
    }

}

/*
 * Shows the orders saved for one lead as a list of cards, each with a title based on its position,
 * a summed total and a table of amounts that can be collapsed. The host activity supplies the lead
 * through setLead before the view is created, and it must implement FragmentInteractionListener.
 * That listener receives action 1 to add an order and action 2, with the chosen order, to edit it.
 * onViewCreated loads the orders once and sets currencyFormat, which both nested adapters read.
 * OrderAdapter builds a DetailAdapter for each order it binds, and each DetailAdapter matches the
 * order's detail rows by index to the show's order labels.
 */
package com.dranovio.exhibitor;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;
import analytics.EventTracker;
import com.dranovio.exhibitor.models.Config;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.OrderTracking_Detail;
import com.dranovio.exhibitor.models.OrderTracking_Master;
import com.dranovio.exhibitor.ui.CustomLinearLayoutManager;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Lists the orders of the current lead. Activities that contain this fragment
 * must implement the {@link OrderListFragment.FragmentInteractionListener}
 * interface to handle interaction events.
 */

public class OrderListFragment extends Fragment {

    /**
     * Set in onAttach(Context) and cleared in onDetach; the click handlers call it without a null
     * check, so they rely on the fragment being attached.
     */
    private FragmentInteractionListener listener;

    LinearLayout addOrderButton;
    /**
     * Static, so every instance of this fragment shares it: setLead on one instance changes what
     * getLead returns on all of them.
     */
    static Lead lead;
    RecyclerView orderList;
    /**
     * Orders of the lead, loaded once in onViewCreated; OrderAdapter indexes it by adapter
     * position and casts each element to OrderTracking_Master.
     */
    List orders;
    Activity activity;
    public Lead getLead() { return lead;
    }
    /**
     * US currency format read by both adapters; it is created in onViewCreated before the adapter
     * is attached, so it is set by the time rows bind.
     */
    NumberFormat currencyFormat;

    public OrderListFragment() {
        //Empty constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement FragmentInteractionListener fails here with a
        // RuntimeException, at attach time rather than when a button is first tapped.
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed so the framework calls onCreateOptionsMenu and onPrepareOptionsMenu for this
        // fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.order_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.order_list_fragment, container, false);
        addOrderButton = (LinearLayout) rootView.findViewById(R.id.addOrderBtn);
        orderList = (RecyclerView) rootView.findViewById(R.id.OrderList);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the whole host activity; the call still falls through to super,
        // whose result is returned.
        if (item.getItemId() == android.R.id.home)
            getActivity().finish();
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // This list hides the edit and save entries of order_menu; both items must exist in that
        // menu, since findItem's results are used without a null check.
        MenuItem editMenu = menu.findItem(R.id.order_edit);
        editMenu.setVisible(false);
        MenuItem saveMenu = menu.findItem(R.id.order_save);
        saveMenu.setVisible(false);

    }

    public void setLead(Lead lead) {
        this.lead = lead;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EventTracker.logScreenView(getActivity(), EventTracker.ScreenType.getSearchLeadScreen(), getClass());

        final OrderAdapter adapter;


        // getLead() must already be set, otherwise getID() throws; the list is read only here, so
        // orders added or changed later are not shown until the view is created again.
        orders = ManagedObjectContext.getInstance().findOrdersByLeadShowID(getLead().getID());
        currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);

        Drawable btnBg = addOrderButton.getBackground();
        // MULTIPLY blends the button's existing background with the action bar color, tinting it
        // rather than replacing it.
        btnBg.setColorFilter(getResources().getColor(R.color.actionbar_bg_color), PorterDuff.Mode.MULTIPLY);

        adapter = new OrderAdapter();
        orderList.setLayoutManager(new LinearLayoutManager(requireContext()));
        orderList.setAdapter(adapter);

        addOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1: add a new order
                listener.onItemAction(1, null);
            }
        });


    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface FragmentInteractionListener {
        void onItemAction(int action, OrderTracking_Master orderTrackingMaster);
    }

    /**
     * Binds one card per entry in orders and queries that order's detail rows on each bind.
     */
    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {

        @Override
        public int getItemCount() {
            return orders.size();
        }

        @Override
        public void onBindViewHolder(OrderViewHolder orderViewHolder, int i) {
            OrderTracking_Master order = (OrderTracking_Master) orders.get(i);
            // Fetched again on every bind; the same list feeds both the total and the detail
            // table, so the two agree.
            List<OrderTracking_Detail> details = ManagedObjectContext.getInstance().findAllOrderdetailsByOrdermasterID(order.getID());

            // The title is the 1-based list position, not a stored order number: the row at
            // position 0 reads Order #1.
            orderViewHolder.titleView.setText("Order #" + (i + 1));
            orderViewHolder.totalView.setText(formatTotal(details));
            orderViewHolder.excludeCheckBox.setChecked(order.isExcludeflag());
            // Shown read-only; the flag cannot be changed from this list.
            orderViewHolder.excludeCheckBox.setEnabled(false);
            orderViewHolder.detailList.setLayoutManager(new CustomLinearLayoutManager(requireContext()));
            orderViewHolder.detailList.setAdapter(new DetailAdapter(details));
            // Every bind collapses the detail table, so an expanded card goes back to collapsed
            // when its holder is recycled or rebound.
            orderViewHolder.detailLayout.setVisibility(View.GONE);
            orderViewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderViewHolder.detailLayout.setVisibility(View.GONE);
                }
            });

            // Tapping the total toggles the detail table, while tapping the open table itself only
            // closes it.
            orderViewHolder.totalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (orderViewHolder.detailLayout.getVisibility() == View.VISIBLE) {
                        orderViewHolder.detailLayout.setVisibility(View.GONE);
                    } else {
                        orderViewHolder.detailLayout.setVisibility(View.VISIBLE);
                    }
                }
            });


            // Both listeners capture the position at bind time; OrderActionListener tells them
            // apart by the id of the clicked view.
            orderViewHolder.editButton.setOnClickListener(new OrderActionListener(i));
            orderViewHolder.itemView.setOnClickListener(new OrderActionListener(i));
        }

        @Override
        public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View rootView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.order_list_item, viewGroup, false);

            OrderViewHolder orderViewHolder = new OrderViewHolder(rootView);
            return orderViewHolder;
        }

        /**
         * Adds the detail amounts with BigDecimal, so no floating-point rounding enters the sum,
         * then formats the result with the US currency format and strips the dollar sign. For
         * amounts 12.50 and 7.25, the sum 19.75 formats as $19.75 and 19.75 is returned. An empty
         * list gives 0.00, and thousands separators stay, as in 1,234.50.
         */
        public String formatTotal(List items) {
            String total = "";
            BigDecimal t = new BigDecimal(0);
            for (Object item : items) {
                BigDecimal d = t.add(((OrderTracking_Detail) item).getAmount());
                t = d;
            }
            return total + currencyFormat.format(t).replace("$","");
        }

        class OrderViewHolder extends RecyclerView.ViewHolder {
            TextView titleView, totalView;
            LinearLayout detailLayout, totalLayout;
            CheckBox excludeCheckBox;
            ImageButton editButton;
            RecyclerView detailList;
            public View itemView;

            public OrderViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                titleView = (TextView) itemView.findViewById(R.id.order_title);
                totalView = (TextView) this.itemView.findViewById(R.id.totalValue);
                editButton = (ImageButton) this.itemView.findViewById(R.id.group_edit_icon);
                excludeCheckBox = (CheckBox) this.itemView.findViewById(R.id.excludeFlag);
                detailList = (RecyclerView) this.itemView.findViewById(R.id.order_detail_list);
                totalLayout = (LinearLayout) this.itemView.findViewById(R.id.totalLayout);
                detailLayout = (LinearLayout) this.itemView.findViewById(R.id.detail_layout);
            }
        }

        /**
         * Handles clicks on both the whole card and its edit icon.
         */
        public class OrderActionListener implements View.OnClickListener {
            int position;

            public OrderActionListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                // For a card click, findViewById searches inside the clicked card, so it finds
                // that card's own detail table and toggles it.
                if (view.getId() != R.id.group_edit_icon) {
                    View itemLayout = view.findViewById(R.id.detail_layout);
                    itemLayout.setVisibility(itemLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                } else {
                    // Only the edit icon is tracked and forwarded, as action 2 with the order at
                    // the captured position.
                    Analytics.events.trackOrderEdit();
                    // 2: edit the selected order
                    listener.onItemAction(2, (OrderTracking_Master) orders.get(position));
                }
            }
        }
    }

    /**
     * Shows one read-only row per detail of a single order, labelled from the show's order
     * configuration.
     */
    public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder> {

        List configs, items;

        public DetailAdapter(List items) {
            this.items = items;
            // The labels are queried per adapter, so one query runs for every order that is bound.
            configs = ManagedObjectContext.getInstance().findConfigForShowWithPredicate(ExhibitorApp.getCurrentShow(), "Order~");
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(DetailViewHolder detailViewHolder, int i) {
            String amount = "";
            OrderTracking_Detail detail = (OrderTracking_Detail) items.get(i);
            // Labels pair with details by index: the i-th config labels the i-th detail, so
            // configs needs at least as many entries as items.
            detailViewHolder.labelView.setText(((Config) configs.get(i)).getField_value());
            // Zero and negative amounts leave the field blank rather than showing 0.00; a positive
            // 1234.5 formats as $1,234.50 and is shown as 1,234.50.
            if (detail.getAmount().doubleValue() > 0) {
                try {
                    amount = currencyFormat.format(detail.getAmount());
                } catch (NumberFormatException ignored) {
                }
                amount = amount.replace("$","");
                detailViewHolder.valueField.setText(amount);
            } else {
                detailViewHolder.valueField.setText("");
            }
            // The row uses an EditText only for display; disabling it and removing its focus keeps
            // the value from being edited.
            detailViewHolder.valueField.setEnabled(false);
            detailViewHolder.valueField.setFocusable(false);
        }

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View rootView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.order_table_row, viewGroup, false);

            DetailViewHolder detailViewHolder = new DetailViewHolder(rootView);
            return detailViewHolder;
        }

        class DetailViewHolder extends RecyclerView.ViewHolder {
            EditText valueField;
            TextView labelView;
            public View itemView;

            public DetailViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                labelView = (TextView) this.itemView.findViewById(R.id.OrderLabel);
                valueField = (EditText) this.itemView.findViewById(R.id.OrderValue);
            }
        }
    }
}

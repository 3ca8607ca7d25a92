/*
 * Shows a table of order amounts for one lead, lets the user type each amount as a currency value,
 * keeps a running total and saves the order as a master record with one detail per amount type.
 * The host must call setLead, setOrderMode and, in edit mode, setOrderMaster before the view
 * exists, because populateRows reads them during onViewCreated. Typed values are collected per row
 * in amountsByRow by AmountTextWatcher and are copied into the detail objects only when
 * validateAndSave runs. Saving goes through createOrder or updateOrder, and then the host is told
 * through OrderActionListener.onFinished.
 */
package com.dranovio.exhibitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import analytics.Analytics;
import analytics.EventTracker;
import com.dranovio.exhibitor.models.Config;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.OrderTracking_Detail;
import com.dranovio.exhibitor.models.OrderTracking_Master;
import com.dranovio.exhibitor.ui.CustomFontAwesomeTextView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class OrderEntryFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "m0";
    /**
     * Static, so one list is shared by every instance of this fragment in the process.
     * populateRows, createOrder and updateOrder each replace it, and row indexes into it line up
     * with table rows and config entries.
     */
    static List orderDetails;
    CustomFontAwesomeTextView cancelButton;
    /**
     * Set by AmountTextWatcher on any amount edit and cleared after a discard or a successful
     * dialog save. Together with excludeFlagChanged it decides whether confirmDiscard prompts at
     * all.
     */
    public boolean dirty;
    public boolean excludeFlagChanged;
    private View tooltipTopFrame;
    private ViewGroup tooltipContentHolder;
    private TextView tooltipContent;
    private View tooltipBottomFrame;
    private ImageView tooltipPointer;
    Lead lead;
    OrderTracking_Master orderMaster;
    TextView totalView;
    CheckBox excludeCheckBox;
    CustomFontAwesomeTextView infoIcon;
    LayoutInflater inflater;
    private OrderActionListener listener;
    TableLayout orderEntryTable;
    CustomFontAwesomeTextView saveButton;
    /**
     * Selects how populateRows loads details and whether a save calls createOrder or updateOrder.
     * It is set to 2 after a create, so a second save updates the record just made.
     */
    int orderMode;        //1- create 2- edit

    List configs;
    /**
     * Set by every updateTotal call, including the one at the end of populateRows, and cleared by
     * updateOrder. Because of that initial call it is already true before any edit happens.
     */
    boolean detailsChanged;
    NumberFormat currencyFormat;
    /**
     * Maps a row index to the amount last typed in that row. Rows the user never touched have no
     * entry here.
     */
    private HashMap amountsByRow;
    int menuMode = 1; // 1 - edit mode , 2- disabled mode

    public void setLead(Lead l) {
        lead = l;
    }

    /**
     * Mode 2 (edit) also sets menuMode to 2, and any other value sets it to 1.
     */
    public void setOrderMode(int mode) {
        orderMode = mode;
        if (mode == 2)
            menuMode = 2;
        else menuMode = 1;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // US currency format gives values such as "$1,234.56". Callers strip the "$" so the fields
        // show only the number.
        currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
        amountsByRow = new HashMap();
        // Needs the views found in onCreateView and the lead, mode and master set beforehand.
        populateRows();
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void populateRows() {
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        // The configs found for the current show under the "Order~" predicate give the amount
        // types and row labels.
        configs = context.findConfigForShowWithPredicate(ExhibitorApp.getCurrentShow(), "Order~");
        // In edit mode the stored details are loaded by the master's ID. This throws if
        // setOrderMaster was not called first.
        if (orderMode == 2) { // Editmode
            orderDetails = context.findAllOrderdetailsByOrdermasterID(getOrderMaster().getID());
            EventTracker.logScreenView(getActivity(), EventTracker.ScreenType.getSettingsScreen(), getClass());
        } else if (orderMode == 1) { // addmode
            // In add mode there is one new detail per config, with amount zero and the config's
            // field name as its amount type. This keeps config i and detail i paired.
            orderDetails = new ArrayList();
            for (int i = 0; i < configs.size(); i++) {
                Config config = (Config) configs.get(i);
                OrderTracking_Detail orderDetail = new OrderTracking_Detail(context);
                orderDetail.setUid("0");
                orderDetail.setAmount(new BigDecimal(0));
                orderDetail.setAmount_type(config.field_name);
                orderDetail.setMod_date(TimeUtils.now());
                orderDetails.add(orderDetail);

            }
            EventTracker.logScreenView(getActivity(), EventTracker.ScreenType.getAddOrdersScreen(), getClass());
        }
        TableRow.LayoutParams trParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT, 1f);

        // Labels come from configs.get(i), so this loop needs orderDetails to have no more entries
        // than configs, in the same order.
        for (int i = 0; i < orderDetails.size(); i++) {
            OrderTracking_Detail orderDetail = (OrderTracking_Detail) orderDetails.get(i);
            TableRow row = new TableRow(getActivity());
            View orderRow = View.inflate(getActivity(), R.layout.order_table_row, null);
            orderRow.setLayoutParams(trParams);
            EditText amountView = (EditText) orderRow.findViewById(R.id.OrderValue);
            TextView labelView = (TextView) orderRow.findViewById(R.id.OrderLabel);
            Config config = (Config) configs.get(i);
            labelView.setText(config.getField_value());
            // Positive amounts are shown without the "$", for example 12.5 shows as "12.50". Zero
            // or negative amounts leave the field empty.
            if (orderDetail.getAmount().doubleValue() > 0) {
                String formattedAmt = "";
                try {
                    formattedAmt = currencyFormat.format(orderDetail.getAmount());
                } catch (NumberFormatException e) {
                    Log.e(TAG, e.getMessage());
                }
                amountView.setText("" + formattedAmt.replace("$", ""));
            } else {
                amountView.setText("");
            }
            // The watchers are attached after setText, so filling the field here does not mark the
            // fragment dirty.
            amountView.addTextChangedListener(new AmountTextWatcher(i, amountView));
            // Each row gets its own index so the listener can tell whether it is the last row.
            amountView.setOnFocusChangeListener(new LastRowFocusListener(i, amountView));
            row.addView(orderRow);
            orderEntryTable.addView(row, i);
        }
        totalView = (TextView) getView().findViewById(R.id.totalValue);
        excludeCheckBox = (CheckBox) getView().findViewById(R.id.excludeFlag);
        infoIcon = (CustomFontAwesomeTextView) getView().findViewById(R.id.info_icon);
        totalView.setEnabled(false);
        infoIcon.setOnClickListener(this);
        // In add mode the checkbox keeps its layout default. The change listener below is attached
        // afterwards, so this initial setChecked does not count as a user change.
        if (orderMode == 2) {
            excludeCheckBox.setChecked(orderMaster.isExcludeflag());
        }
        excludeCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                excludeFlagChanged = true;
            }
        });
        updateTotal(orderDetails);
    }

    public void setOrderMaster(OrderTracking_Master orderMaster) {
        this.orderMaster = orderMaster;
    }

    /**
     * Sums the detail amounts it is given, not the typed values in amountsByRow. After an edit,
     * AmountTextWatcher overwrites this text with a total that includes the typed values.
     */
    public void updateTotal(List orderDetails) {
        BigDecimal totalAmt = new BigDecimal(0);
        detailsChanged = true;
        Iterator iter = orderDetails.iterator();
        BigDecimal total = new BigDecimal(0);
        while (iter.hasNext()) {
            OrderTracking_Detail orderDetail = (OrderTracking_Detail) iter.next();
            // totalAmt and total always hold the same sum after each step. For amounts 10.00 and
            // 2.50, the sum goes 10.00 and then 12.50.
            totalAmt = total.add(orderDetail.getAmount());
            total = totalAmt;
        }

        String formattedValue = currencyFormat.format(totalAmt);
        totalView.setText("" + formattedValue.replace("$", ""));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // context is the activity context here.
        if (context instanceof OrderEntryFragment.OrderActionListener) {
            // The host activity must implement OrderActionListener. Otherwise attaching throws a
            // RuntimeException.
            this.listener = (OrderActionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells the host that this fragment handles options-menu items in onOptionsItemSelected.
        setHasOptionsMenu(true);
        dirty = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.orders_entry_fragment, container, false);
        orderEntryTable = (TableLayout) view.findViewById(R.id.orderEntryTable);
        saveButton = (CustomFontAwesomeTextView) view.findViewById(R.id.save_button);
        cancelButton = (CustomFontAwesomeTextView) view.findViewById(R.id.cancel_button);
        // Kept so onClick can inflate the tooltip layout later.
        this.inflater = inflater;
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment keeps no reference to the activity. Any later onFinished
        // call would then throw.
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Enables the amount field of every row and the checkbox, then asks the activity to
            // rebuild its menu.
            case R.id.order_edit:
                menuMode = 1;
                // Table child i is taken to be row i, which holds because populateRows adds rows
                // at indexes 0 to n-1.
                for (int i = 0; i < orderDetails.size(); i++) {
                    ViewGroup rowView = (ViewGroup) orderEntryTable.getChildAt(i);
                    View orderValue = rowView.findViewById(R.id.OrderValue);
                    orderValue.setEnabled(true);
                }
                excludeCheckBox.setEnabled(true);
                getActivity().invalidateOptionsMenu();
                break;
            // Sums the stored detail amounts, not amountsByRow, so it sees typed values only after
            // validateAndSave has copied them into the details.
            case R.id.order_save:
                BigDecimal totalAmt = null;
                Iterator iter = orderDetails.iterator();
                BigDecimal total = new BigDecimal(0);
                while (iter.hasNext()) {
                    OrderTracking_Detail orderDetail = (OrderTracking_Detail) iter.next();
                    totalAmt = total.add(orderDetail.getAmount());
                    total = totalAmt;
                }
                // A total of zero or less shows a toast and returns early, so nothing is saved and
                // the host is not told.
                if (totalAmt.doubleValue() <= 0) {
                    Toast.makeText(getActivity(), getString(R.string.order_enter_amount_text), Toast.LENGTH_LONG).show();
                    return false;
                }
                if (orderMode == 2) {
                    updateOrder();
                } else {
                    createOrder();
                    // Later saves then go to updateOrder, for the master just created.
                    orderMode = 2;
                }
                listener.onFinished();
                break;
            // Hides the soft keyboard and closes the whole activity, not only this fragment.
            case android.R.id.home:
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("NOTIFY_ORDER_UPDATE");
    }

    /**
     * Creates the master from the lead and the checkbox state, then creates details tied to that
     * master from the current in-memory details. The lead is flagged for syncing before one save.
     */
    public void createOrder() {
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        orderMaster = OrderTracking_Master.getOrderMaster(context, TimeUtils.now(), excludeCheckBox.isChecked(),
                "0", getLead());
        // The list is replaced by what getOrderDetail returns, so later edits and updates use
        // those objects.
        orderDetails = OrderTracking_Detail.getOrderDetail(context, orderDetails, orderMaster);
        lead.setOrdersSyncStatus(true);
        lead.setRecordDirty(true);
        context.save();
        Analytics.events.notifyDataChanged();
        Toast.makeText(getActivity(), getString(R.string.order_created_text), Toast.LENGTH_LONG).show();
    }

    /**
     * Persists changes in two independent parts: the exclude flag on the master and the amounts on
     * the details. It broadcasts LEADS_SYNCING only when at least one part was written.
     */
    public void updateOrder() {
        boolean masterChanged = false;
        ManagedObjectContext context = ManagedObjectContext.getInstance();
        // Shown before any check, so it appears even when nothing turns out to need saving.
        Toast.makeText(getActivity(), getString(R.string.order_updated_text), Toast.LENGTH_LONG).show();
        // Only a real difference from the stored flag writes the master. Toggling the box twice
        // leaves it untouched.
        if (orderMaster.isExcludeflag() != excludeCheckBox.isChecked()) {

            masterChanged = true;
            orderMaster.setExcludeflag(excludeCheckBox.isChecked());
            orderMaster.setMod_date(TimeUtils.now());
            orderMaster.setDirty(true);
            lead.setOrdersSyncStatus(true);
            lead.setRecordDirty(true);
            context.save();
            // The master is reloaded by ID after the save, so later reads see the stored record.
            orderMaster = context.findOrdermasterByID(getOrderMaster().getID());
        }
        // Because populateRows already set this flag, the first update after opening always
        // rewrites every detail.
        if (detailsChanged) {
            Iterator iter = orderDetails.iterator();
            while (iter.hasNext()) {
                OrderTracking_Detail orderDetail = (OrderTracking_Detail) iter.next();
                // Every detail gets a new modification date and the dirty mark, whether or not its
                // amount changed, with a save after each one.
                orderDetail.setMod_date(TimeUtils.now());
                orderDetail.setDirty(true);
                context.save();
            }
            detailsChanged = false;

            // The list is reloaded from storage by master ID, replacing the in-memory objects.
            orderDetails = context.findAllOrderdetailsByOrdermasterID(getOrderMaster().getID());
            lead.setOrdersSyncStatus(true);
            lead.setRecordDirty(true);
            context.save();
        } else if (!masterChanged) {
            Analytics.events.notifyDataSynced();
            return;
        }
        Intent intent = new Intent("com.dranovio.exhibitor.LEADS_SYNCING");
        ExhibitorApp.sendLocalBroadcast(intent);
        Analytics.events.notifyDataSynced();
    }

    public Lead getLead() {
        return lead;
    }

    /**
     * Called by the host when the user leaves. It asks only when amounts or the exclude flag were
     * touched, and otherwise finishes at once.
     */
    public void confirmDiscard() {
        if (dirty || excludeFlagChanged) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.unsaved_changes_str)
                    .setMessage(getResources().getString(R.string.unsaved_changes_msg))
                    .setPositiveButton(R.string.save_label, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // validateAndSave calls onFinished itself on success. On failure it
                            // shows a toast and the screen stays open.
                            if (validateAndSave()) {
                                dirty = false;
                            }
                        }
                    })
                    .setNegativeButton(R.string.discard_label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Discarding drops the typed values without copying them into the
                            // details.
                            dirty = false;
                            listener.onFinished();

                        }
                    })
                    .show();
        } else {
            listener.onFinished();
        }
    }

    public OrderTracking_Master getOrderMaster() {
        return orderMaster;
    }

    /**
     * Returns false, without finishing, when the typed total is not positive. With nothing changed
     * it skips saving but still calls onFinished and returns true.
     */
    private boolean validateAndSave() {
        if (excludeFlagChanged || dirty) {
            BigDecimal totalAmt = new BigDecimal(0);
            // Only rows the user edited are summed. Rows not touched add nothing here, even when
            // their stored amount is positive.
            Set<Map.Entry<Integer, BigDecimal>> entrySet = amountsByRow.entrySet();
            for (Map.Entry<Integer, BigDecimal> entry : entrySet) {
                totalAmt = totalAmt.add(entry.getValue());
            }
            // When only the flag changed, a stored order with a positive amount may be saved
            // without any typed amount. For example, existing detail 50.00, flag toggled and no
            // field edited: withOrders is true and dirty is false, so it passes.
            if (excludeFlagChanged) {
                boolean withOrders = false;
                Iterator iter = orderDetails.iterator();
                while (iter.hasNext()) {
                    OrderTracking_Detail orderDetail = (OrderTracking_Detail) iter.next();
                    if (orderDetail.getAmount().doubleValue() > 0) {
                        withOrders = true;
                        break;
                    }
                }
                // It rejects when amounts were edited to a total of zero or less, or when no
                // stored amount is positive and the typed total is zero or less.
                if (withOrders && dirty && totalAmt.doubleValue() <= 0 || (!withOrders && totalAmt.doubleValue() <= 0)) {
                    Toast.makeText(getActivity(), getString(R.string.order_enter_amount_text), Toast.LENGTH_LONG).show();
                    return false;
                }
            } else if (totalAmt.doubleValue() <= 0) {
                Toast.makeText(getActivity(), getString(R.string.order_enter_amount_text), Toast.LENGTH_LONG).show();
                return false;
            }
            // Each typed value is written into the detail at the same row index before the record
            // is persisted.
            for (Map.Entry<Integer, BigDecimal> entry : entrySet) {
                int index = entry.getKey();
                BigDecimal details = entry.getValue();
                OrderTracking_Detail orderDetail = (OrderTracking_Detail) orderDetails.get(index);
                orderDetail.setAmount(details);
            }

            // Same create or update choice as the menu save path, including the switch to edit
            // mode after a create.
            if (orderMode == 2) {
                updateOrder();
            } else {
                createOrder();
                orderMode = 2;
            }
        }
        listener.onFinished();
        return true;

    }

    @Override
    public void onClick(View view) {
        // Save validates and, on success, finishes. Cancel finishes at once without asking, unlike
        // confirmDiscard.
        switch (view.getId()) {
            case R.id.save_button:
                validateAndSave();
                break;
            case R.id.cancel_button:
                listener.onFinished();
                break;
            case R.id.info_icon:
                // The tooltip layout is inflated fresh on each tap and shown as a custom toast
                // view for the long duration.
                View tooltip = inflater.inflate(R.layout.cust_tooltip, null);
                tooltipTopFrame = tooltip.findViewById(R.id.tooltip_topframe);
                tooltipContentHolder = (ViewGroup) tooltip.findViewById(R.id.tooltip_contentholder);
                tooltipContent = (TextView) tooltip.findViewById(R.id.tooltip_contenttv);
                tooltipBottomFrame = tooltip.findViewById(R.id.tooltip_bottomframe);
                tooltipPointer = (ImageView) tooltip.findViewById(R.id.tooltip_pointer_down);
                String toolTipText = getString(R.string.order_tool_tip);
                tooltipContent.setText(toolTipText);
                tooltipContent.setTextColor(getResources().getColor(R.color.white));
                final int actionbarColor = getResources().getColor(R.color.actionbar_bg_color);
                // Built with the application context, so the toast does not hold the activity.
                Toast toast = new Toast(getActivity().getApplicationContext());
                toast.setView(tooltip);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
                // The frames, pointer and content area are tinted with the action bar colour,
                // using multiply for the drawables and a flat background for the holder.
                tooltipTopFrame.getBackground().setColorFilter(actionbarColor, PorterDuff.Mode.MULTIPLY);
                tooltipPointer.setColorFilter(actionbarColor, PorterDuff.Mode.MULTIPLY);
                tooltipBottomFrame.getBackground().setColorFilter(actionbarColor, PorterDuff.Mode.MULTIPLY);
                tooltipContentHolder.setBackgroundColor(actionbarColor);
                break;
        }
    }

    // Reads the typed digits as cents and reformats the field as a currency amount.
    class AmountTextWatcher implements TextWatcher {

        /**
         * Holds the text this watcher last wrote, so the change caused by its own setText is not
         * reformatted again.
         */
        private String lastText = "";
        int rowIndex;
        EditText editText;

        public AmountTextWatcher(int rowIndex, EditText editText) {
            this.rowIndex = rowIndex;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public synchronized void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text is skipped here. afterTextChanged treats it as zero.
            if (s.length() > 0 && !s.toString().equals(lastText)) {
                // The watcher is removed while it rewrites the field so setText does not call it
                // again. It is added back after the cursor is placed.
                editText.removeTextChangedListener(this);
                String valueStr = s.toString();
                // Dropping "$", "," and "." turns the digits into whole cents. Typing 5 after
                // "12.34" gives "12.345", then "12345", which is 123.45 and shows as "123.45".
                valueStr = valueStr.replaceAll("[$,.]", "");
                BigDecimal value = new BigDecimal(valueStr);
                value = value.setScale(2, BigDecimal.ROUND_CEILING);
                // Division keeps scale 2, so 1234 becomes 12.34. Deleting a digit from "12.34"
                // gives "12.3", then "123", which is 1.23.
                value = value.divide(new BigDecimal(100), BigDecimal.ROUND_CEILING);
                String formattedValue = "";
                try {
                    formattedValue = currencyFormat.format(value);
                } catch (NumberFormatException e) {
                    Log.e(TAG, e.getMessage());
                }
                // Amounts of 1000 and over keep the grouping comma, for example "1,234.56". The
                // next parse strips that comma.
                formattedValue = formattedValue.replace("$", "");
                lastText = formattedValue;
                editText.setText(formattedValue);
                // The cursor goes to the end so typing keeps adding digits on the right.
                editText.setSelection(formattedValue.length());
                editText.addTextChangedListener(this);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any text change, even one that leaves the value as it was, marks the fragment as
            // having unsaved changes.
            dirty = true;
            String valueStr = s.toString().trim();
            // Blank, "." and "$" count as zero, so clearing a field records 0.00 for its row
            // instead of failing to parse.
            if (valueStr == null || valueStr.equals("") || valueStr.equals(".") || valueStr.equals("$")) {
                valueStr = "0";
            }
            valueStr = valueStr.replaceAll("[$,.]", "");
            BigDecimal value = new BigDecimal(valueStr);
            value = value.setScale(2, BigDecimal.ROUND_CEILING);
            value = value.divide(new BigDecimal(100), BigDecimal.ROUND_CEILING);
            // Only the typed value is stored here. The detail object stays unchanged until
            // validateAndSave.
            amountsByRow.put(rowIndex, value);
            // This sets detailsChanged. Its total text is then overwritten by the loop below.
            updateTotal(orderDetails);
            BigDecimal shownTotal = new BigDecimal(0);
            // The shown total uses the typed value where a row has one and the stored amount
            // otherwise. Stored 10.00 and 5.00 with row 1 typed as 7.50 shows 17.50.
            for (int i = 0; i < orderDetails.size(); i++) {
                BigDecimal typed = (BigDecimal) amountsByRow.get(i);
                shownTotal = shownTotal.add(typed != null ? typed : ((OrderTracking_Detail) orderDetails.get(i)).getAmount());
            }
            totalView.setText("" + currencyFormat.format(shownTotal).replace("$", ""));

        }

    }

    /**
     * Gives only the last amount field a Done key, so the keyboard ends entry there instead of
     * moving on.
     */
    class LastRowFocusListener implements View.OnFocusChangeListener {

        int rowIndex;
        EditText editText;

        public LastRowFocusListener(int rowIndex, EditText editText) {
            this.rowIndex = rowIndex;
            this.editText = editText;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Runs each time the last row gains focus and sets the listener again each time.
            if (hasFocus && rowIndex == orderDetails.size() - 1) {
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Hardware Enter and the Done action are treated the same.
                        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                                (actionId == EditorInfo.IME_ACTION_DONE)) {

                            editText.setCursorVisible(false);
                        }
                        // Returning false leaves the event unconsumed, so the default Done
                        // handling still runs after the cursor is hidden.
                        return false;
                    }
                });


            }
        }
    }

    /**
     * The host gets this callback whenever the fragment is done: after a save, a cancel or a
     * discard.
     */
    public interface OrderActionListener {
        void onFinished();
    }
}

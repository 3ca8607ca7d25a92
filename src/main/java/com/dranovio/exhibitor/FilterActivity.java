/*
 * Shows filter options for the current show's leads and hands back a query fragment built from the
 * user's choices as the activity result. onCreate decides which sections are visible from the
 * show's FilterMaster rows, order tracking and printer pairing, collects distinct country and
 * state names from the leads, and wires the click listeners. onClick updates the shared flag, text
 * and date fields through toggles, pickers and dialogs, and buildFilterQuery reads those fields
 * when finish runs. finish returns a result only when the start date is not after the end date,
 * and the back and home actions both go through it.
 */
package com.dranovio.exhibitor;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import analytics.Analytics;
import analytics.EventTracker;
import com.dranovio.exhibitor.models.FilterMaster;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * This activity builds a filter query string for searching leads
 * after entering the required filter information and returns the
 * filter query to the calling activity to process the query.
 */
public class FilterActivity extends com.dranovio.exhibitor.BaseActivity implements View.OnClickListener
{
    /**
     * One flag per checkbox filter, all false at start; onClick flips them and keeps the matching
     * checkbox in step, and buildFilterQuery adds one clause for each flag that is set.
     */
    private boolean filterNotes, filterSurveys, filterOrders, filterQualifiers, filterPrinted,filterPrinterQueue,filterNotPrinted,filterDuplicates;
    /**
     * Values chosen in the country and state pickers; null until a choice is made, and noneLabel
     * when the user picks the none entry, which buildFilterQuery treats as no filter.
     */
    private String country, state;
    /**
     * Chosen date-time bounds; setting a new start clears endDate, and finish refuses to return
     * while startDate is later than endDate.
     */
    private Date startDate, endDate;
    /**
     * Kept as fields so the date listener can open the time dialog and the cancel listener can
     * dismiss its own dialog; each date click replaces both.
     */
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;
    private TextView selectedCountry, selectedState, selectedStartDate, selectedEndDate,noFilterText,dateRangeText;
    private CheckBox notesCheckBox, qualifiersCheckBox, surveysCheckBox, ordersCheckBox,printedLeadCheckBox,leadNotPrintedCheckBox,printerQueueCheckBox,duplicateLeadCheckBox;
    private RelativeLayout countryFilterLayout, stateFilterLayout, startDateFilterLayout, endDateFilterLayout,ordersLayout,printerQueueLayout,printLeadLayout,leadNotPrintedLayout,duplicateFilterLayout;
    /**
     * Every lead of the current show, loaded once in onCreate and used only to collect the country
     * and state choices.
     */
    List leads = null;
    /**
     * Distinct, HTML-decoded country names plus noneLabel; being a HashSet, the order shown in the
     * picker is not defined.
     */
    HashSet countries;
    HashSet states;
    RelativeLayout notesLayout;
    RelativeLayout qualifiersLayout;
    RelativeLayout surveysLayout;
    ScrollView filterScrollView;

    /**
     * Text of the none entry, read first in onCreate because it is added to both name sets and
     * compared against in buildFilterQuery.
     */
    private String noneLabel;

    @Override
    public int getLayoutId() {
        return R.layout.filter_list_layout;
    }

    /**
     * Joins one clause per active filter, each followed by AND, so an empty string means no filter
     * and any other result ends in AND. Each clause also logs its analytics event, so every call
     * counts the filters again.
     */
    public String buildFilterQuery() {
        StringBuilder queryBuilder = new StringBuilder();

        if (filterNotes) {
            // Only this clause ends in AND followed by a space; the other clauses start with a
            // space, so the joined text stays separated either way.
            queryBuilder.append(" a.notes!=\"\""+" AND ");

            Analytics.events.logNotesFilter();
        }

        if (filterQualifiers) {
            queryBuilder.append(" a.hasQualifiers=1"+" AND");
            Analytics.events.logQualifiersFilter();
        }

        if (filterSurveys) {
            queryBuilder.append(" a.hasSurveyAnswers=1"+" AND");
            Analytics.events.logSurveysFilter();
        }
        if (filterOrders) {
            queryBuilder.append(" a.hasOrders=1"+" AND");
            Analytics.events.logOrdersFilter();
        }

        // The three print filters are ANDed with each other like the rest, so "not printed"
        // together with "printer queue" matches only needToPrint=1, and "printed" combined with
        // either matches no lead.
        if (filterPrinted) {
            queryBuilder.append(" a.needToPrint=4 AND");

           }

        if (filterNotPrinted) {
            queryBuilder.append(" (a.needToPrint=0 OR a.needToPrint=1) AND");
        }
        if (filterPrinterQueue) {
            queryBuilder.append(" (a.needToPrint=1 OR a.needToPrint=2 OR a.needToPrint=3) AND");

        }

        // The 0 is concatenated in, so the clause text is " (a.duplicateOrder>0) AND".
        if (filterDuplicates) {
            queryBuilder.append(" (a.duplicateOrder>"+0+") AND");

        }
        if (!TextUtils.isEmpty(country) &&!country.equals(noneLabel)) {
            // Double quotes are doubled before the value goes into a double-quoted literal, where
            // a single quote stands for itself. The field itself is overwritten with the escaped
            // text, not a local copy.
            country = country.replaceAll("\"", "\"\"");

            queryBuilder.append(" a.country=\"" +country+ "\" AND");

            Analytics.events.logCountryFilter();
        }
        // State names get the same quote doubling as the country value, and the escaped text
        // replaces the field.
        if (!TextUtils.isEmpty(state)&& !state.equals(noneLabel)) {
            state = state.replaceAll("\"", "\"\"");
            queryBuilder.append(" a.stateName=\"" +state+ "\" AND");
            Analytics.events.logStateFilter();
        }  Calendar startDateCalendar=null;
        // setTime followed by getTime gives back the same instant, so the number written is
        // startDate's epoch milliseconds; the time zone set on the calendar does not change it.
        // The comparison is strict, so a lead created at exactly that millisecond is left out.
        if (startDate != null) {
            startDateCalendar = TimeUtils.getCalendar();
            startDateCalendar.setTimeZone(TimeUtils.getCurrentTimeZone());
            startDateCalendar.setTime(startDate);
            queryBuilder.append(" a.createdTime>" + (startDateCalendar.getTime().getTime()) + " AND");
            Analytics.events.logStartDateFilter();
        }
        // Reuses the calendar from the start clause when there is one, or makes one, and writes
        // endDate's milliseconds with a strict less-than, so the bound itself is excluded.
        if (endDate != null) {
            if (startDateCalendar == null) {
                startDateCalendar = TimeUtils.getCalendar();
                startDateCalendar.setTimeZone(TimeUtils.getCurrentTimeZone());
            }
            startDateCalendar.setTime(endDate);
            queryBuilder.append(" a.createdTime<" + (startDateCalendar.getTime().getTime()) + " AND");
            Analytics.events.logEndDateFilter();
        }

        return queryBuilder.toString();
    }

    @Override
    public void finish() {
        // With both dates set and the start later than the end, only a toast is shown and the
        // activity stays open, so the user can correct the range; otherwise the query goes back
        // under FILTER_QUERY with FILTER_RESULT_CODE.
        if (startDate != null && endDate != null && startDate.getTime() > endDate.getTime()) {
            Toast.makeText(getApplicationContext(), AppConstants.INVALID_DATE_RANGE_MESSAGE, Toast.LENGTH_SHORT).show();
        }
        else {
            Bundle bundle = new Bundle();
            bundle.putString(AppConstants.FILTER_QUERY, buildFilterQuery());
            Intent retData = new Intent();
            retData.putExtras(bundle);
            setResult(AppConstants.FILTER_RESULT_CODE, retData);
            super.finish();
        }
    }

    /**
     * Goes through the overridden finish first so the date check runs and the result is set before
     * the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Each checkbox and its surrounding row share a case, so tapping either one flips the same
     * field; the field is then written to the checkbox, which keeps the box equal to the field
     * even after the box toggles itself on tap.
     */
    @Override
    public void onClick(View v) {
        final String[] countryNames, stateNames;
        View pickerContent;
        String title = null;
        DialogInterface.OnClickListener positiveButtonListener = null;

        switch (v.getId()) {
            case R.id.duplicateFilterLayout:
            case R.id.duplicateLeadCheckBox:
                filterDuplicates = !filterDuplicates;
                duplicateLeadCheckBox.setChecked(filterDuplicates);
                break;

            case R.id.notesLayout:
            case R.id.notesCheckBox:
                filterNotes = !filterNotes;
                notesCheckBox.setChecked(filterNotes);
                break;
            case R.id.printLeadLayout:
            case R.id.printedLeadCheckBox:
                filterPrinted = !filterPrinted;
                printedLeadCheckBox.setChecked(filterPrinted);
                break;
            case R.id.leadNotPrintedLayout:
            case R.id.leadNotPrintedCheckBox:
                filterNotPrinted = !filterNotPrinted;
                leadNotPrintedCheckBox.setChecked(filterNotPrinted);
                break;
            case R.id.printerQueueLayout:
            case R.id.printerQueueCheckBox:
                filterPrinterQueue = !filterPrinterQueue;
                printerQueueCheckBox.setChecked(filterPrinterQueue);
                break;
            case R.id.qualifiersLayout:
            case R.id.qualifiersCheckBox:
                filterQualifiers = !filterQualifiers;
                qualifiersCheckBox.setChecked(filterQualifiers);
                break;

            case R.id.surveysLayout:
            case R.id.surveysCheckBox:
                filterSurveys = !filterSurveys;
                surveysCheckBox.setChecked(filterSurveys);
                break;

            case R.id.ordersLayout:
            case R.id.ordersCheckBox:
                filterOrders = !filterOrders;
                ordersCheckBox.setChecked(filterOrders);
                break;

            // countries always holds noneLabel, so more than one entry means at least one real
            // country; with only noneLabel a message dialog with an empty OK action is shown and
            // the country stays unchanged.
            case R.id.countryFilterLayout:
                countryNames = (String[]) countries.toArray(new String[countries.size()]);
                if (countryNames.length > 1) {

                    final NumberPicker pickerView = new NumberPicker(this);
                    pickerContent = pickerView;
                    pickerView.setMinValue(0);
                    pickerView.setMaxValue(countryNames.length - 1);
                    pickerView.setDisplayedValues(countryNames);
                    pickerView.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    positiveButtonListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Names were already HTML-decoded when collected, so the stored value
                            // is plain text; the displayed text goes through Html.fromHtml again,
                            // while empty text is set as is.
                            country = countryNames[pickerView.getValue()];
                            if(TextUtils.isEmpty(country))
                            selectedCountry.setText(country);
                            else
                                selectedCountry.setText(Html.fromHtml(country));
                        }
                    };
                }
                else {
                    title = "No countries available";
                    TextView textView = new TextView(this);
                    pickerContent = textView;
                    textView.setText(title);
                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textLayoutParams.setMargins(0, 20, 0, 10);
                    pickerContent.setLayoutParams(textLayoutParams);
                    positiveButtonListener = new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };
                }
                showPickerDialog(pickerContent, "Set Country", positiveButtonListener);
                break;

            // Same pattern as the country picker: more than one entry is needed because noneLabel
            // is always present, and the chosen name is shown as plain text.
            case R.id.stateFilterLayout:
                stateNames = (String[]) states.toArray(new String[states.size()]);
                if (stateNames.length > 1) {
                    final NumberPicker pickerView = new NumberPicker(this);
                    pickerContent = pickerView;
                    pickerView.setMinValue(0);
                    pickerView.setMaxValue(stateNames.length - 1);
                    pickerView.setDisplayedValues(stateNames);
                    pickerView.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    positiveButtonListener = new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            state = stateNames[pickerView.getValue()];
                            selectedState.setText(state);
                        }
                    };
                }
                else {
                    title = "No states available";
                    TextView textView = new TextView(this);
                    pickerContent = textView;
                    textView.setText(title);
                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textLayoutParams.setMargins(0, 20, 0, 10);
                    pickerContent.setLayoutParams(textLayoutParams);

                    positiveButtonListener = new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };
                }
                showPickerDialog(pickerContent, "Set State", positiveButtonListener);
                break;

            // Both bounds use one flow: a date dialog, then a time dialog, each writing into the
            // same calendar made for this click. Both start from the current time, so the seconds
            // and milliseconds of the saved date come from the moment of the click.
            case R.id.startDateFilterLayout:
            case R.id.endDateFilterLayout:
                // 12-hour pattern with an AM/PM marker, formatted in the same time zone as the
                // calendar so the label matches the picked values.
                final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeUtils.getCurrentTimeZone());
                dateFormat.setTimeZone(TimeUtils.getCurrentTimeZone());

                calendar.setTime(v.getId() == R.id.startDateFilterLayout ? new Date(System.currentTimeMillis()) : new Date(System.currentTimeMillis()));
                int year = calendar.get(Calendar.YEAR);
                int monthOfYear = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                int hours = calendar.get(Calendar.HOUR_OF_DAY);
                int minutes = calendar.get(Calendar.MINUTE);
                int seconds = calendar.get(Calendar.SECOND);

                 timePickerDialog = new TimePickerDialog(this,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Runs after onDateSet has filled in the year, month and day, so
                                // this completes the date-time. A new start clears the end bound
                                // and its label, which forces the end to be picked again after any
                                // start change.
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);

                                if (v.getId() == R.id.startDateFilterLayout) {
                                    startDate = calendar.getTime();
                                    selectedStartDate.setText(dateFormat.format(startDate));
                                    endDate = null;
                                    selectedEndDate.setText("None");
                                }
                                else {
                                    endDate = calendar.getTime();
                                    selectedEndDate.setText(dateFormat.format(endDate));
                                }
                            }
                        }, hours, minutes, false);
                timePickerDialog.setTitle("Set Time");

                datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int day) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, day);
                        // The time dialog opens only after a date is confirmed; cancelling the
                        // date dialog leaves both bounds unchanged.
                        timePickerDialog.show();
                    }
                }, year, monthOfYear, dayOfMonth);

                // Limits only apply when the show has both times. For the end picker after a start
                // is set, the range runs from startDate to the later of startDate and the show's
                // stop time. Otherwise it runs from the show's start to the later of start and
                // stop. Taking the later one keeps the maximum from falling below the minimum, for
                // example a start after the stop time gives a one-day range.
                if (ExhibitorApp.getCurrentShow() != null && ExhibitorApp.getCurrentShow().getStartTime() != null && ExhibitorApp.getCurrentShow().getStopTime() != null) {
                    if (v.getId() == R.id.endDateFilterLayout && startDate != null) {
                        datePickerDialog.getDatePicker().setMinDate(startDate.getTime());
                        if (startDate.getTime() >= ExhibitorApp.getCurrentShow().getStopTime().getTime())
                            datePickerDialog.getDatePicker().setMaxDate(startDate.getTime());
                        else
                            datePickerDialog.getDatePicker().setMaxDate(ExhibitorApp.getCurrentShow().getStopTime().getTime());
                    }
                    else {
                        datePickerDialog.getDatePicker().setMinDate(ExhibitorApp.getCurrentShow().getStartTime().getTime());
                        if (ExhibitorApp.getCurrentShow().getStartTime().getTime() >= ExhibitorApp.getCurrentShow().getStopTime().getTime())
                            datePickerDialog.getDatePicker().setMaxDate(ExhibitorApp.getCurrentShow().getStartTime().getTime());
                        else
                            datePickerDialog.getDatePicker().setMaxDate(ExhibitorApp.getCurrentShow().getStopTime().getTime());
                    }
                }

                datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        datePickerDialog.dismiss();
                    }
                });

                datePickerDialog.setTitle("Set " + (v.getId() == R.id.startDateFilterLayout ? "Start" : "End") + " Date");
                if (!datePickerDialog.isShowing()) {
                    datePickerDialog.show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads noneLabel before anything else because it is added to both name sets and compared
        // in buildFilterQuery.
        super.onCreate(savedInstanceState);

        noneLabel = getResources().getString(R.string.none);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.filter_title));


        notesCheckBox = (CheckBox) findViewById(R.id.notesCheckBox);
        qualifiersCheckBox = (CheckBox) findViewById(R.id.qualifiersCheckBox);
        surveysCheckBox = (CheckBox) findViewById(R.id.surveysCheckBox);
        ordersCheckBox = (CheckBox) findViewById(R.id.ordersCheckBox);
        printedLeadCheckBox = (CheckBox) findViewById(R.id.printedLeadCheckBox);
        leadNotPrintedCheckBox = (CheckBox) findViewById(R.id.leadNotPrintedCheckBox);
        printerQueueCheckBox = (CheckBox) findViewById(R.id.printerQueueCheckBox);
        duplicateLeadCheckBox = (CheckBox) findViewById(R.id.duplicateLeadCheckBox);
        notesLayout = (RelativeLayout) findViewById(R.id.notesLayout);
        qualifiersLayout = (RelativeLayout) findViewById(R.id.qualifiersLayout);
        surveysLayout = (RelativeLayout) findViewById(R.id.surveysLayout);
        ordersLayout = (RelativeLayout) findViewById(R.id.ordersLayout);
        countryFilterLayout = (RelativeLayout) findViewById(R.id.countryFilterLayout);
        stateFilterLayout = (RelativeLayout) findViewById(R.id.stateFilterLayout);
        startDateFilterLayout = (RelativeLayout) findViewById(R.id.startDateFilterLayout);
        endDateFilterLayout = (RelativeLayout) findViewById(R.id.endDateFilterLayout);
        duplicateFilterLayout = (RelativeLayout) findViewById(R.id.duplicateFilterLayout);
        selectedCountry = (TextView) findViewById(R.id.selectedCountry);
        selectedState = (TextView) findViewById(R.id.selectedState);
        selectedStartDate = (TextView) findViewById(R.id.selectedStartDate);
        selectedEndDate = (TextView) findViewById(R.id.selectedEndDate);
        dateRangeText = (TextView)findViewById(R.id.date_range_txt);
        noFilterText = (TextView)findViewById(R.id.no_filter_txt);
        filterScrollView = (ScrollView)findViewById(R.id.filter_scroll_view);
        printLeadLayout = (RelativeLayout)findViewById(R.id.printLeadLayout);
        leadNotPrintedLayout = (RelativeLayout)findViewById(R.id.leadNotPrintedLayout);
        printerQueueLayout = (RelativeLayout)findViewById(R.id.printerQueueLayout);

        leads = ManagedObjectContext.getInstance().findLeadsForShow(ExhibitorApp.getCurrentShow());
        countries = new HashSet();
        states = new HashSet();

        // Country and state rows get a listener only when enabled in the layout; their visibility
        // is set separately below from the FilterMaster rows.
        if(countryFilterLayout.isEnabled())
            countryFilterLayout.setOnClickListener(this);

        if(stateFilterLayout.isEnabled())
            stateFilterLayout.setOnClickListener(this);

        // Rows for the current show come back in sequence order, and each recognised type makes
        // one section visible; unknown types are ignored, and a null or empty cursor leaves all
        // six sections hidden.
        Cursor cs = ManagedObjectContext.getInstance().query(FilterMaster.class, FilterMaster.COLUMNS, "show_id="+ ExhibitorApp.getCurrentShow().getEventNumber(), "sequence", true);
        boolean notes = false, questions = false, surveys = false, orders = false, state = false, country = false;
        if(cs!=null) {
            if (cs.getCount() > 0 && cs.moveToFirst()) {
                do {
                    String type = cs.getString(cs.getColumnIndex("type"));
                    switch (type) {
                        case "SMR_NOTE":
                            notes = true;
                            break;
                        case "SMR_QUAL":
                            questions = true;
                            break;
                        case "SMR_SURV":
                            surveys = true;
                            break;
                        case "SMR_ORDR":
                            orders = true;
                            break;
                        case "SMR_STATE":
                            state = true;
                            break;
                        case "SMR_COUN":
                            country = true;
                            break;
                    }
                } while (cs.moveToNext());
            }
            cs.close();
        }
        notesLayout.setVisibility(notes ? View.VISIBLE : View.GONE);
        qualifiersLayout.setVisibility(questions ? View.VISIBLE : View.GONE);
        surveysLayout.setVisibility(surveys ? View.VISIBLE : View.GONE);
        ordersLayout.setVisibility(orders ? View.VISIBLE : View.GONE);
        stateFilterLayout.setVisibility(state ? View.VISIBLE : View.GONE);
        countryFilterLayout.setVisibility(country ? View.VISIBLE : View.GONE);
        notesCheckBox.setOnClickListener(this);
        qualifiersCheckBox.setOnClickListener(this);
        surveysCheckBox.setOnClickListener(this);
        notesLayout.setOnClickListener(this);
        qualifiersLayout.setOnClickListener(this);
        surveysLayout.setOnClickListener(this);
        ordersLayout.setOnClickListener(this);
        duplicateFilterLayout.setOnClickListener(this);

        // Orders need both a FilterMaster row and order tracking on the show; only then does the
        // orders checkbox get a listener, while the row listener is set either way.
        if (!ExhibitorApp.getCurrentShow().isOrderTrackingEnabled()||!orders) {
            ordersLayout.setVisibility(View.GONE);
        }
        else {
            ordersCheckBox.setOnClickListener(this);
        }

        startDateFilterLayout.setOnClickListener(this);
        endDateFilterLayout.setOnClickListener(this);
        printedLeadCheckBox.setOnClickListener(this);
        leadNotPrintedCheckBox.setOnClickListener(this);
        printerQueueCheckBox.setOnClickListener(this);
        duplicateLeadCheckBox.setOnClickListener(this);
        printLeadLayout.setOnClickListener(this);
        leadNotPrintedLayout.setOnClickListener(this);
        printerQueueLayout.setOnClickListener(this);

        // Without a paired printer the print title and all three print rows are hidden, though
        // their listeners stay attached.
        if(!ExhibitorApp.getCurrentShow().isPrinterPaired()) {
            findViewById(R.id.printerTitleStatus).setVisibility(View.GONE);
            leadNotPrintedLayout.setVisibility(View.GONE);
            printLeadLayout.setVisibility(View.GONE);
            printerQueueLayout.setVisibility(View.GONE);
        }

        // Country and state names are HTML-decoded before being added, so names differing only in
        // encoding collapse into one entry; empty names are skipped.
        for (Object lead : leads) {
            Lead currLead = (Lead) lead;

            if (!TextUtils.isEmpty(currLead.getCountry()))
                countries.add(Html.fromHtml(currLead.getCountry()).toString());

            if (!TextUtils.isEmpty(currLead.getStateName()))
                states.add(Html.fromHtml(currLead.getStateName()).toString());
        }

        // Added after the scan so the none entry is always present, which is why the pickers need
        // more than one entry to show choices.
        countries.add(noneLabel);
        states.add(noneLabel);

        filterScrollView.setVisibility(View.VISIBLE);
        EventTracker.logScreenView(this, EventTracker.ScreenType.getAddLeadScreen(), getClass());
    }

    /**
     * Wraps the given view in a centred, padded layout inside an AlertDialog; a title and an OK
     * button are added only when given. In this class both are always passed.
     */
    private void showPickerDialog(View numberPicker, String title, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setPadding(15, 20, 15, 20);
        layout.setGravity(Gravity.CENTER);
        if(title!=null)
            alertDialogBuilder.setTitle(title);
        if(onClickListener!=null)
            alertDialogBuilder.setPositiveButton("OK", onClickListener);

        layout.addView(numberPicker);
        alertDialogBuilder.setView(layout);
        alertDialogBuilder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // The up arrow goes through the overridden finish, so the date range is checked and
            // the query returned just as with the back key.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

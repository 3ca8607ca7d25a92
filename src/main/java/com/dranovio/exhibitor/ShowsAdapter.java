/*
 * Lists shows, one row each with name, receipt number and date range, and highlights the row
 * matching the app's current show. Rows are reused through a ShowViewHolder stored as the view
 * tag. The holder looks up its text views on first use and keeps the row's event and receipt
 * numbers. Count and items come from the list handed to the constructor, which the adapter keeps
 * as its own reference.
 */
package com.dranovio.exhibitor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dranovio.exhibitor.models.Show;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

class ShowsAdapter extends ArrayAdapter {
    /**
     * Holds the activity weakly; getView takes its context and layout inflater from it.
     */
    public WeakReference activityRef;
    public ArrayList shows;

    /**
     * Formats as zero-padded month/day/four-digit year in the app's current time zone.
     */
    private static String formatDate(final Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        simpleDateFormat.setTimeZone(TimeUtils.getCurrentTimeZone());
        return simpleDateFormat.format(date);
    }

    public Show getItem(int pos) {
        return (Show) shows.get(pos);
    }

    ShowsAdapter(final Activity activity, final ArrayList arrayList) {

        super(activity, R.layout.shows_row_layout, arrayList);

        this.activityRef = new WeakReference(activity);
        this.shows = arrayList;
    }

    public int getCount() {
        return shows.size();
    }

    /**
     * The position is the id, so ids follow list order rather than the show itself.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        // A position past the end yields a blank view instead of an index error.
        if (position >= shows.size()) {
            return new View((Context) activityRef.get());
        }

        ShowViewHolder showViewHolder;
        // A recycled view without a holder tag is not reused; a fresh row is inflated and tagged.
        if (view == null || view.getTag() == null) {
            LayoutInflater inflater = ((Activity) activityRef.get()).getLayoutInflater();
            view = inflater.inflate(R.layout.shows_row_layout, viewGroup, false);

            showViewHolder = new ShowViewHolder(view);
            view.setTag(showViewHolder);

        } else {
            showViewHolder = (ShowViewHolder) view.getTag();
        }

        Show show = (Show) shows.get(position);
        if (show != null) {
            // highlight the currently selected show
            if (show.getEventNumber() == ExhibitorApp.getCurrentShow().getEventNumber() && show.getReceiptNumber().equals(ExhibitorApp.getCurrentShow().getReceiptNumber())) {
                showViewHolder.rowView.setBackgroundColor(getContext().getResources().getColor(R.color.translucent_gray));
            } else {
                showViewHolder.rowView.setBackgroundColor(Color.TRANSPARENT);
            }
            showViewHolder.setEventNumber(show.getEventNumber());
            showViewHolder.setReceiptNumber(show.getReceiptNumber());

            if (!TextUtils.isEmpty(show.getShowName())) {
                showViewHolder.getShowNameView().setText(show.getShowName());
            } else {
                // An empty or null name falls back to the event number, so event 42 shows as "42".
                showViewHolder.getShowNameView().setText(Integer.toString(show.getEventNumber()));
            }

            showViewHolder.getReceiptNumberView().setText("#" + show.getReceiptNumber());
            // Start only gives "start", both give "start-end", stop only gives "-end", and neither
            // gives empty text.
            StringBuilder stringBuilder = new StringBuilder();
            if (show.getStartTime() != null)
                stringBuilder.append(formatDate(show.getStartTime()));

            if (show.getStopTime() != null) {
                stringBuilder.append("-");
                stringBuilder.append(formatDate(show.getStopTime()));
            }

            showViewHolder.getStartEndDateView().setText(stringBuilder.toString());
        } else {
            // A null show gets an untagged holder around the same view, and the holder blanks all
            // three texts.
            showViewHolder = new ShowViewHolder(view);
            showViewHolder.clearTexts();
        }
        return view;
    }

    static class ShowViewHolder {
        int eventNumber;
        String receiptNumber;
        View rowView;
        TextView showNameView;
        TextView receiptNumberView;
        TextView startEndDateView;

        // A new holder has looked up no view yet, so each view is fetched through its getter.
        void clearTexts() {
            getStartEndDateView().setText("");
            getShowNameView().setText("");
            getReceiptNumberView().setText("");
        }

        public int getEventNumber() {
            return this.eventNumber;
        }

        public String getReceiptNumber() {
            return this.receiptNumber;
        }

        /**
         * The first call finds the view inside the row and caches it, and later calls return the
         * cached view.
         */
        TextView getShowNameView() {
            if (this.showNameView == null) {
                this.showNameView = (TextView) this.rowView.findViewById(R.id.showName_TextView);
            }
            return this.showNameView;
        }

        TextView getReceiptNumberView() {
            if (this.receiptNumberView == null) {
                this.receiptNumberView = (TextView) this.rowView.findViewById(R.id.showReceiptNumber_TextView);
            }
            return this.receiptNumberView;
        }

        TextView getStartEndDateView() {
            if (this.startEndDateView == null) {
                this.startEndDateView = (TextView) this.rowView.findViewById(R.id.showStartEndDate_TextView);
            }
            return this.startEndDateView;
        }

        public void setEventNumber(int eventNumber) {
            this.eventNumber = eventNumber;
        }

        public void setReceiptNumber(String receiptNumber) {
            this.receiptNumber = receiptNumber;
        }

        ShowViewHolder(final View view) {
            this.rowView = view;
        }
    }
}

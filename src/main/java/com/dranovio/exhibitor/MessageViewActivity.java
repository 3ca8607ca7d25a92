/*
 * Shows one show message in full, chosen by the "uid" intent extra and looked up in the current
 * show through the shared ManagedObjectContext. Opening the screen marks the message read and
 * saves it before any view is filled; if no message matches, the activity closes at once. Date and
 * time reuse the list screen's formatters, so both screens render timestamps the same way, and
 * subject and body are rendered as HTML. The options menu shows the dashboard entry and hides
 * refresh.
 */
package com.dranovio.exhibitor;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import analytics.EventTracker;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.ShowMessage;
import com.dranovio.exhibitor.util.NavigationUtils;

import java.util.Date;

public class MessageViewActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.messages_view;
    }

    @Override
    public void finish() {
        super.finish();
        NavigationUtils.doNothing(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // May be null when the extra is absent; whether the screen stays open is decided by the
        // lookup result, not by this value.
        String messageId = getIntent().getStringExtra("uid");

        ShowMessage showMessage = ManagedObjectContext.getInstance().findMessageByMessageID(ExhibitorApp.getCurrentShow(), messageId);

        if (showMessage != null) {
            showMessage.setRead(true);
            // Both flags are set before save(), so the save sees this record already changed.
            showMessage.setRecordDirty(true);
            ManagedObjectContext.getInstance().save();

            TextView dateTextView = (TextView) findViewById(R.id.message_date_text_view);
            TextView timeTextView = (TextView) findViewById(R.id.message_time_text_view);

            Date msgDateTime = showMessage.getDateTime();
            dateTextView.setText(MessagesFragment.formatDate(msgDateTime));
            timeTextView.setText(MessagesFragment.formatTime(msgDateTime));

            TextView subjectTextView = (TextView) findViewById(R.id.message_subject_text_view);
            // An empty subject or body leaves the view's layout text untouched instead of setting
            // empty HTML.
            if (!TextUtils.isEmpty(showMessage.getSubject())) {
                subjectTextView.setText(Html.fromHtml(showMessage.getSubject()));
            }
            TextView messageTextView = (TextView) findViewById(R.id.message_text_view);
            if (!TextUtils.isEmpty(showMessage.getBody())) {
                messageTextView.setText(Html.fromHtml(showMessage.getBody()));
            }

            messageTextView.setBackgroundColor(Color.TRANSPARENT);

            EventTracker.logScreenView(this, EventTracker.ScreenType.getMessagesScreen(), getClass());
        } else {
            // No matching message: close before any view is filled or any screen view is logged.
            finish();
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

        MenuItem dashboardMenuItem = menu.findItem(R.id.dashboard_menu_item);
        dashboardMenuItem.setVisible(true);

        MenuItem refreshMenuItem = menu.findItem(R.id.refresh_all_menu_item);
        refreshMenuItem.setVisible(false);

        // Returning true keeps the menu displayed with the visibility changes above.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle(R.string.message_detail_title);
    }
}

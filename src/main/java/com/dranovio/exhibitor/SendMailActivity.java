/*
 * Lets the user review and send a lead a follow-up email about selected show content. onCreate
 * reads the recipient, subject, a three-part body and content IDs from the launching intent and
 * fills the recipient, subject, content, attachment and footer editors. The template checkbox can
 * instead rebuild those three parts from a string resource through fillTemplate. On send, the
 * click listener checks the address, records a SentEmail and one SentContent per content item
 * found, turns the edited text back into a placeholder template stored on the current show,
 * disables the send controls and dispatches the request. sendCallback re-enables them, marks the
 * lead on success, and closes the screen after any result.
 */
package com.dranovio.exhibitor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import analytics.Analytics;
import analytics.EventTracker;
import app.sync.RequestDispatcher;
import json.JsonMap;

import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.SentContent;
import com.dranovio.exhibitor.models.SentEmail;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.models.ShowContent;
import com.dranovio.exhibitor.ui.CustomFontAwesomeTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SendMailActivity extends BaseActivity {

    /**
     * recipients comes from Intent.EXTRA_EMAIL and only its first entry is used; recipient holds
     * the trimmed address, read again from the editor on each send.
     */
    String recipient;
    String[] recipients;
    /**
     * body first holds the intent's EXTRA_TEXT, then during a send the HTML of the edited mail,
     * and finally the rebuilt template text saved on the show.
     */
    String body;
    /**
     * bodyParts holds a body split on the CSI_CSI marker: index 0 is the message, 1 the attachment
     * text, 2 the footer.
     */
    String[] bodyParts;
    String subject;
    ArrayList sendContents;
    /**
     * contentIds are the ID strings from the sendContentsIDs extra, used both to list links in the
     * template and to create SentContent records.
     */
    ArrayList contentIds;
    /**
     * Looked up by the selectedLead extra, with 0 passed when the extra is missing.
     */
    Lead lead;

    EditText recipientEdit;
    EditText subjectEdit;
    EditText contentEdit;
    EditText attachmentEdit;
    EditText footerEdit;
    CheckBox templateCheckBox;

    FrameLayout sendFrame;
    CustomFontAwesomeTextView sendButton;

    View.OnClickListener sendClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            recipient = recipientEdit.getText().toString().trim();

            // The trimmed text must be non-empty and match Android's email address pattern;
            // otherwise the field shows an error and nothing is saved or sent.
            if (!TextUtils.isEmpty(recipient) && android.util.Patterns.EMAIL_ADDRESS.matcher(recipient).matches()) {

                Show show = ExhibitorApp.getCurrentShow();
                // The three editors are joined in display order and converted to HTML; this HTML
                // is what the SentEmail record stores.
                SpannableStringBuilder mailBody = new SpannableStringBuilder(contentEdit.getText().toString());
                mailBody.append(attachmentEdit.getText());
                mailBody.append(footerEdit.getText());
                body =  Html.toHtml(mailBody);

                SentEmail sentEmail = SentEmail.createNewSentContent( ManagedObjectContext.getInstance(), recipient, subjectEdit.getText().toString(), body);

                ManagedObjectContext dc = ManagedObjectContext.getInstance();
                Show currentshow = ExhibitorApp.getCurrentShow();

                List<ShowContent> contents = ManagedObjectContext.getInstance().findContentWithContentIDs(currentshow, contentIds);

                List<SentContent> sentContents = new ArrayList();
                for (ShowContent content : contents) {
                    // Null entries in the lookup result are skipped, so there can be fewer records
                    // than contentIds.
                    if(content == null) { continue; }
                    SentContent sentContent = SentContent.createNewSentContent(dc, currentshow, content);
                    // Each record carries the lead's badge number and the current time, and is
                    // flagged dirty both as a record and as an object.
                    sentContent.setLeadBadge(lead.getBadgeNumber());
                    sentContent.setSentDate(TimeUtils.now());
                    sentContent.setRecordDirty(true);
                    sentContent.setDirty(true);
                    sentContents.add(sentContent);
                }
                dc.save();

                sentEmail.setSentContents(sentContents);

                String firstName = lead.getFirstName() == null ? "" : lead.getFirstName();
                String lastName = lead.getLastName() == null ? "" : lead.getLastName();

                // The name is built to be matched in the edited text: first "Ann", last "Lee"
                // gives "Ann Lee:"; with neither name it becomes "Guest :".
                String name = (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) ? "Guest" : firstName;
                name = name.trim() + " " + lastName.trim();
                name = name + ":";

                SpannableStringBuilder sb = new SpannableStringBuilder(contentEdit
                        .getText().toString());
                String tag_attachment = getString(R.string.content_email_attachment);
                // The editors are rejoined as plain text with CSI_CSI markers around the
                // attachment resource string, which takes the place of the attachment editor's
                // text, so the saved text keeps the three-part layout that the splits in
                // fillTemplate and onCreate expect.
                sb.append(" CSI_CSI ").append(tag_attachment).append(" CSI_CSI ").append(footerEdit.getText());
                body = sb.toString();
                // Pattern.quote wraps the whole text in \Q...\E; these markers are stripped again
                // once the replacements are done.
                body = Pattern.quote(body);

                // Turn the filled-in values back into template placeholders
                body= body.replaceAll(Pattern.quote(name),"[LEAD_NAME]:<br>");
                // Each replace is literal and hits every occurrence; a mailto link, line breaks
                // and the literature list tag are put back around fixed phrases, and the show and
                // company names become their placeholders.
                body= body.replace("Contact Us", "<a href='mailto:[CONTACT_EMAIL]'>Contact Us</a>");
                body= body.replace("more info.", "more info.<br><br>");
                body= body.replace(show.getShowName(), "[SHOW_NAME]");
                body= body.replace(show.getCompanyName().trim(), "[EXHIBIT_COMPANY_NAME]");
                body= body.replace("brochure:", "brochure:<br><br>[LITERATURE_LIST]<br><br>");

                // Removes every occurrence of this exact empty ltr paragraph fragment.
                body = body.replaceAll("<p dir=\"ltr\">\n</p>", "");

                // The regexes match a literal backslash followed by Q or E, so every such pair in
                // the text is removed, including any typed by the user.
                body = body.replaceAll("\\\\Q","").replaceAll("\\\\E","");

                // The rebuilt text is saved on the current show before the request, and the
                // request is given the show rather than the mail fields.
                ExhibitorApp.getCurrentShow().setEmailBody(body);
                ManagedObjectContext.getInstance().save();

                // Both send controls are disabled so further taps do nothing until sendCallback
                // turns them back on.
                sendFrame.setEnabled(false);
                sendButton.setEnabled(false);

                Analytics.EulaAcceptor.trackMailSent();

                RequestDispatcher.getInstance().sendContentEmail(ExhibitorApp.getCurrentShow(), sendCallback);
            } else {
                recipientEdit.setError("Enter Recipient mail address");
            }
        }
    };

    RequestDispatcher.Callback sendCallback = new RequestDispatcher.Callback() {

        @Override
        public void onResult(boolean status, Object result, Object payload, Map meta) {

            // Controls are re-enabled on every result, then sendButton is disabled again on
            // success.
            sendFrame.setEnabled(true);
            sendButton.setEnabled(true);

            if (status) {
                // Only a non-null lead is marked as having content and saved.
                if (lead != null) {
                    lead.setHasContent(true);
                    lead.setRecordDirty(true);
                    ManagedObjectContext.getInstance().save();
                }

                JsonMap jmap = (JsonMap) result;
                setProgressBarIndeterminateVisibility(false);
                sendButton.setEnabled(false);
                Toast.makeText(ExhibitorApp.getContext(), "Mail Sent", Toast.LENGTH_LONG).show();
            } else if (result != null) {
                // On failure a non-null result is cast to String and shown as a toast; a failure
                // with a null result shows nothing.
                Toast.makeText(ExhibitorApp.getContext(), (String) result, Toast.LENGTH_LONG).show();
            }
            // The screen closes after every result, success or failure.
            SendMailActivity.this.finish();
        }
    };

    /**
     * Rebuilds the three editors from the content_email_message resource: placeholders are
     * replaced with the lead name, company, show name and one HTML link per content item, then the
     * text is split on CSI_CSI, so the resource must yield at least three parts. [CONTACT_EMAIL]
     * stays as is when the show has no contact email.
     */
    private void fillTemplate() {

        String template = getString(R.string.content_email_message);

        String firstName = lead.getFirstName() == null ? "" : lead.getFirstName();
        String lastName = lead.getLastName() == null ? "" : lead.getLastName();

        // First "Ann" with a null last name gives "Ann "; both empty gives "Guest ".
        String name = (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) ? "Guest" : firstName;
        name = name + " " + lastName;

        StringBuilder content = new StringBuilder();

        List<ShowContent> contents = ManagedObjectContext.getInstance().findContentWithContentIDs(ExhibitorApp.getCurrentShow(), contentIds);

        for (ShowContent showContent : contents) {
            // Titles are parsed as HTML and appended as text, one link followed by <br> per item.
            content.append("<a href=\"" + showContent.getContentURL() + "\">" + Html.fromHtml(showContent.getContentTitle()) + "</a><br>");
        }

        String msg = template.replace("[LEAD_NAME]", name)
                .replace("[EXHIBIT_COMPANY_NAME]", ExhibitorApp.getCurrentShow().getCompanyName())
                .replace("[SHOW_NAME]", ExhibitorApp.getCurrentShow().getShowName())
                .replace("[LITERATURE_LIST]", content.toString());

        if (ExhibitorApp.getCurrentShow().getContactEmail() != null) {
            msg = msg.replace("[CONTACT_EMAIL]", ExhibitorApp.getCurrentShow().getContactEmail());
        }

        bodyParts = msg.split("CSI_CSI");

        // Setting contentEdit's text fires its watcher, which unchecks the template box.
        contentEdit.setText(Html.fromHtml(bodyParts[0]));
        attachmentEdit.setText(Html.fromHtml(bodyParts[1]));
        footerEdit.setText(Html.fromHtml(bodyParts[2]));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_send_mail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recipients = getIntent().getStringArrayExtra(Intent.EXTRA_EMAIL);
        body = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        subject = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
        sendContents = getIntent().getStringArrayListExtra("sendContents");
        contentIds = getIntent().getStringArrayListExtra("sendContentsIDs");
        lead = ManagedObjectContext.getInstance().findLeadByID(
                getIntent().getLongExtra("selectedLead", 0));

        recipientEdit = (EditText) findViewById(R.id.emailRecipient);
        subjectEdit = (EditText) findViewById(R.id.emailSubject);
        contentEdit = (EditText) findViewById(R.id.emailContent);
        attachmentEdit = (EditText) findViewById(R.id.emailAttachment);
        footerEdit = (EditText) findViewById(R.id.emailFooter);

        sendFrame = (FrameLayout) findViewById(R.id.mailSend);
        sendButton = (CustomFontAwesomeTextView) findViewById(R.id.mailSendButton);

        templateCheckBox = (CheckBox) findViewById(R.id.use_default_template_checkbox);
        // The box is checked before its listener is attached, so this does not load the template.
        templateCheckBox.setChecked(true);

        // Only the first address is used; the intent must supply a non-null array with at least
        // one entry.
        recipient = recipients[0].trim();
        if (!TextUtils.isEmpty(recipient)) {
            recipientEdit.setText(recipient);
        }

        if (!TextUtils.isEmpty(subject)) {
            subjectEdit.setText(Html.fromHtml(subject));
        }

        // The editors are filled before the text watcher is attached below, so this prefill leaves
        // the template box checked.
        if (!TextUtils.isEmpty(body)) {
            // A body from EXTRA_TEXT must contain the CSI_CSI marker at least twice so that all
            // three parts exist.
            bodyParts = body.split("CSI_CSI");
            contentEdit.setText(Html.fromHtml(bodyParts[0]));
            attachmentEdit.setText(Html.fromHtml(bodyParts[1]));
            footerEdit.setText(Html.fromHtml(bodyParts[2]));
        }

        sendFrame.setOnClickListener(sendClickListener);
        sendButton.setOnClickListener(sendClickListener);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the message text unchecks the box, marking the text as no longer
                // the default template.
                templateCheckBox.setChecked(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        templateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                        @Override
                                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                            if (isChecked) {
                                                                Analytics.EulaAcceptor.trackTemplateEnabled();
                                                                loadTemplate(SendMailActivity.this);
                                                                // fillTemplate sets contentEdit, whose watcher
                                                                // unchecks the box; this call checks it again.
                                                                templateCheckBox.setChecked(true);
                                                            } else {
                                                                templateCheckBox.setChecked(false);
                                                            }
                                                        }
                                                    }
        );
    }

    /**
     * Static wrapper that calls fillTemplate on the given activity.
     */
    static void loadTemplate(SendMailActivity templateTask) {
        templateTask.fillTemplate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs a send-mail screen view on every start, including returns from other screens.
        EventTracker.logScreenView(this , EventTracker.ScreenType.getSendMailScreen(),this.getClass());
    }

}

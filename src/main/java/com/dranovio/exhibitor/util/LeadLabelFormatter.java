/*
 * Builds a printable summary of one trade-show lead in two forms: a ZPL label with every field
 * placed at explicit dot coordinates, and a page of "! U1" command lines for line-by-line
 * printing. For the ZPL form, buildZplLabel first reads the current show's FilterMaster rows to
 * decide which contact fields and sections appear. It then appends fields top to bottom, moving
 * the class-wide yPosition cursor through the advance helpers, with countLines estimating how far
 * wrapped text reaches. encodeHexField escapes text for ^FH fields, and the final cursor value
 * becomes the label length. Because the cursor is static and is reset only at the start of
 * buildZplLabel, each ZPL build needs to finish before another starts; buildPlainTextLabel does
 * not use the cursor or the filter rows.
 */
package com.dranovio.exhibitor.util;

import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.Demographic_Answer;
import com.dranovio.exhibitor.models.Demographic_Question;
import com.dranovio.exhibitor.models.FilterGroup;
import com.dranovio.exhibitor.models.FilterMaster;
import com.dranovio.exhibitor.models.Lead;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Qualifier;
import com.dranovio.exhibitor.models.SurveyAnswer;
import com.dranovio.exhibitor.models.SurveyQuestion;
import com.dranovio.exhibitor.models.linkers.Demographic_Question_Answer;
import com.dranovio.exhibitor.models.linkers.LinkTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * All members are static, so callers use the class without an instance; the only per-build state
 * is the yPosition cursor.
 */
public abstract class LeadLabelFormatter {

    /**
     * Y coordinate, in printer dots, where the show name is drawn; buildZplLabel copies it into
     * yPosition before placing any field.
     */
    private static int startY = 100;
    /**
     * Height of one ordinary text row in dots, used by advanceLine and advanceLines, and as the
     * base of advanceSpacer's gap of one and a half rows.
     */
    private static int lineSpacing = 23;
    /**
     * Row height used only by advanceByLines, which steps past the two header blocks printed in
     * the larger 30-dot font.
     */
    private static int wrapLineHeight = 25;

    /**
     * Current vertical print position, shared by buildZplLabel and the advance helpers. Its value
     * at the end of a build, plus a bottom margin, becomes the ^LL label length. The initial 90 is
     * overwritten by startY before buildZplLabel reads it.
     */
    private static int yPosition = 90;
    /**
     * Left edge, in dots, of every ^FO field; the 500-dot field blocks start here.
     */
    private static int xPosition = 30;

    /**
     * First argument of every "! U1 SETLP" line in buildPlainTextLabel; the ZPL builder does not
     * read it. Because it is public and mutable, a change applies to every later plain-text build.
     */
    public static String fontSize = "3";

    /**
     * Returns one complete ^XA…^XZ label. It needs a current show, since the show's name, dates,
     * company, event number and survey questions are read without a null check. Title and company
     * of the lead print whenever they are non-empty; the other contact fields and sections print
     * only when a matching filter row exists.
     */
    public static String buildZplLabel(Lead lead) {

        ManagedObjectContext database = ManagedObjectContext.getInstance();

        // Every flag starts false, so a show with no FilterMaster rows gets only the header block,
        // title, company, the visitor profile gate check and the sync warning.
        boolean showFirstName = false;
        boolean showLastName = false;
        boolean showPrimaryAddress = false;
        boolean showSecondaryAddress = false;
        boolean showCity = false;
        boolean showState = false;
        boolean showCountry = false;
        boolean showZip = false;
        boolean showPhone = false;
        boolean showFax = false;
        boolean showEmail = false;
        boolean showDemo = false;
        boolean showQualifiers = false;
        boolean showNotes = false;
        boolean showSurvey = false;

        // The filter table is queried by show_id; the event number is concatenated without quotes
        // here, whereas the FilterGroup query below quotes it.
        String[] Filtercolumns = FilterMaster.COLUMNS;

        String Filterselection = "show_id" + "=" + ExhibitorApp.getCurrentShow().getEventNumber();
        // Rows come back ordered by sequence, but order does not matter here because each row only
        // switches a flag on.
        Cursor selectedItems = database.query(
                FilterMaster.class,
                Filtercolumns,
                Filterselection,
                "sequence",
                true);
        if (selectedItems != null) {

            // Guarding with getCount skips the loop entirely for an empty result; the cursor is
            // still closed below.
            if (selectedItems.getCount() > 0 && selectedItems.moveToFirst()) {

                do {

                    // The type column must hold a non-null string, since a switch on a null String
                    // throws NullPointerException.
                    String Groupsselection = selectedItems.getString(selectedItems.getColumnIndex("type"));
                    // Unrecognised types fall through without effect, and a type that appears
                    // twice just sets the same flag again.
                    switch (Groupsselection) {
                        case "SMR_FN": {
                            showFirstName = true;
                        }
                        break;
                        case "SMR_LN": {
                            showLastName = true;
                        }
                        break;
                        case "SMR_PHN": {
                            showPhone = true;
                        }
                        break;
                        case "SMR_EMAIL": {
                            showEmail = true;
                        }
                        break;
                        case "SMR_ADDR1": {
                            showPrimaryAddress = true;
                        }
                        break;
                        case "SMR_ADDR2": {
                            showSecondaryAddress = true;
                        }
                        break;
                        case "SMR_STATE": {
                            showState = true;
                        }
                        break;
                        case "SMR_CITY": {
                            showCity = true;
                        }
                        break;
                        case "SMR_ZIP": {
                            showZip = true;
                        }
                        break;
                        case "SMR_COUN": {
                            showCountry = true;
                        }
                        break;
                        case "SMR_FAX": {
                            showFax = true;
                        }
                        break;
                        case "SMR_SURV": {
                            showSurvey = true;
                        }
                        break;
                        case "SMR_NOTE": {
                            showNotes = true;
                        }
                        break;
                        case "SMR_QUAL": {
                            showQualifiers = true;
                        }
                        break;
                        case "SMR_DEMO": {
                            showDemo = true;
                        }
                        break;
                    }

                } while (selectedItems.moveToNext());

            }
            // Closed only when the query returned a cursor; a null result leaves every flag false.
            selectedItems.close();

        }

        // Resetting here makes each label start from the same height, whatever an earlier build
        // left in the shared cursor.
        yPosition = startY;

        // Estimates wrapped rows for the show name at 30 visible characters per row, after
        // fromHtml strips markup. For example, 45 characters give 45 / 30 = 1, plus 1 = 2 rows;
        // exactly 30 characters also give 2 rows.
        int numberOfLines = Html.fromHtml(ExhibitorApp.getCurrentShow().showName).length() / 30;
        numberOfLines += 1;

        StringBuilder tempString = new StringBuilder();
        // ^CI28 selects UTF-8 so the hex-escaped bytes from encodeHexField print as multi-byte
        // characters. "(HEIGHT)" is a marker inside ^LL that is replaced once the final cursor
        // position is known.
        tempString.append("^XA^CI28^LL(HEIGHT)^FX Show name , date.");

        // Box
        tempString.append("^FO");
        // The rule is drawn at the fixed y of 10, above startY, so it never moves with the cursor.
        tempString.append(xPosition);
        tempString.append(",");
        tempString.append(10);
        // ^GB500,1,2 draws a box 500 dots wide and 1 high with a border of 2, which prints as a
        // horizontal line across the field width.
        tempString.append("^GB500,1,2^FS");

        // Hex-escaped because the field below uses ^FH, so characters such as ^ or ~ in the name
        // cannot be read as ZPL commands.
        String showName = encodeHexField(Html.fromHtml(ExhibitorApp.getCurrentShow().showName).toString());
        tempString.append("^FO");
        tempString.append(xPosition);
        tempString.append(",");
        tempString.append(yPosition);
        // ^FB500,n,0,C,0 wraps the name into at most n centred rows within 500 dots; n must be
        // large enough or later rows are dropped by the printer.
        tempString.append(" ^FB500,");
        tempString.append(numberOfLines);
        tempString.append(",0,C,0");
        // Font 0, normal orientation, 30 dots high and wide; this larger size is why
        // advanceByLines uses the 25-dot row height after it.
        tempString.append("^A0N,");
        tempString.append(30);
        tempString.append(",");
        tempString.append(30);
        tempString.append("^FH^FD");
        tempString.append(showName);
        tempString.append("^FS");

        // Moves past the wrapped show name, 25 dots per estimated row; two rows move the cursor
        // from 100 to 150.
        advanceByLines(numberOfLines);
        tempString.append("^FO");
        tempString.append(xPosition);
        tempString.append(",");
        tempString.append(yPosition);
        tempString.append("^FB500,1,0,C,0^A0N,");
        tempString.append(20);
        tempString.append(",");
        tempString.append(20);
        // Plain ^FD without ^FH, so the formatted dates are sent as they are.
        tempString.append("^FD");
        tempString.append(ExhibitorApp.formatShortDate(ExhibitorApp.getCurrentShow().getStartTime()));
        tempString.append("-");
        tempString.append(ExhibitorApp.formatShortDate(ExhibitorApp.getCurrentShow().getStopTime()));
        tempString.append("^FS");


        advanceLine();
        // Uses the same 30-characters-per-row estimate as the show name; numberOfLines is reused
        // for the rest of the method.
        String companyName = Html.fromHtml(ExhibitorApp.getCurrentShow().getCompanyName()).toString();
        numberOfLines = companyName.length() / 30;
        numberOfLines += 1;
        tempString.append("^FO");
        tempString.append(xPosition);
        tempString.append(",");
        tempString.append(yPosition);
        tempString.append("^FB500,");
        tempString.append(numberOfLines);
        tempString.append(",0,C,0^A0N,");
        tempString.append(30);
        tempString.append(",");
        tempString.append(30);
        tempString.append("^FH^FD");
        tempString.append(encodeHexField(companyName));
        tempString.append("^FS");


        // Steps past the company block before the lead number; the lead number and the badge row
        // share no further spacing.
        advanceByLines(numberOfLines);
        tempString.append("^FO");
        tempString.append(xPosition);
        tempString.append(",");
        tempString.append(yPosition);
        tempString.append("^FB500,1,0,C,0^A0N,");
        tempString.append(20);
        tempString.append(",");
        tempString.append(20);
        tempString.append("^FDLead #");
        // The per-show lead order is printed as-is with no escaping.
        tempString.append(lead.getOrderOfLeadForThisShow());
        tempString.append("^FS");

        // skipping one line space
        advanceSpacer();


        // The badge field is left-aligned and the timestamp below is right-aligned at the same y,
        // so both print on one row. Leads with a duplicate order above 1 get a suffix; for example
        // an order of 3 yields " (3) ".
        if (!TextUtils.isEmpty(lead.getBadgeNumber())) {
            String appendNumber = "";
            if (lead.getDuplicateOrder() > 1) {
                appendNumber = " (" + lead.getDuplicateOrder() + ") ";
            }

            tempString.append("^FO");
            tempString.append(xPosition);
            tempString.append(",");
            tempString.append(yPosition);
            tempString.append("^FB500,1,0,L,0^A0N,");
            tempString.append(20);
            tempString.append(",");
            tempString.append(20);
            tempString.append("^FH^FD");
            tempString.append("Badge No. ");
            tempString.append(encodeHexField(Html.fromHtml(lead.getBadgeNumber()).toString()));
            // The suffix is appended after the escaped badge text without escaping; it holds only
            // spaces, digits and parentheses.
            tempString.append(appendNumber);
            tempString.append("^FS");

        }


        // No cursor move precedes this field, which is what places the creation time on the badge
        // row.
        tempString.append("^FO");
        tempString.append(xPosition);
        tempString.append(",");
        tempString.append(yPosition);
        tempString.append("^FB500,1,0,R,0^A0N,");
        tempString.append(20);
        tempString.append(",");
        tempString.append(20);
        tempString.append("^FD");
        tempString.append(ExhibitorApp.formatShortDate(lead.getCreatedTime()));
        tempString.append(" ");
        tempString.append(ExhibitorApp.formatTime(lead.getCreatedTime()));
        tempString.append("^FS");

        // The asset ID line appears only when a saved password exists, on its own row below the
        // badge row.
        if (!TextUtils.isEmpty(ExhibitorApp.getSavedPassword())) {

            advanceLine();
            tempString.append("^FO");
            tempString.append(xPosition);
            tempString.append(",");
            tempString.append(yPosition);
            tempString.append("^FB500,1,0,L,0^A0N,");
            tempString.append(20);
            tempString.append(",");
            tempString.append(20);
            tempString.append("^FDAsset ID: ");
            tempString.append(ExhibitorApp.getSavedPassword());
            tempString.append("^FS");
        }

        // Leaves a gap of one and a half rows (34 dots) between the header block and the lead's
        // contact details.
        advanceSpacer();

        // Lead details

        // name
        StringBuilder tempName = new StringBuilder();
        // First and last name are joined with a space; when only the last name is shown, the
        // result starts with that space.
        if (showFirstName && !TextUtils.isEmpty(lead.getFirstName())) {
            tempName.append(Html.fromHtml(lead.getFirstName()));
        }
        if (showLastName && !TextUtils.isEmpty(lead.getLastName())) {
            tempName.append(" ");
            tempName.append(Html.fromHtml(lead.getLastName()));
        }

        // TextUtils.isEmpty accepts any CharSequence, so the builder is tested directly without
        // converting it.
        if (!TextUtils.isEmpty(tempName)) {
            tempString.append("^FO");

            tempString.append(xPosition);
            tempString.append(",");
            tempString.append(yPosition);
            tempString.append("^A0N,");
            tempString.append(20);
            tempString.append(",");
            tempString.append(20);
            tempString.append("^FH^FD");
            // The joined name is run through fromHtml and escaped as one field.
            tempString.append(encodeHexField(Html.fromHtml(tempName.toString()).toString()));
            tempString.append("^FS");

            advanceLine();
        }

        // The title has no filter flag and prints whenever the lead has one.
        if (!TextUtils.isEmpty(lead.getLeadTitle())) {
            tempString.append("^FO");
            tempString.append(xPosition);
            tempString.append(",");
            tempString.append(yPosition);
            tempString.append("^A0N,");
            tempString.append(20);
            tempString.append(",");
            tempString.append(20);
            tempString.append("^FH^FD");
            tempString.append(encodeHexField(Html.fromHtml(lead.getLeadTitle()).toString()));
            tempString.append("^FS");

            advanceLine();
        }
        // Like the title, the lead's company is printed without consulting a filter flag.
        if (!TextUtils.isEmpty(lead.getPrimaryCompanyName())) {
            tempString.append("^FO");

            tempString.append(xPosition);
            tempString.append(",");
            tempString.append(yPosition);
            tempString.append("^A0N,");
            tempString.append(20);
            tempString.append(",");
            tempString.append(20);
            tempString.append("^FH^FD");
            tempString.append(encodeHexField(Html.fromHtml(lead.getPrimaryCompanyName()).toString()));
            tempString.append("^FS");
            advanceLine();
        }

        // Each address line gets its own row only when its flag is set and the value is non-empty.
        if (showPrimaryAddress && !TextUtils.isEmpty(lead.getPrimaryAddress())) {
            tempString.append("^FO");
            tempString.append(xPosition);
            tempString.append(",");
            tempString.append(yPosition);
            tempString.append("^A0N,");
            tempString.append(20);
            tempString.append(",");
            tempString.append(20);
            tempString.append("^FH^FD");
            tempString.append(encodeHexField(Html.fromHtml(lead.getPrimaryAddress()).toString()));
            tempString.append("^FS");

            advanceLine();
        }
        if (showSecondaryAddress && !TextUtils.isEmpty(lead.getSecondaryAddress())) {
            tempString.append("^FO");
            tempString.append(xPosition);
            tempString.append(",");
            tempString.append(yPosition);
            tempString.append("^A0N,");
            tempString.append(20);
            tempString.append(",");
            tempString.append(20);
            tempString.append("^FH^FD");
            tempString.append(encodeHexField(Html.fromHtml(lead.getSecondaryAddress()).toString()));
            tempString.append("^FS");

            advanceLine();
        }

        // City, state and country are escaped one by one so the separators between them stay
        // literal. With all four parts it reads like "City, State, Country Zip"; the zip code is
        // appended without escaping.
        StringBuilder tempAddress = new StringBuilder();
        if (showCity && !TextUtils.isEmpty(lead.getCity())) {
            tempAddress.append(encodeHexField(Html.fromHtml(lead.getCity()).toString()));
            tempAddress.append(", ");
        }
        if (showState && !TextUtils.isEmpty(lead.getStateName())) {
            tempAddress.append(encodeHexField(Html.fromHtml(lead.getStateName()).toString()));
            tempAddress.append(", ");
        }
        if (showCountry && !TextUtils.isEmpty(lead.getCountry())) {
            tempAddress.append(encodeHexField(Html.fromHtml(lead.getCountry()).toString()));
            tempAddress.append(" ");
        }
        if (showZip && !TextUtils.isEmpty(lead.getZipCode())) {
            tempAddress.append(lead.getZipCode());
        }

        // The combined locality prints on a single row without a field block, so it is not
        // wrapped.
        if (tempAddress.length() > 0) {
            tempString.append("^FO");
            tempString.append(xPosition);
            tempString.append(",");
            tempString.append(yPosition);
            tempString.append("^A0N,");
            tempString.append(20);
            tempString.append(",");
            tempString.append(20);
            tempString.append("^FH^FD");
            tempString.append(tempAddress);
            tempString.append("^FS");

            advanceLine();
        }

        // Phone is left-aligned and fax right-aligned with no cursor move between them, so the two
        // share one row.
        if (showPhone && !TextUtils.isEmpty(lead.getPhoneNumber())) {
            tempString.append("^FO");
            tempString.append(xPosition);
            tempString.append(",");
            tempString.append(yPosition);
            tempString.append("^FB500,1,0,L,0^A0N,");
            tempString.append(20);
            tempString.append(",");
            tempString.append(20);
            tempString.append("^FDPH: ");
            tempString.append(lead.getPhoneNumber());
            tempString.append("^FS");
        }
        if (showFax && !TextUtils.isEmpty(lead.getFaxNumber())) {
            tempString.append("^FO");
            tempString.append(xPosition);
            tempString.append(",");
            tempString.append(yPosition);
            tempString.append("^FB500,1,0,R,0^A0N,");
            tempString.append(20);
            tempString.append(",");
            tempString.append(20);
            tempString.append("^FDFX: ");
            tempString.append(lead.getFaxNumber());
            tempString.append("^FS");
        }
        // This test uses the raw values, not the flags, so a phone, fax or email that is present
        // but hidden still moves the cursor down one row.
        if (!TextUtils.isEmpty(lead.getPhoneNumber()) || !TextUtils.isEmpty(lead.getFaxNumber()) || !TextUtils.isEmpty(lead.getEmailAddress())) {
            advanceLine();
        }

        // The duplicate suffix goes on the email only when there is no badge number, so a label
        // shows it at most once.
        if (showEmail && !TextUtils.isEmpty(lead.getEmailAddress())) {
            String appendNumber = "";
            if (TextUtils.isEmpty(lead.getBadgeNumber()) && lead.getDuplicateOrder() > 1) {
                appendNumber = " (" + lead.getDuplicateOrder() + ") ";
            }

            tempString.append("^FO");
            tempString.append(xPosition);
            tempString.append(",");
            tempString.append(yPosition);
            tempString.append("^A0N,");
            tempString.append(20);
            tempString.append(",");
            tempString.append(20);
            tempString.append("^FH^FD");
            tempString.append("EM: ");
            tempString.append(encodeHexField(Html.fromHtml(lead.getEmailAddress()).toString()));
            tempString.append(appendNumber);
            tempString.append("^FS");
        }

        // skipping one line space
        advanceSpacer();

        // Demographic questions

        String[] columns = FilterGroup.COLUMNS;
        // Looks for a visitor-profile group for this event; without at least one such row the
        // demographic section is skipped even if showDemo is set.
        String selection = "eventId" + "=" + "'" + ExhibitorApp.getCurrentShow().getEventNumber() + "'";
        selection += (" AND " + "type" + " IN " + "('" + "SMR_DEMO" + "') ");
        Cursor cursor = database.query(
                FilterGroup.class,
                columns,
                selection,
                "sequence",
                true);

        // Both a non-empty group result and showDemo are needed to print the section; the lookups
        // below still run when only the first holds.
        if (cursor != null && cursor.getCount() > 0) {

            ManagedObjectContext managedObjectContext = ManagedObjectContext.getInstance();
            // answers are this lead's demographic answers, questions starts with the questions
            // already matched to them, and linkTables holds every question–answer link row.
            List<Demographic_Answer> answers = managedObjectContext.findAllDemographicsAnswerByLeadId(lead.getID());
            List<Demographic_Question> questions = managedObjectContext.findAllQuestionsForLead(answers);
            List linkTables = managedObjectContext.getListForType(Demographic_Question_Answer.class);

            // Adds any question linked to one of the lead's answers that findAllQuestionsForLead
            // did not return; contains prevents duplicates. The scan costs answers × link rows.
            for (Demographic_Answer ans : answers) {

                for (LinkTable linkTable : (List<LinkTable>) linkTables) {

                    if (linkTable.getID(Demographic_Answer.class) == ans.getID()) {
                        Demographic_Question ques = managedObjectContext.findDemographicQuestionByID(linkTable.getID(Demographic_Question.class));

                        if (!questions.contains(ques))
                            questions.add(ques);
                    }
                }
            }

            if (showDemo && questions.size() > 0) {
                // Questions are printed in display-sequence order, so their numbering follows that
                // order.
                questions = managedObjectContext.sortQuestionsByDisplaySequence(questions);

                tempString.append("^FO");
                tempString.append(xPosition);
                tempString.append(",");
                tempString.append(yPosition);
                tempString.append("^A0N,");
                tempString.append(20);
                tempString.append(",");
                tempString.append(20);
                tempString.append("^FD");
                tempString.append("VISITOR PROFILE");
                tempString.append("^FS");

                advanceLine();

                // count numbers only questions that actually print, so a question with no usable
                // answers does not leave a gap.
                int count = 1;

                for (int i = 0; i < questions.size(); i++) {

                    Demographic_Question question = questions.get(i);
                    // Collects this lead's answers linked to the current question, dropping
                    // answers whose text is empty.
                    List<Demographic_Answer> filteredAnswers = new ArrayList<>();
                    for (LinkTable linkTable : (List<LinkTable>) linkTables) {

                        if (linkTable.getID(Demographic_Question.class) == question.getID()) {
                            for (Demographic_Answer ans : answers) {
                                if (linkTable.getID(Demographic_Answer.class) == ans.getID()) {
                                    if (!TextUtils.isEmpty(ans.answerText))
                                        filteredAnswers.add(ans);
                                }
                            }
                        }
                    }

                    // Answers under a question follow display sequence, and only the first of them
                    // carries the "A" number.
                    filteredAnswers = managedObjectContext.sortAnswersByDisplaySequence(filteredAnswers);

                    // A question whose answers were all filtered out prints nothing, and because
                    // the answer loop then does not run, count is not advanced.
                    if (filteredAnswers.size() > 0) {
                        //Question
                        //=================
                        String displayText = Html.fromHtml(question.getQuestionText()).toString();
                        // The line estimate includes the "Q<n>: " prefix because that prefix is
                        // printed inside the same field block.
                        numberOfLines = countLines("Q" + count + ": " + displayText);
                        // Logs each printed question text at error level.
                        Log.e("QUES:", displayText);

                        tempString.append("^FO");
                        tempString.append(xPosition);
                        tempString.append(",");
                        tempString.append(yPosition);
                        tempString.append("^FB500,");
                        tempString.append(numberOfLines);          //number of lines
                        // The 3 is extra dots between wrapped rows inside the block; the cursor
                        // still advances 23 dots per estimated row.
                        tempString.append(",3,L,0^A0N,");
                        tempString.append(20);
                        tempString.append(",");
                        tempString.append(20);
                        tempString.append("^FH^FD");
                        tempString.append("Q");
                        tempString.append(count);
                        tempString.append(": ");
                        tempString.append(encodeHexField(displayText));
                        tempString.append("^FS");

                        // Moves past the question block by lineSpacing per estimated row, so a
                        // two-row question moves 46 dots.
                        advanceLines(numberOfLines);
                    }

                    //Answers
                    //=================
                    for (int j = 0; j < filteredAnswers.size(); j++) {
                        // Each answer gets its own field block sized from its own line estimate.
                        String displayText = Html.fromHtml(filteredAnswers.get(j).getAnswerText()).toString();
                        numberOfLines = countLines("A" + count + ": " + displayText);
                        tempString.append("^FO");
                        tempString.append(xPosition);
                        tempString.append(",");
                        tempString.append(yPosition);
                        tempString.append("^FB500,");
                        tempString.append(numberOfLines);
                        tempString.append(",3,L,0^A0N,");
                        tempString.append(20);
                        tempString.append(",");
                        tempString.append(20);
                        tempString.append("^FH^FD");

                        // The first answer reads "A<n>: …" and later ones use two spaces in place
                        // of "A<n>", so continued answers line up beneath it.
                        if (j == 0) {
                            tempString.append("A");
                            tempString.append(count);
                        } else {
                            tempString.append("  ");
                        }
                        tempString.append(": ");
                        tempString.append(encodeHexField(displayText));
                        tempString.append("^FS");

                        //Adding spacing after answers
                        advanceLines(numberOfLines);

                        // The number advances after the last answer so the next printed question
                        // and its answers share the next number.
                        if (j == filteredAnswers.size() - 1) {
                            count++;
                        }

                        // Answers of one or two rows get an extra blank row after them; longer
                        // answers do not.
                        if (numberOfLines == 1 || numberOfLines == 2)
                            advanceLine();
                    }
                }
            }
        }

        // Closed here whether or not the demographic section printed.
        if (cursor != null) {
            cursor.close();
        }

        // Lead notes
        if (showNotes && !TextUtils.isEmpty(lead.getNotes())) {
            // The heading takes one row before the notes block.
            tempString.append("^FO");
            tempString.append(xPosition);
            tempString.append(",");
            tempString.append(yPosition);
            tempString.append("^A0N,");
            tempString.append(20);
            tempString.append(",");
            tempString.append(20);
            tempString.append("^FD");
            tempString.append("NOTES");
            tempString.append("^FS");

            advanceLine();

            // The raw notes string is printed, while the line estimate below uses its
            // markup-stripped form.
            String notes = lead.getNotes();
            Log.e("PrintNotes", notes);
            // Adds one row per newline to the wrap estimate. For example, notes measuring 680 dots
            // with two newlines give 2 + 2 = 4 rows.
            numberOfLines = countLines("" + Html.fromHtml(notes));
            numberOfLines = numberOfLines + (notes.length() - notes.replace("\n", "").length());
            // Each newline becomes the two characters backslash and ampersand, which are then
            // hex-escaped with the rest of the notes.
            notes = notes.replace("\n", "\\&");
            Log.e("PrintNotes", notes);
            notes = encodeHexField(notes);
            Log.e("PrintNotes", notes);

            tempString.append("^FO");
            tempString.append(xPosition);
            tempString.append(",");
            tempString.append(yPosition);
            tempString.append("^FB500,");
            tempString.append(numberOfLines);
            tempString.append(",3,L,0^A0N,");
            tempString.append(20);
            tempString.append(",");
            tempString.append(20);
            tempString.append("^FH^FD");
            tempString.append(notes);
            tempString.append("^FS");

            // Moves past the notes using the combined row count, 23 dots per row.
            advanceLines(numberOfLines);

        }

        // One row is added here whether or not notes were printed.
        advanceLine();

        // Qualifiers
        List<Qualifier> leadQualifiersList = ManagedObjectContext.getInstance().findQualifiersForLead(lead);
        // Qualifiers print in the order findQualifiersForLead returns them, each on one unwrapped
        // row.
        if (showQualifiers && leadQualifiersList.size() > 0) {

            tempString.append("^FO");
            tempString.append(xPosition);
            tempString.append(",");
            tempString.append(yPosition);
            tempString.append("^A0N,");
            tempString.append(20);
            tempString.append(",");
            tempString.append(20);
            tempString.append("^FD");
            tempString.append("QUALIFIERS");
            tempString.append("^FS");

            advanceLine();

            for (int j = 0; j < leadQualifiersList.size(); j++) {

                // Markup is stripped before escaping, so entities become the characters they stand
                // for.
                String displayText = leadQualifiersList.get(j).getQualifierName();
                displayText = Html.fromHtml(displayText).toString();
                displayText = encodeHexField(displayText);

                tempString.append("^FO");
                tempString.append(xPosition);
                tempString.append(",");
                tempString.append(yPosition);
                tempString.append("^A0N,");
                tempString.append(20);
                tempString.append(",");
                tempString.append(20);
                tempString.append("^FH^FD");
                tempString.append(displayText);
                tempString.append("^FS");

                // The last qualifier is followed by the wider spacer so the next section starts
                // with a gap.
                if (j == leadQualifiersList.size() - 1) {
                    advanceSpacer();
                } else {
                    advanceLine();
                }
            }
        }

        // Survey questions
        List<SurveyQuestion> surveyQuestions = ExhibitorApp.getCurrentShow().getSurveyQuestionsForShow();
        // Questions are sorted by SID, ascending, in the list returned for the show before any are
        // printed.
        if (showSurvey && surveyQuestions.size() > 0) {

            //Sort questions based on SID
            Collections.sort(surveyQuestions, Comparator.comparingInt(SurveyQuestion::getQuestionSID));

            // Keeps the "SURVEY QUESTIONS" heading to a single print, placed before the first
            // question that has answers for this lead.
            boolean isFirstQuestion = true;
            for (int q = 0; q < surveyQuestions.size(); q++) {

                // Answers are fetched per question, so questions without an answer from this lead
                // are skipped entirely.
                List<SurveyAnswer> surveyAnswers = ManagedObjectContext.getInstance().findSurveyAnswersForLead(lead, surveyQuestions.get(q));
                if (surveyAnswers.size() > 0) {
                    //Sort answers based on SID, descending
                    surveyAnswers.sort((answer1, answer2) -> answer2.getAnswerSID() - answer1.getAnswerSID());

                    //This is to print the questions header (SURVEY QUESTIONS) on printout.
                    if (isFirstQuestion) {
                        // Cleared here so later answered questions do not repeat the heading.
                        isFirstQuestion = false;
                        tempString.append("^FO");
                        tempString.append(xPosition);
                        tempString.append(",");
                        tempString.append(yPosition);
                        tempString.append("^A0N,");
                        tempString.append(20);
                        tempString.append(",");
                        tempString.append(20);
                        tempString.append("^FD");
                        tempString.append("SURVEY QUESTIONS");
                        tempString.append("^FS");

                        advanceLine();
                    }

                    // Numbering uses the question's position in the sorted list, so skipped
                    // questions leave gaps; Q1 can be followed by Q3.
                    String displayText = surveyQuestions.get(q).getQuestionText();
                    displayText = Html.fromHtml(displayText).toString();
                    // The estimate is taken from the text before whitespace is collapsed on the
                    // print line below, so runs of spaces can raise it.
                    numberOfLines = countLines("Q" + (q + 1) + ": " + displayText);

                    tempString.append("^FO");
                    tempString.append(xPosition);
                    tempString.append(",");
                    tempString.append(yPosition);
                    tempString.append("^FB500,");
                    tempString.append(numberOfLines);          //number of lines
                    // Survey blocks use 1 extra dot between wrapped rows, against 3 for
                    // demographic blocks.
                    tempString.append(",1,L,0^A0N,");
                    tempString.append(20);
                    tempString.append(",");
                    tempString.append(20);
                    tempString.append("^FH^FD");
                    tempString.append("Q");
                    tempString.append(q + 1);
                    tempString.append(": ");
                    // Runs of whitespace, including newlines, are collapsed to single spaces in
                    // the printed question.
                    displayText = surveyQuestions.get(q).getQuestionText().replaceAll("\\s+", " ");
                    tempString.append(encodeHexField(Html.fromHtml(displayText).toString()));
                    tempString.append("^FS");

                    if (numberOfLines > 1)
                        advanceLines(numberOfLines);//Adding extra spacing after questions
                    else advanceLine();
                    //Answers
                    //=================
                    for (int j = 0; j < surveyAnswers.size(); j++) {

                        // Measured with the "A<n>: " prefix that is printed in the same block.
                        numberOfLines = countLines("A" + (q + 1) + ": " + Html.fromHtml(surveyAnswers.get(j).getAnswerText()));

                        displayText = surveyAnswers.get(j).getAnswerText();
                        displayText = encodeHexField(Html.fromHtml(displayText).toString());
                        // Logs every escaped survey answer at error level.
                        Log.e("Printer", "Surveys-----" + displayText);

                        tempString.append("^FO");
                        tempString.append(xPosition);
                        tempString.append(",");
                        tempString.append(yPosition);
                        tempString.append("^FB500,");
                        tempString.append(numberOfLines);
                        tempString.append(",1,L,0^A0N,");
                        tempString.append(20);
                        tempString.append(",");
                        tempString.append(20);
                        tempString.append("^FH^FD");
                        tempString.append("A");
                        tempString.append(q + 1);
                        tempString.append(": ");
                        tempString.append(displayText);
                        tempString.append("^FS");

                        //Adding spacing after answer

                        if (j == surveyAnswers.size() - 1) {
                            // After the last answer, a multi-row block advances one row less than
                            // its estimate; three rows advance 46 dots instead of 69. A single-row
                            // last answer gets the wider 34-dot spacer.
                            if (numberOfLines > 1) {
                                numberOfLines--;
                                advanceLines(numberOfLines);
                            } else
                                advanceSpacer();
                        } else if (numberOfLines > 1) {
                            // Between answers, blocks over three rows also advance one row less; a
                            // four-row answer advances 69 dots, while two or three rows advance in
                            // full and one row advances 23.
                            if (numberOfLines > 3) numberOfLines--;
                            advanceLines(numberOfLines);
                        } else advanceLine();
                    }
                }
            }
        }

        // A lead that has never synced gets a centred warning as its final printed row.
        if (lead.syncStatus == Lead.LeadSyncStatus.LeadSyncStatus_NeverSynced) {

            tempString.append("^FO");
            tempString.append(xPosition);
            tempString.append(",");
            tempString.append(yPosition);
            tempString.append("^FB500,1,0,C,0^A0N,");
            tempString.append(20);
            tempString.append(",");
            tempString.append(20);
            tempString.append("^FD ");
            tempString.append("Lead needs to be synced");
            tempString.append("^FS");

            advanceLine();
        }
        // Adds a 300-dot bottom margin, so the label length is the last content position plus 300.
        yPosition += 300;

        // ^XZ closes the label format; the height substitution below works on the whole string
        // including this terminator.
        tempString.append("^XZ");
        // ^LL needs the label length, which is only known once the last field is placed. The final
        // cursor value therefore replaces the "(HEIGHT)" placeholder written into the header. That
        // text is always appended first, so indexOf never returns -1 here.
        int endPos = tempString.indexOf("(HEIGHT)");
        return tempString.replace(endPos, endPos + "(HEIGHT)".length(), yPosition + "").toString();
    }

    /**
     * Returns a line-oriented page as "! U1" command lines and text rows separated by CRLF. Unlike
     * buildZplLabel it reads no filter rows, so every non-empty field and section is printed, and
     * text is sent without hex escaping.
     */
    public static String buildPlainTextLabel(Lead lead) {

        StringBuilder temp = new StringBuilder();

        // Built up front because it is inserted between the lead number and the timestamp, with
        // its own CRLF; it stays empty when there is no badge.
        StringBuilder bageNo = new StringBuilder();
        if (!TextUtils.isEmpty(lead.getBadgeNumber())) {
            String appendNumber = "";
            if (lead.getDuplicateOrder() > 1) {
                appendNumber = " (" + lead.getDuplicateOrder() + ") ";
            }

            bageNo.append("Badge No. ");
            bageNo.append(lead.getBadgeNumber());
            bageNo.append(appendNumber);
            bageNo.append("\r\n");
        }
        // Header details

        temp.append("! U1 BEGIN-PAGE \n");
        // BEGIN-PAGE, the layout settings and the final END-PAGE bracket all content written
        // between them.
        temp.append("! U1 JOURNAL \n");
        temp.append("! U1 SET-TOF 20 \n");
        temp.append("! U1 PAGE-WIDTH 550 \n");
        temp.append("! U1 SETLF 5\n");
        // SETLP lines take fontSize followed by two fixed numbers; each section heading reuses the
        // " 0 24" pair.
        temp.append("! U1 SETLP ");
        temp.append(fontSize);
        temp.append(" 1 35\n");
        temp.append("! U1 SETBOLD 1\n");
        temp.append("! U1 CENTER \n");
        // Markup is stripped so entities in the show name print as characters.
        temp.append(Html.fromHtml(ExhibitorApp.getCurrentShow().showName));
        temp.append("\r\n");
        temp.append("! U1 SETBOLD 0 \n");

        temp.append("! U1 SETLF 3\n");
        temp.append("! U1 SETLP ");
        temp.append(fontSize);
        temp.append(" 0 20\n");

        temp.append("! U1 CENTER\n");
        temp.append(ExhibitorApp.formatShortDate(ExhibitorApp.getCurrentShow().getStartTime()));
        temp.append("-");
        temp.append(ExhibitorApp.formatShortDate(ExhibitorApp.getCurrentShow().getStopTime()));
        temp.append("\r\n");
        temp.append(Html.fromHtml(ExhibitorApp.getCurrentShow().getCompanyName()));
        temp.append("\r\n");
        temp.append("Lead #");
        temp.append(lead.getOrderOfLeadForThisShow());
        temp.append("\r\n");
        // Appending the empty builder adds nothing when the lead has no badge.
        temp.append(bageNo);
        temp.append(ExhibitorApp.formatShortDate(lead.getCreatedTime()));
        temp.append(" ");
        temp.append(ExhibitorApp.formatTime(lead.getCreatedTime()));
        // Two extra newlines separate the timestamp from the asset ID or the contact block.
        temp.append("\r\n\n\n");

        // The asset ID is the saved password, printed only when one is set.
        if (!TextUtils.isEmpty(ExhibitorApp.getSavedPassword())) {
            temp.append("Asset ID: ");
            temp.append(ExhibitorApp.getSavedPassword());
            temp.append("\r\n");
        }

        // The blank line below is emitted under a larger SETLF value, which is then set back
        // lower; the same pattern opens each later section.
        temp.append("! U1 SETLF 20\n");
        // Lead details
        temp.append("\r\n");

        temp.append("! U1 SETLF 6\n");
        temp.append("! U1 SETLP ");
        temp.append(fontSize);
        temp.append(" 0 24\n");

        StringBuilder tempName = new StringBuilder();
        // Name, title, company and address lines print whenever non-empty; there are no flags in
        // this builder.
        if (!TextUtils.isEmpty(lead.getFirstName())) {
            tempName.append(Html.fromHtml(lead.getFirstName()));
        }
        if (!TextUtils.isEmpty(lead.getLastName())) {
            tempName.append(" ");
            tempName.append(Html.fromHtml(lead.getLastName()));
        }

        if (!TextUtils.isEmpty(tempName)) {
            temp.append(tempName);
            temp.append("\r\n");
        }

        if (!TextUtils.isEmpty(lead.getLeadTitle())) {
            temp.append(Html.fromHtml(lead.getLeadTitle()));
            temp.append("\r\n");
        }

        if (!TextUtils.isEmpty(lead.getPrimaryCompanyName())) {
            temp.append(Html.fromHtml(lead.getPrimaryCompanyName()));
            temp.append("\r\n");
        }

        if (!TextUtils.isEmpty(lead.getPrimaryAddress())) {
            temp.append(Html.fromHtml(lead.getPrimaryAddress()));
            temp.append("\r\n");
        }
        if (!TextUtils.isEmpty(lead.getSecondaryAddress())) {
            temp.append(Html.fromHtml(lead.getSecondaryAddress()));
            temp.append("\r\n");
        }

        StringBuilder tempAddress = new StringBuilder();
        // Same city, state, country and zip joining as the label, without escaping.
        if (!TextUtils.isEmpty(lead.getCity())) {
            tempAddress.append(Html.fromHtml(lead.getCity()));
            tempAddress.append(", ");
        }
        if (!TextUtils.isEmpty(lead.getStateName())) {
            tempAddress.append(Html.fromHtml(lead.getStateName()));
            tempAddress.append(", ");
        }
        if (!TextUtils.isEmpty(lead.getCountry())) {
            tempAddress.append(Html.fromHtml(lead.getCountry()));
            tempAddress.append(" ");
        }
        if (!TextUtils.isEmpty(lead.getZipCode())) {
            tempAddress.append(lead.getZipCode());
        }

        if (tempAddress.length() > 0) {
            temp.append(tempAddress);
            // The extra newline separates the locality from the phone, fax and email lines.
            temp.append("\r\n\n");
        }

        if (!TextUtils.isEmpty(lead.getPhoneNumber())) {
            temp.append("PH: ");
            temp.append(lead.getPhoneNumber());
            temp.append("\r\n");
        }
        if (!TextUtils.isEmpty(lead.getFaxNumber())) {
            temp.append("FX: ");
            temp.append(lead.getFaxNumber());
            temp.append("\r\n");
        }

        // As on the label, the duplicate suffix goes on the email only when no badge number was
        // printed.
        if (!TextUtils.isEmpty(lead.getEmailAddress())) {
            String appendNumber = "";
            if (TextUtils.isEmpty(lead.getBadgeNumber()) && lead.getDuplicateOrder() > 1) {
                appendNumber = " (" + lead.getDuplicateOrder() + ") ";
            }
            temp.append("EM: ");
            temp.append(lead.getEmailAddress());
            temp.append(appendNumber);
            temp.append("\r\n");
        }

        // Demographic questions
        List<Demographic_Answer> answers = ManagedObjectContext.getInstance().findAllDemographicsAnswerByLeadId(lead.getID());
        // Uses only the questions returned for the answers; unlike the label there is no
        // link-table expansion and no display-sequence sort.
        List<Demographic_Question> questions = ManagedObjectContext.getInstance().findAllQuestionsForLead(answers);
        List linkTables = ManagedObjectContext.getInstance().getListForType(Demographic_Question_Answer.class);

        // The section prints whenever the lead has questions, with no group check, and each
        // question is numbered by its position j + 1.
        if (questions.size() > 0) {
            temp.append("! U1 SETLF 15\n");
            temp.append("\r\n");

            temp.append("! U1 SETLF 5\n");
            temp.append("! U1 SETLP ");
            temp.append(fontSize);
            temp.append(" 0 24\n");
            temp.append("! U1 SETBOLD 1 \n");
            temp.append("VISITOR PROFILE");
            temp.append(" \r\n");
            temp.append("! U1 SETBOLD 0 \n");

            // Every answer linked to the question is printed, including empty ones, and each is
            // labelled "A<n>".
            for (int j = 0; j < questions.size(); j++) {
                Demographic_Question question = questions.get(j);
                temp.append("Q");
                temp.append(j + 1);
                temp.append(": ");
                temp.append(Html.fromHtml(question.getQuestionText()));
                temp.append("\r\n");

                for (LinkTable linkTable : (List<LinkTable>) linkTables) {

                    // For each link row of this question, scans the lead's answers for the one it
                    // points to, costing questions × links × answers.
                    if (linkTable.getID(Demographic_Question.class) == question.getID()) {
                        for (Demographic_Answer ans : answers) {
                            if (linkTable.getID(Demographic_Answer.class) == ans.getID()) {
                                temp.append("A");
                                temp.append(j + 1);
                                temp.append(": ");
                                temp.append(Html.fromHtml(ans.getAnswerText()));
                                temp.append("\r\n");
                            }
                        }
                    }
                }
            }

        }

        // Lead notes
        if (!TextUtils.isEmpty(lead.getNotes())) {
            temp.append("! U1 SETLF 15\n");
            temp.append("\r\n");

            temp.append("! U1 SETLF 5\n");
            temp.append("! U1 SETLP ");
            temp.append(fontSize);
            temp.append(" 0 24\n");
            temp.append("! U1 SETBOLD 1 \n");
            temp.append("NOTES");
            temp.append(" \r\n");
            temp.append("! U1 SETBOLD 0 \n");

            // Carets are removed from the notes before markup is stripped and the text is printed.
            String displayText = lead.getNotes();
            displayText = displayText.replaceAll("\\^", "");
            temp.append(Html.fromHtml(displayText));
            temp.append(("\r\n"));
        }
        // Qualifiers
        List<Qualifier> leadQualifiersList = ManagedObjectContext.getInstance().findQualifiersForLead(lead);
        // Qualifiers print one per line in the order returned, under a bold heading.
        if (leadQualifiersList.size() > 0) {
            temp.append("! U1 SETLF 15\n");
            temp.append("\r\n");

            temp.append("! U1 SETLF 5\n");
            temp.append("! U1 SETLP ");
            temp.append(fontSize);
            temp.append(" 0 24\n");
            temp.append("! U1 SETBOLD 1 \n");
            temp.append("QUALIFIERS");
            temp.append(" \r\n");
            temp.append("! U1 SETBOLD 0 \n");

            for (int j = 0; j < leadQualifiersList.size(); j++) {
                temp.append(Html.fromHtml(leadQualifiersList.get(j).getQualifierName()));
                temp.append("\r\n");
            }
        }

        // Survey questions
        List<SurveyQuestion> surveyQuestions = ExhibitorApp.getCurrentShow().getSurveyQuestionsForShow();
        // Ensures the survey heading prints once, before the first question with answers.
        boolean questionTitleShown = false;
        // Questions are used in the order getSurveyQuestionsForShow returns them, with no sort
        // here, and numbered by position q + 1.
        for (int q = 0; q < surveyQuestions.size(); q++) {

            List<SurveyAnswer> surveyAnswers = ManagedObjectContext.getInstance().findSurveyAnswersForLead(lead, surveyQuestions.get(q));
            if (surveyAnswers.size() > 0) {
                //Sort answers based on SID
                Collections.sort(surveyAnswers, new Comparator<SurveyAnswer>() {
                    @Override
                    public int compare(SurveyAnswer answer1, SurveyAnswer answer2) {
                        // Ascending by SID, the reverse of the descending order used for the ZPL
                        // label.
                        return answer1.getAnswerSID() - answer2.getAnswerSID();
                    }
                });

                if (!questionTitleShown) {
                    questionTitleShown = true;
                    temp.append("! U1 SETLF 15\n");
                    temp.append("\r\n");

                    temp.append("! U1 SETLF 5\n");
                    temp.append("! U1 SETLP ");
                    temp.append(fontSize);
                    temp.append(" 0 24\n");
                    temp.append("! U1 SETBOLD 1 \n");
                    temp.append("SURVEY QUESTIONS");
                    temp.append(" \r\n");
                    temp.append("! U1 SETBOLD 0 \n");
                }

                temp.append("Q");
                temp.append((q + 1));
                temp.append(": ");
                // Whitespace runs collapse to one space and the ends are trimmed before markup is
                // stripped.
                temp.append(Html.fromHtml(surveyQuestions.get(q).getQuestionText().replaceAll("\\s+", " ").trim()));
                temp.append("\r\n");

                for (int j = 0; j < surveyAnswers.size(); j++) {
                    temp.append("A");
                    temp.append((q + 1));
                    temp.append(": ");
                    temp.append(Html.fromHtml(surveyAnswers.get(j).getAnswerText().replaceAll("\\s+", " ").trim()));
                    temp.append("\r\n");
                    // A blank line follows the last answer of each question.
                    if (j == surveyAnswers.size() - 1) {
                        temp.append("\r\n");
                    }
                }
            }
        }

        // The unsynced warning closes the page content, after a section gap.
        if (lead.syncStatus == Lead.LeadSyncStatus.LeadSyncStatus_NeverSynced) {
            temp.append("! U1 SETLF 15\n");
            temp.append("\r\n");

            temp.append("! U1 SETLF 5\n");
            temp.append("! U1 SETLP ");
            temp.append(fontSize);
            temp.append(" 0 24\n");
            temp.append("Lead needs to be synced");
            temp.append("\r\n");
        }

        // Five blank lines pad the page end before END-PAGE.
        temp.append("\r\n\r\n\r\n\r\n\r\n");
        temp.append("! U1 END-PAGE \n");

        return temp.toString();
    }

    // Estimates how many lines the text takes in a 500-dot wide field, at least one.
    public static int countLines(String data) {

        // Counts spaces by comparing lengths before and after removing them.
        int numberOfSpaces = data.length() - data.replaceAll(" ", "").length();
        // Counts decimal digits by deleting every non-digit character.
        int numberOfNumbers = data.replaceAll("\\D", "").length();
        // Everything else, letters and punctuation alike, counts as an ordinary character.
        int numberOfCharacters = data.length() - numberOfSpaces - numberOfNumbers;

        // Weights each kind by an estimated dot width: 8 for a space, 12 for a digit and 10 for
        // anything else. "Q1: Yes" has 1 space, 1 digit and 5 others, giving 8 + 12 + 50 = 70
        // dots.
        int width = numberOfSpaces * 8 + numberOfNumbers * 12 + numberOfCharacters * 10;

        int maxWidth = 500;
        // BigDecimal is used so the division can round up instead of truncating like int division.
        BigDecimal a = new BigDecimal(width);
        BigDecimal b = new BigDecimal(maxWidth);
        // Rounding mode 2 is ceiling, and the quotient keeps the dividend's scale of zero, so the
        // result is a whole number rounded up. For example, 60 letters and 10 spaces give 600 + 80
        // = 680 dots, and 680 / 500 rounds up to 2 lines.
        BigDecimal c = a.divide(b, 2);
        // The quotient already has no fractional part, so intValue loses nothing.
        int lines = c.intValue();
        // Only an empty string can give zero here, since any character adds width; it still
        // reports one line.
        if (lines == 0) {
            lines = 1;
        }
        return lines;
    }

    /**
     * Used after the 30-dot header blocks; two rows move the cursor 50 dots.
     */
    public static void advanceByLines(int lines) {
        yPosition += wrapLineHeight * lines;
    }

    /**
     * Adds 1.5 × 23 = 34.5 dots; the int cast truncates, so the cursor moves 34.
     */
    public static void advanceSpacer() {
        yPosition = (int) (yPosition + lineSpacing * 1.5);
    }

    /**
     * Multiplies the ordinary 23-dot row; three rows move 69 dots.
     */
    public static void advanceLines(int lines) {
        yPosition += lineSpacing * lines;
    }

    /**
     * Moves the cursor one ordinary row of 23 dots.
     */
    public static void advanceLine() {
        yPosition += lineSpacing;
    }

    // Writes every byte as _XX for fields printed with ^FH.
    public static String encodeHexField(String inputBytes) {
        // Uppercase digit table indexed by each four-bit half of a byte.
        final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

        StringBuffer result = new StringBuffer("");
        // getBytes uses the platform default charset, which is UTF-8 on Android, matching the
        // ^CI28 set in the label header.
        byte[] resultByte = inputBytes.getBytes();

        // Each byte becomes three characters, so output length is three times the byte count; an
        // empty input gives an empty string. For example, "Ab" becomes "_41_62".
        for (int i = 0; i < resultByte.length; i++) {
            result.append("_");
            // Masking before shifting keeps the index within 0 to 15 even though Java bytes are
            // signed; a byte of 0xC3 gives 0xC0 >> 4 = 12, so 'C'.
            result.append(HEX_CHARS[(resultByte[i] & 0xF0) >> 4]);
            result.append(HEX_CHARS[(resultByte[i] & 0x0F)]);
        }

        return result.toString();
    }

}

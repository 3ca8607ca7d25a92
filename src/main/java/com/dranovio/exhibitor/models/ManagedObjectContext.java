/*
 * Keeps a shared, in-memory cache of database entities, with one list per entity class, and stages
 * changes to them. The constructor loads every Show from the CSExhibitorSQL backend.
 * loadAllEntities then loads the remaining tables once, and the lead, message, config and filter
 * rows of the current show each time a new show is loaded. After loading it wires public
 * relationship fields and child arrays from link-table objects. Most lookups scan the cached lists
 * and match link rows by the ID they store for each side. Changes are staged with addObject,
 * addUpdatedObject and addDeletedObject and reach the database only when save() inserts, deletes
 * and updates, in that order.
 */
package com.dranovio.exhibitor.models;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.R;
import com.dranovio.exhibitor.TimeUtils;
import com.dranovio.exhibitor.models.linkers.Content_SentContent;
import com.dranovio.exhibitor.models.linkers.Demographic_Question_Answer;
import com.dranovio.exhibitor.models.linkers.GeoReportCategory_GeoReportSubCategory;
import com.dranovio.exhibitor.models.linkers.HourlyReportShowDate_HourlyReportHourRange;
import com.dranovio.exhibitor.models.linkers.Lead_Appointment;
import com.dranovio.exhibitor.models.linkers.Lead_Demographic_Answer;
import com.dranovio.exhibitor.models.linkers.Lead_Qualifier;
import com.dranovio.exhibitor.models.linkers.Lead_SurveyAnswer;
import com.dranovio.exhibitor.models.linkers.LinkTable;
import com.dranovio.exhibitor.models.linkers.ProfileReportQuestion_ProfileReportAnswer;
import com.dranovio.exhibitor.models.linkers.RankingReportCriteria_RankingReportQualifier;
import com.dranovio.exhibitor.models.linkers.SentEmail_SentContent;
import com.dranovio.exhibitor.models.linkers.Show_Appointment;
import com.dranovio.exhibitor.models.linkers.Show_BarcodeMapping;
import com.dranovio.exhibitor.models.linkers.Show_Config;
import com.dranovio.exhibitor.models.linkers.Show_Content;
import com.dranovio.exhibitor.models.linkers.Show_Demographic_Question;
import com.dranovio.exhibitor.models.linkers.Show_GeoReportCategory;
import com.dranovio.exhibitor.models.linkers.Show_HourlyReportShowDate;
import com.dranovio.exhibitor.models.linkers.Show_Lead;
import com.dranovio.exhibitor.models.linkers.Show_LeadDeviceProfile;
import com.dranovio.exhibitor.models.linkers.Show_Message;
import com.dranovio.exhibitor.models.linkers.Show_ProfileReportQuestion;
import com.dranovio.exhibitor.models.linkers.Show_Qualifier;
import com.dranovio.exhibitor.models.linkers.Show_RankingReportCriteria;
import com.dranovio.exhibitor.models.linkers.Show_SurveyQuestion;
import com.dranovio.exhibitor.models.linkers.SurveyQuestion_SurveyAnswer;
import com.dranovio.exhibitor.util.AppLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import orm.JoinColumn;
import orm.LinkedBy;
import predicate.PredicateMatcher;

public class ManagedObjectContext {

    /**
     * Log tag that HelperSQLObjectComparator uses when reading a sort field by reflection throws.
     */
    private static String DEBUG_TAG = "MANAGEDOBJERROR";
    /**
     * Largest number of IDs that getEntitiesWithIDs puts into one "_id in (...)" query. Longer ID
     * lists are split into pages of this size, for example 2000 IDs become three queries of 900,
     * 900 and 200.
     */
    private static int FETCH_LIMIT = 900;
    /**
     * Set by openBackend and cleared by closeBackend. Methods that query or delete through this
     * field directly, such as query, findWebActionServletName and findAllFilterGroupCountForShow,
     * need it to be open when they run; the private loaders reopen it when they receive null.
     */
    CSExhibitorSQL backend;

    /**
     * Lazily created by getInstance; there is one context per process.
     */
    private static ManagedObjectContext instance;
    /**
     * Cache keyed by entity class. getListForType creates an empty entry on first use. addObject
     * and addDeletedObject mutate these lists in place, while the filtered loaders replace an
     * entry with a new merged list, so a caller holding an older list reference does not see rows
     * loaded later.
     */
    private Map<Class<?>, List<? extends HelperSQLObject>> objects =
            new HashMap<Class<?>, List<? extends HelperSQLObject>>();
    /**
     * Objects waiting to be inserted by save(). Duplicates are kept out with contains, so they are
     * compared with equals.
     */
    private List<HelperSQLObject> addedObjects = new ArrayList<HelperSQLObject>();
    /**
     * Objects waiting for backend.updateObject in save(). addUpdatedObject clears each one's dirty
     * flag when it is queued.
     */
    private List<HelperSQLObject> updatedObjects = new ArrayList<HelperSQLObject>();
    /**
     * Objects waiting for backend.deleteRecords in save(). They have already been removed from
     * their cache list by addDeletedObject.
     */
    private List<HelperSQLObject> deletedObjects = new ArrayList<HelperSQLObject>();
    /**
     * eventUniqueID values of the shows that loadAllEntities has finished loading. A show listed
     * here is skipped on later calls.
     */
    private List<String> loadedShows = new ArrayList<String>();
    /**
     * Each class passed to the whole-table loadEntities is appended here, once per call.
     */
    private List<Class<?>> loadedEntities = new ArrayList<Class<?>>();
    /**
     * Set after loadAllEntities has bulk-loaded its fixed list of classes, so that part runs once
     * per context while the per-show loads still run for each new show.
     */
    private boolean loadedOnce = false;

    /**
     * Private so that getInstance is the only way to get a context. Shows are loaded here, before
     * any other table, so show lookups such as findShowByActivationCode work before
     * loadAllEntities has run.
     */
    private ManagedObjectContext() {
        // Must come first, because loadEntities is handed the backend field.
        openBackend();
        loadEntities(Show.class, backend);
    }

    /**
     * Builds the column list for queryRelatedEntities with every column prefixed by the table
     * alias. For example ("a", {"name","uid"}) gives "a.name, a.uid", and a null or empty array
     * gives "a.*".
     */
    private static String convertColumnsToString(final String tableName,
            final String[] targetColumns) {
        if (targetColumns == null || targetColumns.length == 0) {
            return tableName + ".*";
        }

        final StringBuilder columns = new StringBuilder();

        for (int i = 0, count = targetColumns.length; i < count; i++) {
            columns.append(tableName);
            columns.append('.');
            columns.append(targetColumns[i]);
            // The separator goes between columns only, never after the last one.
            if (i != (targetColumns.length - 1)) {
                columns.append(", ");
            }
        }
        return columns.toString();
    }

    /**
     * Reads every row of the class's table and replaces the cached list for that class outright.
     * Objects that addObject put in the old list but save() has not yet inserted therefore drop
     * out of the cache, though they stay queued in addedObjects.
     */
    private <T extends HelperSQLObject> List<T> loadEntities(final Class<T> clazz,
            CSExhibitorSQL backEnd) {
        // Callers pass the backend field, which is null after closeBackend, so the loader reopens
        // it and uses the new instance.
        if (backEnd == null) {
            openBackend();
            backEnd = backend;
        }
        List<T> results = backEnd.getAllEntitiesOfType(clazz, this);
        objects.put(clazz, results);
        loadedEntities.add(clazz);
        return results;
    }

    /**
     * Flattens every cached list into one list and rewires relationship fields across all of them,
     * including objects loaded for earlier shows. The values are copied into a
     * CopyOnWriteArrayList first, so the loop works on a snapshot of the map's lists.
     */
    private void restoreRelationships() {
        CopyOnWriteArrayList<List<? extends HelperSQLObject>> lists =
                new CopyOnWriteArrayList<List<? extends HelperSQLObject>>(objects.values());
        List<HelperSQLObject> allObjects = new ArrayList<HelperSQLObject>();

        for (List<? extends HelperSQLObject> list : lists) {
            allObjects.addAll(list);
        }

        restoreRelationships(allObjects);
    }

    /**
     * Returns the first FilterMaster in cache order whose uid equals the argument, whatever its
     * group or show, or null when none matches. It scans a snapshot copy of the cached list.
     */
    public FilterMaster findFilterMasterByUid(String uid) {
        CopyOnWriteArrayList<FilterMaster> arrayList = new CopyOnWriteArrayList(getListForType(FilterMaster.class));
        for (FilterMaster object : arrayList) {
            if (object.getUid().equals(uid)) {
                return object;
            }
        }
        return null;
    }

    /**
     * This Method returns GeoReportSubCategory under GeoReportCategory
     *
     * @param geoReportCategoryID
     * @return List<GeoReportSubCategory>;
     */
    public List<GeoReportSubCategory> findGeoReportSubCategoryForGeoReportCategory(
            long geoReportCategoryID) {
        // Walks the link rows in cache order. For each link owned by the category it takes the
        // first cached subcategory with the linked ID, so duplicate link rows give duplicate
        // results and a link whose child is not cached adds nothing. The cost is links times
        // subcategories.
        List<GeoReportSubCategory> objectsToDisplay = new ArrayList<GeoReportSubCategory>();

        List<? extends HelperSQLObject> childObjects = getListForType(GeoReportSubCategory.class);
        List<GeoReportCategory_GeoReportSubCategory> linkObjects =
                getListForType(
                        GeoReportCategory_GeoReportSubCategory.class);
        // The cast is unchecked. The cache keeps only objects of the keyed class, because
        // addObject keys by getClass and the loaders key by the loaded class.
        List<GeoReportSubCategory> tempList = (List<GeoReportSubCategory>) childObjects;
        for (GeoReportCategory_GeoReportSubCategory object : linkObjects) {
            if (geoReportCategoryID == object.getID(GeoReportCategory.class)) {
                for (GeoReportSubCategory childObject : tempList) {
                    if (childObject.getID() == object.getID(GeoReportSubCategory.class)) {
                        objectsToDisplay.add(childObject);
                        break;
                    }
                }
            }
        }
        return objectsToDisplay;
    }

    /**
     * This Method returns HourlyReportHourRange under HourlyReportShowDate
     *
     * @param hourlyReportShowDateID
     * @return List<HourlyReportHourRange>;
     */
    public List<HourlyReportHourRange> findHourlyReportHourRangeForHourlyReportShowDate(
            long hourlyReportShowDateID) {
        // Same link-scan as the subcategory lookup: each
        // HourlyReportShowDate_HourlyReportHourRange row owned by the given date adds the first
        // cached hour range with the linked ID, in link order.
        List<HourlyReportHourRange> objectsToDisplay = new ArrayList<HourlyReportHourRange>();

        List<? extends HelperSQLObject> childObjects =
                getListForType(HourlyReportHourRange.class);
        List<HourlyReportShowDate_HourlyReportHourRange> linkObjects =
                getListForType(
                        HourlyReportShowDate_HourlyReportHourRange.class);
        List<HourlyReportHourRange> tempList = (List<HourlyReportHourRange>) childObjects;
        for (HourlyReportShowDate_HourlyReportHourRange object : linkObjects) {
            if (hourlyReportShowDateID == object.getID(HourlyReportShowDate.class)) {
                for (HourlyReportHourRange childObject : tempList) {
                    if (childObject.getID() == object.getID(HourlyReportHourRange.class)) {
                        objectsToDisplay.add(childObject);
                        break;
                    }
                }
            }
        }
        return objectsToDisplay;
    }

    /**
     * Matches Show_Message rows on the show's row ID only. Unlike the lead finders, it does not
     * also compare each message's own show with matchesEventAndExhibitor.
     */
    public List<ShowMessage> findMessagesForShow(final Show show) {
        List<ShowMessage> objectsToDisplay = new ArrayList<ShowMessage>();

        List<? extends HelperSQLObject> childObjects = getListForType(ShowMessage.class);
        List<Show_Message> linkObjects =
                getListForType(Show_Message.class);
        for (Show_Message object : linkObjects) {
            if (show.getID() == object.getID(Show.class)) {
                // Each link row picks the first message with the same ID; the inner break stops
                // the search once it is found.
                for (HelperSQLObject childObject : childObjects) {
                    if (childObject.getID() == object.getID(ShowMessage.class)) {
                        objectsToDisplay.add((ShowMessage) childObject);
                        break;
                    }
                }
            }
        }
        return objectsToDisplay;
    }

    /**
     * This Method returns Lead Profile Report Answers under Question
     *
     * @param profileReportQuestionID
     * @return List<ProfileReportAnswer>;
     */
    public List<ProfileReportAnswer> findProfileReportAnswersForProfileReportQuestion(
            long profileReportQuestionID) {
        // Link-scan over ProfileReportQuestion_ProfileReportAnswer rows for the given question ID.
        // Results follow link order and repeat if a link row repeats.
        List<ProfileReportAnswer> objectsToDisplay = new ArrayList<ProfileReportAnswer>();

        List<? extends HelperSQLObject> childObjects =
                getListForType(ProfileReportAnswer.class);
        List<ProfileReportQuestion_ProfileReportAnswer> linkObjects =
                getListForType(
                        ProfileReportQuestion_ProfileReportAnswer.class);
        List<ProfileReportAnswer> tempList = (List<ProfileReportAnswer>) childObjects;
        for (ProfileReportQuestion_ProfileReportAnswer object : linkObjects) {
            if (profileReportQuestionID == object.getID(ProfileReportQuestion.class)) {
                for (ProfileReportAnswer childObject : tempList) {
                    if (childObject.getID() == object.getID(ProfileReportAnswer.class)) {
                        objectsToDisplay.add(childObject);
                        break;
                    }
                }
            }
        }
        return objectsToDisplay;
    }

    /**
     * This Method returns RankingReportCriteria Qualifiers under QualifiersCriteria
     *
     * @param rankingReportCategoryID
     * @return List<RankingReportQualifier>;
     */
    public List<RankingReportQualifier> findRankingReportQualifierForRankingReportCriteria(
            long rankingReportCategoryID) {
        // Link-scan over RankingReportCriteria_RankingReportQualifier rows for the given criteria
        // ID. Results follow link order.
        List<RankingReportQualifier> objectsToDisplay = new ArrayList<RankingReportQualifier>();

        List<? extends HelperSQLObject> childObjects =
                getListForType(RankingReportQualifier.class);
        List<RankingReportCriteria_RankingReportQualifier> linkObjects =
                getListForType(
                        RankingReportCriteria_RankingReportQualifier.class);
        List<RankingReportQualifier> tempList = (List<RankingReportQualifier>) childObjects;
        for (RankingReportCriteria_RankingReportQualifier object : linkObjects) {
            if (rankingReportCategoryID == object.getID(RankingReportCriteria.class)) {
                for (RankingReportQualifier childObject : tempList) {
                    if (childObject.getID() == object.getID(RankingReportQualifier.class)) {
                        objectsToDisplay.add(childObject);
                        break;
                    }
                }
            }
        }
        return objectsToDisplay;
    }

    /**
     * Returns the first cached show whose numeric event number and receipt number both match, or
     * null. Null entries in the list are skipped.
     */
    public Show findShowByActivationCode(final int eventNumber, final String receiptNumber) {
        List<Show> allShows = getListForType(Show.class);
        for (Show show : allShows) {
            if (show != null && show.getEventNumber() == eventNumber
                    && show.getReceiptNumber().equals(receiptNumber))
                return show;
        }
        return null;
    }

    /**
     * This Method returns Survey Answers under Question
     *
     * @param surveyQuestionID
     * @return List<SurveyAnswer>;
     */
    public List<SurveyAnswer> findSurveyAnswersForSurveyQuestion(
            final long surveyQuestionID) {
        // Both lists are copied into CopyOnWriteArrayLists, so the nested loops iterate over
        // snapshots and are not disturbed if the cache lists change meanwhile. loadAllEntities
        // uses this result to fill each question's surveyAnswers array.
        List<SurveyAnswer> objectsToDisplay = new ArrayList<SurveyAnswer>();

        CopyOnWriteArrayList<? extends HelperSQLObject> childObjects =
                new CopyOnWriteArrayList(getListForType(SurveyAnswer.class));
        CopyOnWriteArrayList<SurveyQuestion_SurveyAnswer> linkObjects =
                new CopyOnWriteArrayList<SurveyQuestion_SurveyAnswer>(
                        getListForType(
                                SurveyQuestion_SurveyAnswer.class));
        // The raw cast only re-types the snapshot so the inner loop can iterate over SurveyAnswer.
        CopyOnWriteArrayList<SurveyAnswer> tempList = (CopyOnWriteArrayList) childObjects;
        for (SurveyQuestion_SurveyAnswer object : linkObjects) {
            if (surveyQuestionID == object.getID(SurveyQuestion.class)) {
                for (SurveyAnswer childObject : tempList) {
                    if (childObject.getID() == object.getID(SurveyAnswer.class)) {
                        objectsToDisplay.add(childObject);
                        break;
                    }
                }
            }
        }
        return objectsToDisplay;
    }

    /**
     * Queries the WebActions table directly rather than the cache. The event number goes in as
     * text, so event 42 is bound as "42". The actionName column of the first row is returned. The
     * cursor is closed on every path, and null is returned when there is no row or the cursor is
     * null.
     */
    public String findWebActionServletName(final String actionType, final Show show) {
        Cursor data = backend.query(
                "Select * from WebActions where actionType=? AND show_id=? AND receiptNumber=?",
                new String[] {
                        actionType, show.getEventNumber() + "", show.getReceiptNumber()
                });

        if (data != null && data.getCount() > 0 && data.moveToFirst()) {
            String actionName = "";
            actionName =
                    data.getString(data.getColumnIndex("actionName"));
            data.close();
            return actionName;
        } else if (data != null) {
            data.close();
        }
        return null;
    }

    /**
     * Cache-based counterpart of findWebActionServletName. The show_id string must equal the
     * decimal event number exactly, so an event numbered 42 matches "42" but not "042".
     */
    public WebActions findWebActionsByActionType(String actionType, Show show) {
        List<WebActions> tempList =
                getListForType(WebActions.class);
        CopyOnWriteArrayList<WebActions> arrayList =
                new CopyOnWriteArrayList<WebActions>(tempList);
        for (WebActions object : arrayList) {
            if (object.getActionType().equals(actionType)
                    && object.getShow_id().equals(show.getEventNumber() + "")
                    && object.getReceiptNumber().equals(show.getReceiptNumber()))
                return object;
        }
        return null;
    }

    /**
     * Passes null selection arguments, so whereClause must carry literal values rather than "?"
     * placeholders.
     */
    public <T extends HelperSQLObject> Cursor query(final Class<T> expectedType,
            final String[] columns, final String whereClause,
            final String groupBy, final boolean havingClause) {
        return backend.query(expectedType, columns, whereClause, null, groupBy, havingClause);
    }

    /**
     * Changes only the first WebActions row that findWebActionsByActionType finds and then calls
     * save(). save() writes whatever the pending lists hold; this method puts nothing in them
     * itself. Nothing happens when no row matches.
     */
    public void updateWebActionServletTime(final String actionType, final Show show,
            final long receiptTime) {
        WebActions webAction = findWebActionsByActionType(actionType, show);
        if (webAction != null) {
            webAction.setLast_update_datetime(receiptTime);
            webAction.setRecordDirty(true);
            save();
        }
    }

    /**
     * Loads only the rows matching whereClause and selectionArgs. When the class already has
     * cached entries, it appends the loaded rows to a new list holding the old entries. Cached
     * objects are not compared with the new ones, so a row loaded twice is cached twice.
     */
    private <T extends HelperSQLObject> List<T> loadEntities(final String whereClause,
            final String[] selectionArgs, final Class<T> clazz, CSExhibitorSQL backEnd) {
        if (backEnd == null) {
            openBackend();
            backEnd = backend;
        }
        List<T> results =
                backEnd.getAllEntitiesOfType(clazz, this, whereClause, selectionArgs);
        List<T> tempListObjects = getListForType(clazz);
        if (tempListObjects.size() > 0) {
            // A new list replaces the map entry instead of the old one being extended, so
            // references to the old list keep the old contents.
            List<T> expected = new ArrayList<T>();
            expected.addAll(tempListObjects);
            expected.addAll(results);
            objects.put(clazz, expected);
        } else {
            objects.put(clazz, results);
        }
        return results;
    }

    private void restoreRelationships(final List<? extends HelperSQLObject> objectList) {
        for (HelperSQLObject object : objectList) {
            // The fields are copied into a CopyOnWriteArrayList, so the loop walks a fixed
            // snapshot of them.
            CopyOnWriteArrayList<Field> fields =
                    new CopyOnWriteArrayList<Field>(object.getClass().getFields());

            for (Field field : fields) {
                if (HelperSQLObject.isRelationship(field) && HelperSQLObject.class.isAssignableFrom(field.getType())) {
                    Class<? extends HelperSQLObject> fieldClass =
                            (Class<? extends HelperSQLObject>) field.getType();
                    LinkedBy relationInfo = field.getAnnotation(LinkedBy.class);

                    if (relationInfo != null) {
                        try {
                            // The owner is the object's own runtime class and ID.
                            // findEntityForRelationship then finds the link row whose owner-side
                            // ID equals object.getID().
                            field.set(object, findEntityForRelationship(fieldClass,
                                    object.getClass(), (Class<? extends LinkTable>) relationInfo.value(),
                                    object.getID()));
                        } catch (IllegalAccessException e) {
                            // An inaccessible field is skipped after the stack trace is printed;
                            // the other fields still get rewired.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs both uid and groupUid to match. An entry with the given showId is returned as soon as
     * it is reached, but so is an entry whose showId is null. Because the scan is in cache order,
     * a null-show entry that comes first wins over a later entry with the exact showId.
     */
    public FilterMaster findFilterMasterByUid(final String uid, final String groupUID,
            final String label, final String showId) {
        List<FilterMaster> tempForList = getListForType(FilterMaster.class);
        CopyOnWriteArrayList<FilterMaster> arrayList =
                new CopyOnWriteArrayList<FilterMaster>(tempForList);
        for (FilterMaster object : arrayList) {
            if (object.getUid().equals(uid) && object.getGroupUid().equals(groupUID)
                    && object.getShowId() != null && object.getShowId().equals(showId))
                return object;
            else if (object.getUid().equals(uid) && object.getGroupUid().equals(groupUID)
                    && object.getShowId() == null)
                return object;

        }
        return null;
    }

    /**
     * This Method returns GeoReportSubCategory under GeoReportCategory
     *
     * @param geoReportCategory
     * @return List<GeoReportSubCategory>;
     */
    public List<GeoReportSubCategory> findGeoReportSubCategoryForGeoReportCategory(
            final GeoReportCategory geoReportCategory) {
        // Delegates to the ID-based lookup using the category's row ID.
        return findGeoReportSubCategoryForGeoReportCategory(geoReportCategory.getID());
    }

    /**
     * This Method returns HourlyReportHourRange under HourlyReportShowDate
     *
     * @param hourlyReportShowDate
     * @return List<HourlyReportHourRange>;
     */
    public List<HourlyReportHourRange> findHourlyReportHourRangeForHourlyReportShowDate(
            final HourlyReportShowDate hourlyReportShowDate) {
        // Delegates to the ID-based lookup using the show date's row ID.
        return findHourlyReportHourRangeForHourlyReportShowDate(hourlyReportShowDate.getID());
    }

    public List<ShowMessage> findMessagesForShow(final Show show,
            final String sortBy, final boolean ascending) {
        // The list returned by the one-argument overload is new, so sorting it in place does not
        // touch the cache.
        List<ShowMessage> objectsToDisplay = findMessagesForShow(show);
        // An empty or null sortBy keeps link order. Otherwise HelperSQLObjectComparator reads the
        // named field by reflection.
        if (!TextUtils.isEmpty(sortBy))
            Collections.sort(objectsToDisplay,
                    new HelperSQLObjectComparator(sortBy, ascending));
        return objectsToDisplay;
    }

    /**
     * This Method returns Lead Profile Report Answers under Question
     *
     * @param profileReportQuestion
     * @return List<ProfileReportAnswer>;
     */
    public List<ProfileReportAnswer> findProfileReportAnswersForProfileReportQuestion(
            final ProfileReportQuestion profileReportQuestion) {
        // Delegates to the ID-based lookup using the question's row ID.
        return findProfileReportAnswersForProfileReportQuestion(profileReportQuestion.getID());
    }

    /**
     * This Method returns RankingReportCriteria Qualifiers under QualifiersCriteria
     *
     * @param rankingReportCategory
     * @return List<RankingReportQualifier>;
     */
    public List<RankingReportQualifier> findRankingReportQualifierForRankingReportCriteria(
            final RankingReportCriteria rankingReportCategory) {
        // Delegates to the ID-based lookup using the criteria's row ID.
        return findRankingReportQualifierForRankingReportCriteria(
                rankingReportCategory.getID());
    }

    /**
     * Text version of the activation lookup. The stored number is converted with Integer.toString
     * before comparing, so "0042" does not match event 42, while "42" does.
     */
    public Show findShowByActivationCode(final String eventNumber,
            final String ActivationCode) {
        List<Show> allShows = getListForType(Show.class);
        for (Show show : allShows) {
            if (show != null
                    && Integer.toString(show.getEventNumber()).equals(eventNumber)
                    && show.getReceiptNumber().equals(ActivationCode))
                return show;
        }
        return null;
    }

    /**
     * This Method returns Survey Answers under Question
     *
     * @param surveyQuestion
     * @return List<SurveyAnswer>;
     */
    public List<SurveyAnswer> findSurveyAnswersForSurveyQuestion(
            final SurveyQuestion surveyQuestion) {
        // Delegates to the ID-based lookup, which iterates over snapshot copies.
        return findSurveyAnswersForSurveyQuestion(surveyQuestion.getID());
    }

    /**
     * Same query as the Show-based overload, but the caller supplies the show ID and receipt
     * number as text. SQLite column names are case-insensitive, so Show_id and show_id name the
     * same column.
     */
    public String findWebActionServletName(final String actionType,
            final String showID, final String receiptNumber) {
        Cursor data = backend.query(
                "Select * from WebActions where actionType=? AND Show_id=? AND receiptNumber=?",
                new String[] {
                        actionType, showID, receiptNumber
                });
        // Every path that got a cursor closes it before returning. A cursor with no rows is closed
        // at the end of this block.
        if (data != null) {
            if (data.getCount() > 0) {
                if (data.moveToFirst()) {
                    String actionName = "";
                    actionName =
                            data.getString(data
                                    .getColumnIndex("actionName"));
                    data.close();
                    return actionName;
                }
            }
            data.close();
        }
        return null;
    }

    /**
     * Cache-based lookup using caller-supplied strings. It returns the first snapshot entry whose
     * action type, show_id and receipt number all equal the arguments, or null.
     */
    public WebActions findWebActionsByActionType(String actionType, String showID,
            String receiptNumber) {
        List<WebActions> tempList =
                getListForType(WebActions.class);
        CopyOnWriteArrayList<WebActions> arrayList =
                new CopyOnWriteArrayList<WebActions>(tempList);
        for (WebActions object : arrayList) {
            if (object.getActionType().equals(actionType)
                    && object.getShow_id().equals(showID)
                    && object.getReceiptNumber().equals(receiptNumber))
                return object;
        }
        return null;
    }

    /**
     * Query without grouping; the false flag is passed as the having argument.
     */
    public <T extends HelperSQLObject> Cursor query(final Class<T> expectedType,
            final String[] columns, final String selection,
            final String[] selectionArgs) {
        return backend.query(expectedType, columns, selection, selectionArgs, null, false);
    }

    /**
     * String overload of updateWebActionServletTime. It changes one matching row, if any, marks it
     * dirty and calls save().
     */
    public void updateWebActionServletTime(final String actionType, final String showID,
            final String receiptNumber, final long receiptTime) {
        WebActions webAction = findWebActionsByActionType(actionType, showID, receiptNumber);
        if (webAction != null) {
            webAction.setLast_update_datetime(receiptTime);
            webAction.setRecordDirty(true);
            save();
        }
    }

    /**
     * Full pass-through to the backend. Column names, selection and arguments are forwarded
     * unchanged.
     */
    public <T extends HelperSQLObject> Cursor query(final Class<T> expectedType,
            final String[] columns, final String selection,
            final String[] selectionArgs, final String groupBy, final boolean havingClause) {
        return backend.query(expectedType, columns, selection, selectionArgs, groupBy, havingClause);
    }

    /**
     * Returns the cached Email with this row ID, or null. findAllEmailForShow and
     * findContactEmailForShow use it to resolve Show_Email links.
     */
    private Email findEmailByID(final long emailID) {
        CopyOnWriteArrayList<Email> linkObjects =
                new CopyOnWriteArrayList<Email>(
                        getListForType(Email.class));
        for (Email emailObject : linkObjects) {
            if (emailObject.getID() == emailID) {
                return emailObject;
            }
        }
        return null;
    }

    /**
     * Returns the SentEmail ID of the first SentEmail_SentContent link for this content, or 0 when
     * there is none. getSentContentForEmail compares this value with a SentEmail's ID.
     */
    private long findSentEmailForContentByID(final long contentID) {
        CopyOnWriteArrayList<SentEmail_SentContent> linkObjects =
                new CopyOnWriteArrayList<SentEmail_SentContent>(
                        getListForType(
                                SentEmail_SentContent.class));
        for (SentEmail_SentContent emailObject : linkObjects) {
            if (emailObject.getID(SentContent.class) == contentID) {
                return emailObject.getID(SentEmail.class);
            }
        }
        return 0;
    }

    // Get all entities of a type with Ids matching values in idList
    private <T extends HelperSQLObject> List<T> getEntitiesWithIDs(final String[] idList,
            final Class<T> tableName, final CSExhibitorSQL backEnd) {
        // Number of pages, rounded up. For 1801 IDs, 1801 / 900 gives 2 and the remainder 1 adds a
        // page, so there are 3 pages: [0, 900), [900, 1800) and [1800, 1801). An empty array gives
        // 0 pages, so no query runs and makePlaceholders is never called with 0.
        int totalDivision = idList.length / FETCH_LIMIT;
        if (idList.length % FETCH_LIMIT != 0) {
            totalDivision += 1;
        }
        List<T> totalResults = new ArrayList<>();
        String[] limitedIds = null;
        List<T> resultsPage = new ArrayList<>();

        for (int i = 0; i != totalDivision; i++) {
            int startIndex = (i * FETCH_LIMIT);
            // The last page is cut at the end of the array, so it can be shorter than FETCH_LIMIT.
            int endIndex = Math.min(startIndex + FETCH_LIMIT, idList.length);
            limitedIds = Arrays.copyOfRange(idList, startIndex, endIndex);
            AppLogger.log("MOC", "getEntitiesWithIDs limitedIds count: " + limitedIds.length);
            // One placeholder is generated for each ID on the page, and the IDs are passed as
            // bound arguments rather than pasted into the SQL.
            resultsPage = backEnd.getAllEntitiesOfType(
                    tableName, this, "_id in (" + makePlaceholders(limitedIds.length) + ")", limitedIds);
            totalResults.addAll(resultsPage);
        }
        return totalResults;
    }

    /**
     * Synchronized, so two threads calling it first cannot build two contexts. The first call
     * opens the database and loads all shows on the calling thread.
     */
    public static synchronized ManagedObjectContext getInstance() {
        if (instance == null) {
            instance = new ManagedObjectContext();
        }
        return instance;
    }

    /**
     * Loads the show's Show_Config links by the show's row ID, then loads the Config rows those
     * links name. The result holds the link list and, when there were links, the config list. Both
     * loads add to the cache through the merging loaders.
     */
    private List<List<? extends HelperSQLObject>> loadConfigRelatedEntitiesForShow(
            final Show show) {
        List<List<? extends HelperSQLObject>> results =
                new ArrayList<List<? extends HelperSQLObject>>();
        List<Show_Config> configToShow =
                loadEntitiesWithCurrentShow(show, Show_Config.class, backend);
        results.add(configToShow);
        if (configToShow.size() > 0) {
            List<String> configIds = new ArrayList<String>();
            for (Show_Config config : configToShow) {
                // Each link's Config-side ID becomes a string, because the ID query binds string
                // arguments.
                configIds.add(Long.toString(config.getID(Config.class)));
            }
            // toArray() without an argument returns Object[], so Arrays.copyOf with String[].class
            // re-types it for the String[] parameter.
            Object[] arrayIds = configIds.toArray();
            Log.e("MOC", "loadConfigRelatedEntitiesForShow " + show.receiptNumber + ": " + configIds);
            results.add(
                    loadEntitiesWithIDs(Arrays.copyOf(arrayIds, arrayIds.length, String[].class),
                            Config.class, backend));
        }
        return results;
    }

    /**
     * Filters on "show_id = ?" bound to the show's row ID. The filter loaders in
     * loadFilterRelatedEntitiesForShow bind the event number instead. The results are merged into
     * the cache the same way the where-clause loadEntities merges them.
     */
    private <T extends HelperSQLObject> List<T> loadEntitiesWithCurrentShow(final Show show,
            final Class<T> clazz, CSExhibitorSQL backEnd) {
        if (backEnd == null) {
            openBackend();
            backEnd = backend;
        }
        List<T> results =
                backEnd.getAllEntitiesOfType(clazz, this, "show_id = ?", new String[] {
                        Long.toString(show.getID())
                });
        List<T> tempListObjects = getListForType(clazz);
        if (tempListObjects.size() > 0) {
            List<T> expected = new ArrayList<T>();
            expected.addAll(tempListObjects);
            expected.addAll(results);
            objects.put(clazz, expected);
        } else {
            objects.put(clazz, results);
        }

        return results;
    }

    /**
     * Fetches rows by ID through the paged getEntitiesWithIDs and appends them to any list already
     * cached for the class, without removing duplicates.
     */
    private <T extends HelperSQLObject> List<T> loadEntitiesWithIDs(final String[] ids,
            final Class<T> clazz, CSExhibitorSQL backEnd) {
        if (backEnd == null) {
            openBackend();
            backEnd = backend;
        }

        List<T> results = getEntitiesWithIDs(ids, clazz, backEnd);
        List<T> tempListObjects = getListForType(clazz);

        if (tempListObjects.size() > 0) {
            List<T> expected = new ArrayList<T>();
            expected.addAll(tempListObjects);
            expected.addAll(results);
            objects.put(clazz, expected);
        } else {
            objects.put(clazz, results);
        }

        return results;
    }

    /**
     * Loads the filter tables for one show. FilterGroup rows are matched on eventId and
     * FilterMaster rows on show_id, both bound to the event number, not the row ID. FilterFont
     * rows are then loaded for the uids of those masters.
     */
    private List<List<? extends HelperSQLObject>> loadFilterRelatedEntitiesForShow(
            final Show show) {
        List<List<? extends HelperSQLObject>> results =
                new ArrayList<List<? extends HelperSQLObject>>();

        // Fetch filter group for show
        List<FilterGroup> filterGroup =
                loadEntities("eventId = ?", new String[] {
                        Integer.toString(show.eventNumber)
                }, FilterGroup.class, backend);
        results.add(filterGroup);

        // Fetch filter master for show
        List<FilterMaster> filterMaster =
                loadEntities("show_id = ?", new String[] {
                        Integer.toString(show.eventNumber)
                }, FilterMaster.class, backend);
        results.add(filterMaster);

        // Fetch filter fonts for filter master retrieved
        if (filterMaster.size() > 0) {
            List<String> uids = new ArrayList<String>();
            for (FilterMaster obj : filterMaster) {
                uids.add(obj.uid);
            }
            Object[] arrayUids = uids.toArray();
            List<FilterFont> font =
                    loadEntities("masterUid in (" + makePlaceholders(arrayUids.length) + ")",
                            Arrays.copyOf(arrayUids, arrayUids.length, String[].class), FilterFont.class, backend);
            results.add(font);
        }

        return results;
    }

    /**
     * Loads the show's Show_Lead links, then the Lead rows they name in pages of FETCH_LIMIT IDs.
     * The result holds the link list and, when there were links, the lead list.
     */
    private List<List<? extends HelperSQLObject>> loadLeadRelatedEntitiesForShow(
            final Show show) {
        List<List<? extends HelperSQLObject>> results =
                new ArrayList<List<? extends HelperSQLObject>>();

        // Load leads related to selected show
        List<Show_Lead> leadsToShow =
                loadEntitiesWithCurrentShow(show, Show_Lead.class, backend);
        results.add(leadsToShow);
        if (leadsToShow.size() > 0) {
            List<String> leadIds = new ArrayList<String>();
            for (Show_Lead lead : leadsToShow) {
                leadIds.add(Long.toString(lead.getID(Lead.class)));
            }
            Object[] arrayIds = leadIds.toArray();
            if (arrayIds.length > 0)
                results.add(
                        loadEntitiesWithIDs(Arrays.copyOf(arrayIds, arrayIds.length,
                                String[].class), Lead.class, backend));
        }
        Log.e("MOC", "loadLeadRelatedEntitiesForShow: " + results);
        return results;
    }

    /**
     * Same pattern as the lead loader, for Show_Message links and the ShowMessage rows they name.
     */
    private List<List<? extends HelperSQLObject>> loadMessageRelatedEntitiesForShow(
            final Show show) {
        List<List<? extends HelperSQLObject>> results =
                new ArrayList<List<? extends HelperSQLObject>>();
        // Load messages related to selected show
        List<Show_Message> messagesToShow =
                loadEntitiesWithCurrentShow(show, Show_Message.class, backend);
        results.add(messagesToShow);
        if (messagesToShow.size() > 0) {
            List<String> messageIds = new ArrayList<String>();
            for (Show_Message lead : messagesToShow) {
                messageIds.add(Long.toString(lead.getID(ShowMessage.class)));
            }
            Object[] arrayIds = messageIds.toArray();
            results.add(
                    loadEntitiesWithIDs(Arrays.copyOf(arrayIds, arrayIds.length,
                            String[].class), ShowMessage.class, backend));
        }
        return results;
    }

    /**
     * Queues every FilterMaster of the group for deletion. Rows leave the cache at once but leave
     * the database only at the next save().
     */
    private void removeAllFilterMaster(final String leadUID) {
        List<FilterMaster> masterList = findFilterMasterByGroupUid(leadUID);
        for (FilterMaster master : masterList) {
            addDeletedObject(master);
        }
    }

    /**
     * Runs a bulk insert in an AsyncTask. onPreExecute and onPostExecute run on the main thread
     * and call the listener, while doInBackground calls Lead.getLead once for each number from
     * 196512 up to 198511, which is 2000 calls.
     */
    public static void testContext(final Show show, final TestLeadInterface leadInterface) {
        final ManagedObjectContext context = getInstance();
        new AsyncTask<String, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                leadInterface.insertBegins();
                Log.e("TEST_PROFILE", "TEST INSERT BEGINS***************");
            }

            @Override
            protected Void doInBackground(final String... params) {
                for (int i = 196512; i < 198512; i++) {
                    Lead.getLead(context, show, Integer.toString(i), "Test #" + i, "LName",
                            TimeUtils.now());
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                super.onPostExecute(result);
                leadInterface.insertCompleted(show);
                Log.e("TEST_PROFILE", "TEST INSERT COMPLETED***************");
            }

        }.execute("Check");
    }

    /**
     * Links a ShowContent to a SentContent through a Content_SentContent row. The duplicate check
     * runs only when the sent content already has a show content with a non-zero ID. The link
     * copies both IDs as they are at call time, and save() assigns IDs to added objects, so both
     * must already be saved. The link itself is inserted at the next save().
     */
    public void addContentToSentContent(final ShowContent literature,
            final SentContent sentContent) {
        List<Content_SentContent> listObjects =
                getListForType(Content_SentContent.class);
        synchronized (listObjects) {
            // check not present already
            if (sentContent.getShowContent() != null
                    && sentContent.getShowContent().getID() != 0) {
                for (Content_SentContent linkObject : listObjects) {
                    if (linkObject.getID(ShowContent.class) == literature.getID()
                            && linkObject.getID(SentContent.class) == sentContent.getID()) {
                        // An identical link already exists, so the method returns at once and does
                        // not set sentContent.literature.
                        return;
                    }
                }
            }

            Content_SentContent linkObject = new Content_SentContent(this);
            linkObject.setID(ShowContent.class, literature.getID());
            linkObject.setID(SentContent.class, sentContent.getID());
            addObject(linkObject);
        }

        // The in-memory reference is set even when no link row was created, so the object graph
        // matches the intended link before save() runs.
        sentContent.literature = literature;
    }

    /**
     * Removes the object from its cache list at once and queues the delete for save(). A second
     * call with an equal object does nothing. An object still in addedObjects is inserted and then
     * deleted in the same save(), because save() handles additions before deletions.
     */
    public void addDeletedObject(final HelperSQLObject object) {
        synchronized (deletedObjects) {
            if (!deletedObjects.contains(object)) {
                deletedObjects.add(object);
                getListForType(object.getClass()).remove(object);
            }
        }
    }

    // ---Relationship Functions---
    public void addDemographicQuestionAnswer(
            final Demographic_Question demoGraphicQuestion,
            final Demographic_Answer demographicAnswer) {
        // Links a Demographic_Question to a Demographic_Answer. The duplicate check runs only when
        // the question is non-null and has a non-zero ID. It compares both IDs against a snapshot
        // of the link list, and the new link holds the IDs current at call time.
        List<Demographic_Question_Answer> listObjects =
                        getListForType(Demographic_Question_Answer.class);

        CopyOnWriteArrayList<Demographic_Question_Answer> linkObjects =
                new CopyOnWriteArrayList<Demographic_Question_Answer>(listObjects);

        synchronized (linkObjects) {
            // check not present already
            if (demoGraphicQuestion != null
                    && demoGraphicQuestion.getID() != 0) {
                for (Demographic_Question_Answer linkObject : linkObjects) {
                    if (linkObject.getID(Demographic_Question.class) == demoGraphicQuestion
                            .getID()
                            && linkObject.getID(Demographic_Answer.class) == demographicAnswer
                            .getID()) {
                        return;
                    }
                }
            }

            Demographic_Question_Answer linkObject =
                    new Demographic_Question_Answer(this);
            linkObject.setID(Demographic_Question.class,
                    demoGraphicQuestion.getID());
            linkObject.setID(Demographic_Answer.class, demographicAnswer.getID());
            addObject(linkObject);
        }
        // Sets the answer's back-reference, so code reading demoGraphicQuestion sees the question
        // before save() runs.
        demographicAnswer.demoGraphicQuestion = demoGraphicQuestion;
    }

    public void addGeoReportCategoryToGeoReportSubCategory(
            final GeoReportCategory geoReportCategory,
            final GeoReportSubCategory geoReportSubCategory) {
        // The duplicate check uses the subcategory's existing geoReportCategory field, not the
        // category argument. When that field is null or its ID is 0, no check runs and a link is
        // always added. The field is overwritten with the argument at the end.
        List<GeoReportCategory_GeoReportSubCategory> listObjects =
                        getListForType(GeoReportCategory_GeoReportSubCategory.class);

        synchronized (listObjects) {
            // check not present already
            if (geoReportSubCategory.geoReportCategory != null
                    && geoReportSubCategory.geoReportCategory.getID() != 0) {
                for (GeoReportCategory_GeoReportSubCategory linkObject : listObjects) {
                    if (linkObject.getID(GeoReportCategory.class) == geoReportSubCategory.geoReportCategory
                            .getID()
                            && linkObject.getID(GeoReportSubCategory.class) == geoReportSubCategory
                            .getID()) {
                        return;
                    }
                }
            }

            GeoReportCategory_GeoReportSubCategory linkObject =
                    new GeoReportCategory_GeoReportSubCategory(this);
            // The new link uses the category argument's ID.
            linkObject.setID(GeoReportCategory.class, geoReportCategory.getID());
            linkObject.setID(GeoReportSubCategory.class,
                    geoReportSubCategory.getID());
            addObject(linkObject);
        }
        geoReportSubCategory.geoReportCategory = geoReportCategory;
    }

    public void addGeoReportSubCategoryToGeoReportCategory(
            final GeoReportSubCategory geoReportSubCategory,
            final GeoReportCategory geoReportCategory) {
        // Argument-order wrapper around addGeoReportCategoryToGeoReportSubCategory.
        addGeoReportCategoryToGeoReportSubCategory(geoReportCategory, geoReportSubCategory);
    }

    public void addHourlyReportHourRangeToHourlyReportShowDate(
            final HourlyReportHourRange hourlyReportHourRange,
            final HourlyReportShowDate hourlyReportShowDate) {
        // Argument-order wrapper around addHourlyReportShowDateToHourlyReportHourRange.
        addHourlyReportShowDateToHourlyReportHourRange(
                hourlyReportShowDate, hourlyReportHourRange);
    }

    public void addHourlyReportShowDateToHourlyReportHourRange(
            final HourlyReportShowDate hourlyReportShowDate,
            final HourlyReportHourRange hourlyReportHourRange) {
        // The duplicate check uses the hour range's current hourlyReportShowDate field. It is
        // skipped when that field is null or has ID 0, and the field is replaced by the argument
        // afterwards.
        List<HourlyReportShowDate_HourlyReportHourRange> listObjects =
                        getListForType(HourlyReportShowDate_HourlyReportHourRange.class);

        synchronized (listObjects) {
            // check not present already
            if (hourlyReportHourRange.hourlyReportShowDate != null
                    && hourlyReportHourRange.hourlyReportShowDate.getID() != 0) {
                for (HourlyReportShowDate_HourlyReportHourRange linkObject : listObjects) {
                    if (linkObject.getID(HourlyReportShowDate.class) == hourlyReportHourRange.hourlyReportShowDate
                            .getID()
                            && linkObject.getID(HourlyReportHourRange.class) == hourlyReportHourRange.getID()) {
                        return;
                    }
                }
            }

            HourlyReportShowDate_HourlyReportHourRange linkObject =
                    new HourlyReportShowDate_HourlyReportHourRange(this);
            linkObject.setID(HourlyReportShowDate.class, hourlyReportShowDate.getID());
            linkObject.setID(HourlyReportHourRange.class, hourlyReportHourRange.getID());
            addObject(linkObject);
        }
        hourlyReportHourRange.hourlyReportShowDate = hourlyReportShowDate;
    }

    public void addLeadDemographicAnswer(final Lead lead,
            final Demographic_Answer demographicAnswer) {
        // The duplicate check needs a non-null lead and an answer with a non-zero ID, and it
        // compares both IDs against a snapshot of the Lead_Demographic_Answer list.
        List<Lead_Demographic_Answer> listObjects =
                        getListForType(Lead_Demographic_Answer.class);

        CopyOnWriteArrayList<Lead_Demographic_Answer> linkObjects =
                new CopyOnWriteArrayList<Lead_Demographic_Answer>(listObjects);

        synchronized (linkObjects) {
            // check not present already
            if (lead != null && demographicAnswer.getID() != 0) {
                for (Lead_Demographic_Answer linkObject : linkObjects) {
                    if (linkObject.getID(Lead.class) == lead.getID()
                            && linkObject.getID(Demographic_Answer.class) == demographicAnswer.getID()) {
                        return;
                    }
                }
            }

            Lead_Demographic_Answer linkObject = new Lead_Demographic_Answer(this);
            linkObject.setID(Lead.class, lead.getID());
            linkObject.setID(Demographic_Answer.class, demographicAnswer.getID());
            addObject(linkObject);
        }
        // Back-reference from the answer to the lead, set even when an existing link made the
        // method return early. It is not set in that case, because the return comes before this
        // line.
        demographicAnswer.lead = lead;
    }

    public void addLeadToAppointment(final Lead lead, final Appointment appointment) {
        // The duplicate check uses the appointment's current lead field, not the lead argument,
        // and runs only when that field has a non-zero ID. The new link records the argument's ID,
        // and the field is then replaced by it.
        List<Lead_Appointment> listObjects =
                getListForType(Lead_Appointment.class);

        CopyOnWriteArrayList<Lead_Appointment> linkObjects =
                new CopyOnWriteArrayList<Lead_Appointment>(listObjects);
        synchronized (linkObjects) {
            // check not present already
            if (appointment.lead != null && appointment.lead.getID() != 0) {
                for (Lead_Appointment linkObject : linkObjects) {
                    if (linkObject.getID(Lead.class) == appointment.lead.getID()
                            && linkObject.getID(Appointment.class) == appointment.getID()) {
                        return;
                    }
                }
            }

            Lead_Appointment linkObject = new Lead_Appointment(this);
            linkObject.setID(Lead.class, lead.getID());
            linkObject.setID(Appointment.class, appointment.getID());
            addObject(linkObject);
        }
        appointment.lead = lead;
    }

    public void addLeadToQualifier(final Lead lead, final Qualifier qualifier) {
        // Argument-order wrapper around addQualifierToLead.
        addQualifierToLead(qualifier, lead);
    }

    /**
     * Appends the object to its class's cache list, keyed by its runtime class, and to the insert
     * queue. Finders see it at once, but its ID is assigned only when save() inserts it. An object
     * already queued, by equals, is not added again.
     */
    public void addObject(final HelperSQLObject object) {
        synchronized (addedObjects) {
            if (!addedObjects.contains(object)) {
                ((List<HelperSQLObject>) getListForType(object.getClass())).add(object);
                addedObjects.add(object);
            }
        }
    }

    public void addProfileReportAnswerToProfileReportQuestion(
            final ProfileReportAnswer profileReportAnswer,
            final ProfileReportQuestion profileReportQuestion) {
        // Argument-order wrapper around addProfileReportQuestionToProfileReportAnswer.
        addProfileReportQuestionToProfileReportAnswer(profileReportQuestion, profileReportAnswer);
    }

    public void addProfileReportQuestionToProfileReportAnswer(
            final ProfileReportQuestion profileReportQuestion,
            final ProfileReportAnswer profileReportAnswer) {
        // The duplicate check keys on the answer's current profileReportQuestion field and runs
        // only when that field has a non-zero ID. The new link uses the question argument, and the
        // field is then set to it.
        List<ProfileReportQuestion_ProfileReportAnswer> listObjects =
                        getListForType(ProfileReportQuestion_ProfileReportAnswer.class);

        synchronized (listObjects) {
            // check not present already
            if (profileReportAnswer.profileReportQuestion != null
                    && profileReportAnswer.profileReportQuestion.getID() != 0) {
                for (ProfileReportQuestion_ProfileReportAnswer linkObject : listObjects) {
                    if (linkObject.getID(ProfileReportQuestion.class) == profileReportAnswer.profileReportQuestion
                            .getID()
                            && linkObject.getID(ProfileReportAnswer.class) == profileReportAnswer
                            .getID()) {
                        return;
                    }
                }
            }

            ProfileReportQuestion_ProfileReportAnswer linkObject =
                    new ProfileReportQuestion_ProfileReportAnswer(this);
            linkObject.setID(ProfileReportQuestion.class,
                    profileReportQuestion.getID());
            linkObject.setID(ProfileReportAnswer.class, profileReportAnswer.getID());
            addObject(linkObject);
        }
        profileReportAnswer.profileReportQuestion = profileReportQuestion;
    }

    public void addQualifierToLead(final Qualifier qualifier, final Lead lead) {
        // Unlike most link helpers, this one always checks for an existing Lead_Qualifier with
        // both IDs, whatever the objects' fields hold. It sets no back-reference field.
        List<Lead_Qualifier> listObjects =
                getListForType(Lead_Qualifier.class);

        CopyOnWriteArrayList<Lead_Qualifier> linkObjects =
                new CopyOnWriteArrayList<Lead_Qualifier>(listObjects);
        synchronized (linkObjects) {
            for (Lead_Qualifier linkObject : linkObjects) {
                if (linkObject.getID(Qualifier.class) == qualifier.getID()
                        && linkObject.getID(Lead.class) == lead.getID())
                    return;
            }

            Lead_Qualifier linkObject = new Lead_Qualifier(this);
            linkObject.setID(Lead.class, lead.getID());
            linkObject.setID(Qualifier.class, qualifier.getID());
            addObject(linkObject);
        }
    }

    public void addRankingReportCriteriaToRankingReportQualifier(
            final RankingReportCriteria rankingReportCriteria,
            final RankingReportQualifier rankingReportQualifier) {
        // The duplicate check uses the qualifier's current rankingReportCriteria field and is
        // skipped when that is null or has ID 0. The new link and the final field assignment use
        // the criteria argument.
        List<RankingReportCriteria_RankingReportQualifier> listObjects =
                        getListForType(RankingReportCriteria_RankingReportQualifier.class);

        synchronized (listObjects) {
            // check not present already
            if (rankingReportQualifier.rankingReportCriteria != null
                    && rankingReportQualifier.rankingReportCriteria.getID() != 0) {
                for (RankingReportCriteria_RankingReportQualifier linkObject : listObjects) {
                    if (linkObject.getID(RankingReportCriteria.class) == rankingReportQualifier.rankingReportCriteria
                            .getID()
                            && linkObject.getID(RankingReportQualifier.class) == rankingReportQualifier
                            .getID()) {
                        return;
                    }
                }
            }

            RankingReportCriteria_RankingReportQualifier linkObject =
                    new RankingReportCriteria_RankingReportQualifier(this);
            linkObject.setID(RankingReportCriteria.class,
                    rankingReportCriteria.getID());
            linkObject.setID(RankingReportQualifier.class,
                    rankingReportQualifier.getID());
            addObject(linkObject);
        }
        rankingReportQualifier.rankingReportCriteria = rankingReportCriteria;
    }

    public void addRankingReportQualifierToRankingReportCriteria(
            final RankingReportQualifier rankingReportQualifier,
            final RankingReportCriteria rankingReportCriteria) {
        // Argument-order wrapper around addRankingReportCriteriaToRankingReportQualifier.
        addRankingReportCriteriaToRankingReportQualifier(rankingReportCriteria,
                rankingReportQualifier);
    }

    public void addSentContentForEmail(final List<SentContent> sentContentList,
            final SentEmail sentEmail) {
        // Links each SentContent in the list to the email, skipping contents already linked to it.
        // Links are created only when the email is non-null and has a non-zero ID. The method
        // always ends with save(), so new links are written and receive IDs before it returns.
        List<SentEmail_SentContent> listObjects =
                        getListForType(SentEmail_SentContent.class);
        CopyOnWriteArrayList<SentEmail_SentContent> linkObjects =
                new CopyOnWriteArrayList<SentEmail_SentContent>(listObjects);
        synchronized (sentContentList) {

            contentLoop:
            for (SentContent sentContent : sentContentList) {
                if (sentEmail != null && sentEmail.getID() != 0) {
                    for (SentEmail_SentContent linkObject : linkObjects) {
                        if (linkObject.getID(SentContent.class) == sentContent
                                .getID()
                                && linkObject.getID(SentEmail.class) == sentEmail
                                .getID()) {
                            // The labelled continue jumps to the next content in the outer loop,
                            // so an existing link does not stop the remaining contents from being
                            // linked.
                            continue contentLoop;
                        }
                    }

                    SentEmail_SentContent linkObject =
                            new SentEmail_SentContent(this);
                    linkObject.setID(SentContent.class, sentContent.getID());
                    linkObject.setID(SentEmail.class, sentEmail.getID());
                    addObject(linkObject);
                }
            }

        }
        // The email's in-memory list becomes the caller's list object itself.
        sentEmail.sentContents = sentContentList;
        save();
    }

    public void addShowConfig(final Show show, final Config config) {
        // A null config is ignored entirely: no link and no back-reference. Otherwise the show and
        // config ID pair is checked against the live link list before a new Show_Config is queued.
        List<Show_Config> listObjects =
                getListForType(Show_Config.class);
        if (config != null) {
            synchronized (listObjects) {
                for (Show_Config linkObject : listObjects) {
                    if (linkObject.getID(Show.class) == show.getID() &&
                            linkObject.getID(Config.class) == config.getID()) {
                        return;
                    }
                }
                Show_Config linkObject = new Show_Config(this);
                linkObject.setID(Show.class, show.getID());
                linkObject.setID(Config.class, config.getID());
                addObject(linkObject);
            }
            config.show = show;
        }
    }

    public void addShowForDemoGraphicQuestion(final Show show,
            final Demographic_Question demographic_Question) {
        // The duplicate check keys on the question's current show field and is skipped when that
        // is null or has ID 0. The link and the final assignment use the show argument.
        List<Show_Demographic_Question> listObjects =
                        getListForType(Show_Demographic_Question.class);

        CopyOnWriteArrayList<Show_Demographic_Question> linkObjects =
                new CopyOnWriteArrayList<Show_Demographic_Question>(listObjects);

        synchronized (linkObjects) {
            // check not present already
            if (demographic_Question.show != null && demographic_Question.show.getID() != 0) {
                for (Show_Demographic_Question linkObject : linkObjects) {
                    if (linkObject.getID(Show.class) == demographic_Question.show.getID()
                            && linkObject.getID(Demographic_Question.class) == demographic_Question.getID()) {
                        return;
                    }
                }
            }

            Show_Demographic_Question linkObject =
                    new Show_Demographic_Question(this);
            linkObject.setID(Show.class, show.getID());
            linkObject.setID(Demographic_Question.class, demographic_Question.getID());
            addObject(linkObject);
        }
        demographic_Question.show = show;
    }

    public void addShowForLeadDeviceProfile(final Show show,
            final LeadDeviceProfile leadDeviceProfile) {
        // Links only profiles that already have a row ID and skips an existing show and profile
        // pair. The back-reference to the show is set even when no link is added.
        List<Show_LeadDeviceProfile> listObjects =
                getListForType(Show_LeadDeviceProfile.class);

        synchronized (listObjects) {
            // link only profiles that already have an ID, and only once
            if (leadDeviceProfile.getID() != 0) {
                for (Show_LeadDeviceProfile linkObject : listObjects) {
                    if (linkObject.getID(Show.class) == show.getID()
                            && linkObject.getID(LeadDeviceProfile.class) == leadDeviceProfile.getID()) {
                        return;
                    }
                }

                Show_LeadDeviceProfile linkObject = new Show_LeadDeviceProfile(this);
                linkObject.setID(Show.class, show.getID());
                linkObject.setID(LeadDeviceProfile.class, leadDeviceProfile.getID());
                addObject(linkObject);
            }
        }
        leadDeviceProfile.show = show;
    }

    public void addShowToBarcodeMapping(final Show show,
            final BarcodeMapping barcodeMapping) {
        // The duplicate check keys on the mapping's current show field and is skipped when that is
        // null or has ID 0. The new link records the show argument, and the field is then replaced
        // by it.
        List<Show_BarcodeMapping> listObjects =
                getListForType(Show_BarcodeMapping.class);

        synchronized (listObjects) {
            // check not present already
            if (barcodeMapping.show != null && barcodeMapping.show.getID() != 0) {
                for (Show_BarcodeMapping linkObject : listObjects) {
                    if (linkObject.getID(Show.class) == barcodeMapping.show.getID()
                            && linkObject.getID(BarcodeMapping.class) == barcodeMapping.getID()) {
                        return;
                    }
                }
            }

            Show_BarcodeMapping linkObject = new Show_BarcodeMapping(this);
            linkObject.setID(Show.class, show.getID());
            linkObject.setID(BarcodeMapping.class, barcodeMapping.getID());
            addObject(linkObject);
        }
        barcodeMapping.show = show;
    }

    public void addShowToContent(final Show show, final ShowContent content) {
        // The duplicate check reads the content's current show through getShow() and is skipped
        // when that is null or has ID 0. The new link and the show field use the argument.
        List<Show_Content> listObjects =
                getListForType(Show_Content.class);

        synchronized (listObjects) {
            // check not present already
            if (content.getShow() != null && content.getShow().getID() != 0) {
                for (Show_Content linkObject : listObjects) {
                    if (linkObject.getID(Show.class) == content.getShow().getID()
                            && linkObject.getID(ShowContent.class) == content.getID()) {
                        return;
                    }
                }
            }

            Show_Content linkObject = new Show_Content(this);
            linkObject.setID(Show.class, show.getID());
            linkObject.setID(ShowContent.class, content.getID());
            addObject(linkObject);
        }
        content.show = show;
    }

    public void addShowToEmail(final Show show, final Email email) {

        // A link is added only for a non-null email with a non-zero ID and no existing show and
        // email pair. The method always ends with save(), even when nothing was queued.
        List<Show_Email> listObjects =
                getListForType(Show_Email.class);

        synchronized (listObjects) {
            // link only emails that already have an ID, and only once
            if (email != null && email.getID() != 0) {

                for (Show_Email linkObject : listObjects) {

                    if (linkObject.getID(Show.class) == show.getID()
                            && linkObject.getID(Email.class) == email.getID()) {
                        return;
                    }
                }

                Show_Email linkObject = new Show_Email(this);
                linkObject.setID(Show.class, show.getID());
                linkObject.setID(Email.class, email.getID());
                addObject(linkObject);
            }
        }
        if (email != null)
            email.show = show;
        save();

    }

    public void addShowToGeoReportCategory(final Show show,
            final GeoReportCategory geoReportCategory) {
        // The duplicate check keys on the category's current show field. The link and the final
        // field assignment use the show argument.
        List<Show_GeoReportCategory> listObjects =
                        getListForType(Show_GeoReportCategory.class);

        synchronized (listObjects) {
            // check not present already
            if (geoReportCategory.show != null && geoReportCategory.show.getID() != 0) {
                for (Show_GeoReportCategory linkObject : listObjects) {
                    if (linkObject.getID(Show.class) == geoReportCategory.show.getID()
                            && linkObject.getID(GeoReportCategory.class) == geoReportCategory.getID()) {
                        return;
                    }
                }
            }

            Show_GeoReportCategory linkObject = new Show_GeoReportCategory(this);
            linkObject.setID(Show.class, show.getID());
            linkObject.setID(GeoReportCategory.class, geoReportCategory.getID());
            addObject(linkObject);
        }
        geoReportCategory.show = show;
    }

    public void addShowToHourlyReportShowDate(final Show show,
            final HourlyReportShowDate hourlyReportShowDate) {
        // The duplicate check keys on the show date's current show field and is skipped when that
        // is null or has ID 0.
        List<Show_HourlyReportShowDate> listObjects =
                getListForType(Show_HourlyReportShowDate.class);

        synchronized (listObjects) {
            // check not present already
            if (hourlyReportShowDate.show != null && hourlyReportShowDate.show.getID() != 0) {
                for (Show_HourlyReportShowDate linkObject : listObjects) {
                    if (linkObject.getID(Show.class) == hourlyReportShowDate.show.getID()
                            && linkObject.getID(HourlyReportShowDate.class) == hourlyReportShowDate.getID()) {
                        return;
                    }
                }
            }

            Show_HourlyReportShowDate linkObject =
                    new Show_HourlyReportShowDate(this);
            linkObject.setID(Show.class, show.getID());
            linkObject.setID(HourlyReportShowDate.class, hourlyReportShowDate.getID());
            addObject(linkObject);
        }
        hourlyReportShowDate.show = show;
    }

    public void addShowToLead(final Show show, final Lead lead) {
        // The duplicate check uses the lead's current show field against a snapshot of Show_Lead
        // links and runs only when that show has a non-zero ID. The lead finders need both this
        // link and the lead's show field to match a show.
        List<Show_Lead> listObjects =
                getListForType(Show_Lead.class);

        CopyOnWriteArrayList<Show_Lead> linkObjects =
                new CopyOnWriteArrayList<Show_Lead>(listObjects);
        synchronized (linkObjects) {
            // check not present already
            if (lead.show != null && lead.show.getID() != 0) {
                for (Show_Lead linkObject : linkObjects) {
                    if (linkObject.getID(Show.class) == lead.show.getID()
                            && linkObject.getID(Lead.class) == lead.getID()) {
                        return;
                    }
                }
            }

            Show_Lead linkObject = new Show_Lead(this);
            linkObject.setID(Show.class, show.getID());
            linkObject.setID(Lead.class, lead.getID());
            addObject(linkObject);
        }
        lead.show = show;
    }

    public void addShowToMessage(final Show show, final ShowMessage message) {
        // The duplicate check keys on the message's current show field. findMessagesForShow later
        // reads the Show_Message row queued here.
        List<Show_Message> listObjects =
                getListForType(Show_Message.class);

        synchronized (listObjects) {
            // check not present already
            if (message.show != null && message.show.getID() != 0) {
                for (Show_Message linkObject : listObjects) {
                    if (linkObject.getID(Show.class) == message.show.getID()
                            && linkObject.getID(ShowMessage.class) == message.getID()) {
                        return;
                    }
                }
            }

            Show_Message linkObject = new Show_Message(this);
            linkObject.setID(Show.class, show.getID());
            linkObject.setID(ShowMessage.class, message.getID());
            addObject(linkObject);
        }
        message.show = show;
    }

    public void addShowToProfileReportQuestion(final Show show,
            final ProfileReportQuestion profileReportQuestion) {
        // The duplicate check keys on the question's current show field and is skipped when that
        // is null or has ID 0.
        List<Show_ProfileReportQuestion> listObjects =
                        getListForType(Show_ProfileReportQuestion.class);

        synchronized (listObjects) {
            // check not present already
            if (profileReportQuestion.show != null && profileReportQuestion.show.getID() != 0) {
                for (Show_ProfileReportQuestion linkObject : listObjects) {
                    if (linkObject.getID(Show.class) == profileReportQuestion.show.getID()
                            && linkObject.getID(ProfileReportQuestion.class) == profileReportQuestion.getID()) {
                        return;
                    }
                }
            }

            Show_ProfileReportQuestion linkObject = new Show_ProfileReportQuestion(this);
            linkObject.setID(Show.class, show.getID());
            linkObject.setID(ProfileReportQuestion.class, profileReportQuestion.getID());
            addObject(linkObject);
        }
        profileReportQuestion.show = show;
    }

    public void addShowToQualifier(final Show show, final Qualifier qualifier) {
        // The duplicate check keys on the qualifier's current show field and runs against a
        // snapshot of Show_Qualifier links.
        List<Show_Qualifier> listObjects =
                getListForType(Show_Qualifier.class);

        CopyOnWriteArrayList<Show_Qualifier> linkObjects =
                new CopyOnWriteArrayList<Show_Qualifier>(listObjects);
        synchronized (linkObjects) {
            // check not present already
            if (qualifier.show != null && qualifier.show.getID() != 0) {
                for (Show_Qualifier linkObject : linkObjects) {
                    if (linkObject.getID(Show.class) == qualifier.show.getID()
                            && linkObject.getID(Qualifier.class) == qualifier.getID()) {
                        return;
                    }
                }
            }

            Show_Qualifier linkObject = new Show_Qualifier(this);
            linkObject.setID(Show.class, show.getID());
            linkObject.setID(Qualifier.class, qualifier.getID());
            addObject(linkObject);
        }
        qualifier.show = show;
    }

    public void addShowToRankingReportCriteria(final Show show,
            final RankingReportCriteria rankingReportCriteria) {
        // The duplicate check keys on the criteria's current show field. The link and the field
        // assignment use the show argument.
        List<Show_RankingReportCriteria> listObjects =
                        getListForType(Show_RankingReportCriteria.class);

        synchronized (listObjects) {
            // check not present already
            if (rankingReportCriteria.show != null && rankingReportCriteria.show.getID() != 0) {
                for (Show_RankingReportCriteria linkObject : listObjects) {
                    if (linkObject.getID(Show.class) == rankingReportCriteria.show.getID()
                            && linkObject.getID(RankingReportCriteria.class) == rankingReportCriteria
                            .getID()) {
                        return;
                    }
                }
            }

            Show_RankingReportCriteria linkObject =
                    new Show_RankingReportCriteria(this);
            linkObject.setID(Show.class, show.getID());
            linkObject.setID(RankingReportCriteria.class,
                    rankingReportCriteria.getID());
            addObject(linkObject);
        }
        rankingReportCriteria.show = show;
    }

    public void addShowToSurveyQuestion(final Show show,
            final SurveyQuestion surveyQuestion) {
        // The duplicate check keys on the question's current show field and runs against a
        // snapshot of Show_SurveyQuestion links.
        List<Show_SurveyQuestion> listObjects =
                getListForType(Show_SurveyQuestion.class);

        CopyOnWriteArrayList<Show_SurveyQuestion> linkObjects =
                new CopyOnWriteArrayList<Show_SurveyQuestion>(listObjects);
        synchronized (linkObjects) {
            // check not present already
            if (surveyQuestion.show != null && surveyQuestion.show.getID() != 0) {
                for (Show_SurveyQuestion linkObject : linkObjects) {
                    if (linkObject.getID(Show.class) == surveyQuestion.show.getID()
                            && linkObject.getID(SurveyQuestion.class) == surveyQuestion.getID()) {
                        return;
                    }
                }
            }

            Show_SurveyQuestion linkObject = new Show_SurveyQuestion(this);
            linkObject.setID(Show.class, show.getID());
            linkObject.setID(SurveyQuestion.class, surveyQuestion.getID());
            addObject(linkObject);
        }
        surveyQuestion.show = show;
    }

    public void addSurveyAnswerToLead(final SurveyAnswer surveyAnswer,
            final Lead lead) {
        // Always checks for an existing Lead_SurveyAnswer with both IDs, then queues a new link.
        // No back-reference is set.
        List<Lead_SurveyAnswer> listObjects =
                getListForType(Lead_SurveyAnswer.class);

        CopyOnWriteArrayList<Lead_SurveyAnswer> linkObjects =
                new CopyOnWriteArrayList<Lead_SurveyAnswer>(listObjects);
        synchronized (linkObjects) {
            for (Lead_SurveyAnswer linkObject : linkObjects) {
                if (linkObject.getID(SurveyAnswer.class) == surveyAnswer.getID()
                        && linkObject.getID(Lead.class) == lead.getID())
                    return;
            }

            Lead_SurveyAnswer linkObject = new Lead_SurveyAnswer(this);
            linkObject.setID(SurveyAnswer.class, surveyAnswer.getID());
            linkObject.setID(Lead.class, lead.getID());
            addObject(linkObject);
        }
    }

    public void addSurveyAnswerToSurveyQuestion(
            final SurveyAnswer surveyAnswer,
            final SurveyQuestion surveyQuestion) {
        // Argument-order wrapper around addSurveyQuestionToSurveyAnswer.
        addSurveyQuestionToSurveyAnswer(surveyQuestion, surveyAnswer);
    }

    public void addSurveyQuestionToSurveyAnswer(
            final SurveyQuestion surveyQuestion, final SurveyAnswer surveyAnswer) {
        // The duplicate check keys on the answer's current surveyQuestion field and runs only when
        // that has a non-zero ID. findSurveyAnswersForSurveyQuestion reads the link queued here.
        List<SurveyQuestion_SurveyAnswer> listObjects =
                        getListForType(SurveyQuestion_SurveyAnswer.class);

        CopyOnWriteArrayList<SurveyQuestion_SurveyAnswer> linkObjects =
                new CopyOnWriteArrayList<SurveyQuestion_SurveyAnswer>(listObjects);
        synchronized (linkObjects) {
            // check not present already
            if (surveyAnswer.surveyQuestion != null && surveyAnswer.surveyQuestion.getID() != 0) {
                for (SurveyQuestion_SurveyAnswer linkObject : linkObjects) {
                    if (linkObject.getID(SurveyQuestion.class) == surveyAnswer.surveyQuestion.getID()
                            && linkObject.getID(SurveyAnswer.class) == surveyAnswer.getID()) {
                        return;
                    }
                }
            }

            SurveyQuestion_SurveyAnswer linkObject =
                    new SurveyQuestion_SurveyAnswer(this);
            linkObject.setID(SurveyQuestion.class, surveyQuestion.getID());
            linkObject.setID(SurveyAnswer.class, surveyAnswer.getID());
            addObject(linkObject);
        }
        surveyAnswer.surveyQuestion = surveyQuestion;
    }

    /**
     * Queues the object for backend.updateObject at the next save() and clears its dirty flag at
     * once. An object already queued, by equals, keeps its place and its flag is left as it is.
     */
    public void addUpdatedObject(final HelperSQLObject object) {
        synchronized (updatedObjects) {
            if (!updatedObjects.contains(object)) {
                updatedObjects.add(object);
                object.isRecordDirty = false;
            }
        }
    }

    /**
     * Synchronized on the context, like openBackend and save(), so closing cannot interleave with
     * a save in progress. After closing, the direct query methods need openBackend first, while
     * save() and the private loaders reopen the backend themselves.
     */
    public synchronized void closeBackend() {
        if (backend != null) {
            backend.close();
            backend = null;
        }
    }

    /**
     * Packs a question and its joined answer text into a ScanData used as a display holder. The
     * answer text goes in type, the question text in displayValue, the display sequence in format
     * and the question uid in rawValue.
     */
    public com.dranovio.exhibitor.ScanData createDemographicsholder(
            final Demographic_Question demographicQuestion, final String answer) {
        com.dranovio.exhibitor.ScanData formatter = new com.dranovio.exhibitor.ScanData();
        formatter.type = answer;
        formatter.displayValue = demographicQuestion.questionText;
        formatter.format = demographicQuestion.displaySequence;
        formatter.rawValue = demographicQuestion.uid;
        return formatter;
    }

    /**
     * Queues every cached WebActions row with this show ID and receipt number for deletion, then
     * saves. Both values must match exactly, so rows whose receipt number is still empty are kept.
     */
    public void deleteAllWebActionsByShow(String showID, String receiptNumber) {
        CopyOnWriteArrayList<WebActions> linkObjects = new CopyOnWriteArrayList<WebActions>(
                getListForType(WebActions.class));
        for (WebActions webActions : linkObjects) {
            if (webActions.getShow_id().equals(showID)
                    && webActions.getReceiptNumber().equals(receiptNumber)) {
                addDeletedObject(webActions);
            }
        }
        save();
    }

    /**
     * Filters the live OrderTracking_Detail list with the predicate. A detail is kept only when
     * its order master's lead exists and is not marked InvalidId.
     */
    public List<OrderTracking_Detail> findAllAddedOrderDetailsByPredicate(String str) {
        List<OrderTracking_Detail> objectsToDisplay = new ArrayList<OrderTracking_Detail>();
        List<OrderTracking_Detail> array = getListForType(OrderTracking_Detail.class);
        final PredicateMatcher predicateMatcher = new PredicateMatcher(str, OrderTracking_Detail.class);
        for (final OrderTracking_Detail object : array) {
            if (predicateMatcher.matches(object)) {
                Lead dataLead = object.getOrder_Master().getLead();
                if (dataLead != null && dataLead.getSyncStatus() != Lead.LeadSyncStatus.LeadSyncStatus_InvalidId) {
                    objectsToDisplay.add(object);
                }
            }
        }
        return objectsToDisplay;
    }

    /**
     * Filters a snapshot of the order masters with the predicate. Orders whose lead is missing or
     * InvalidId are left out.
     */
    public List<OrderTracking_Master> findAllAddedOrdersByPredicate(String str) {
        List<OrderTracking_Master> objectsToDisplay = new ArrayList<OrderTracking_Master>();
        CopyOnWriteArrayList<OrderTracking_Master> array = new CopyOnWriteArrayList(getListForType(OrderTracking_Master.class));
        final PredicateMatcher predicateMatcher = new PredicateMatcher(str, OrderTracking_Master.class);
        for (final OrderTracking_Master object : array) {
            if (predicateMatcher.matches(object)) {
                Lead dataLead = object.getLead();
                if (dataLead != null && dataLead.getSyncStatus() != Lead.LeadSyncStatus.LeadSyncStatus_InvalidId) {
                    objectsToDisplay.add(object);
                }
            }
        }
        return objectsToDisplay;
    }

    /**
     * This Method returns Lead Demographics Answers
     *
     * @param leadID
     * @return List<Demographic_Answer>;
     */
    public List<Demographic_Answer> findAllDemographicsAnswerByLeadId(final long leadID) {
        // Collects the answers linked to the lead through Lead_Demographic_Answer rows, resolving
        // each by ID in the cache. The list is then sorted by displaySequence. An answer ID
        // missing from the cache adds a null entry.
        List<Demographic_Answer> objectsToDisplay = new ArrayList<Demographic_Answer>();
        CopyOnWriteArrayList<Lead_Demographic_Answer> linkObjects = new CopyOnWriteArrayList(
                getListForType(Lead_Demographic_Answer.class));

        for (Lead_Demographic_Answer object : linkObjects) {
            if (leadID == object.getID(Lead.class)) {
                Demographic_Answer tempObj =
                        findDemographicAnswerByID(object.getID(Demographic_Answer.class));
                objectsToDisplay.add(tempObj);
            }
        }

        return sortAnswersByDisplaySequence(objectsToDisplay);
    }

    /**
     * This Method returns display holders for the Lead Demographics Questions which also have
     * Answers present in Demographics Answers
     *
     * @param leadID
     * @return List<ScanData>;
     */
    public List<com.dranovio.exhibitor.ScanData> findAllDemographicsQuestionByLeadId(
            final long leadID) {
        // Builds one display holder per question the lead answered. First it gathers the distinct
        // questions of the lead's answers and orders them by displaySequence. For each question it
        // then joins the lead's answers to that question, also ordered by displaySequence.
        // Questions whose joined text trims to empty are dropped.
        List<com.dranovio.exhibitor.ScanData> objectsToDisplay = new ArrayList<com.dranovio.exhibitor.ScanData>();
        List<Demographic_Answer> answersToRetrieve = findAllDemographicsAnswerByLeadId(leadID);
        CopyOnWriteArrayList<Demographic_Question_Answer> linkObjects = new CopyOnWriteArrayList(
                getListForType(Demographic_Question_Answer.class));

        List<Demographic_Question> objectsToDisplayTemp = new ArrayList<Demographic_Question>();
        for (Demographic_Answer answer : answersToRetrieve) {
            for (Demographic_Question_Answer object : linkObjects) {
                if (object.getID(Demographic_Answer.class) == answer.getID()) {
                    Demographic_Question tempObj =
                            findDemographicQuestionByID(object
                                    .getID(Demographic_Question.class));
                    // contains uses equals, so a question linked to several of the lead's answers
                    // is listed once.
                    if (!objectsToDisplayTemp.contains(tempObj))
                        objectsToDisplayTemp.add(tempObj);
                }
            }
        }

        objectsToDisplayTemp = sortQuestionsByDisplaySequence(objectsToDisplayTemp);
        for (Demographic_Question question : objectsToDisplayTemp) {

            List<Demographic_Answer> answer1 = new ArrayList<Demographic_Answer>();

            // Only answers that belong to this lead are collected; other answers linked to the
            // question are ignored.
            for (Demographic_Question_Answer object : linkObjects) {
                if (object.getID(Demographic_Question.class) == question
                        .getID()) {
                    for (Demographic_Answer ans : answersToRetrieve) {
                        if (object.getID(Demographic_Answer.class) == ans
                                .getID()) {
                            answer1.add(ans);
                        }
                    }
                }
            }

            String answerToQuestion = "";
            answer1 = sortAnswersByDisplaySequence(answer1);
            for (Demographic_Answer answer : answer1) {
                // The escaped text is built in a local copy, so the cached answer objects keep
                // their original text. Example: "a<b" becomes "a&lt;b". Only < and > are replaced.
                String answerText = answer.answerText.replace("<", "&lt;");
                answerText = answerText.replace(">", "&gt;");
                // The first answer is added as is and each later one is prefixed with the
                // line_break string resource. For answers "Red" and "Blue" this gives "Red", line
                // break, "Blue".
                answerToQuestion += ((answerToQuestion.length() > 0) ? ExhibitorApp
                        .getContext().getString(R.string.line_break) + answerText
                        : answerText);
            }

            // Trimming removes any leading or trailing whitespace, so a question whose answers are
            // all blank gets no holder.
            answerToQuestion = answerToQuestion.trim();
            if (answerToQuestion.length() > 0)
                objectsToDisplay.add(createDemographicsholder(question,
                        answerToQuestion));
        }

        return objectsToDisplay;
    }

    public ArrayList<Email> findAllEmailForShow(Show show) {
        // Resolves every Show_Email link of the show to its cached Email, in link order. A link
        // whose email is not cached adds a null entry.
        ArrayList<Email> showEmailList = new ArrayList<Email>();
        CopyOnWriteArrayList<Show_Email> linkObjects =
                new CopyOnWriteArrayList<Show_Email>(getListForType(Show_Email.class));

        for (Show_Email showEmail : linkObjects) {

            if (showEmail.getID(Show.class) == show.getID()) {
                Email emailObject = findEmailByID(showEmail.getID(Email.class));
                showEmailList.add(emailObject);
            }

        }

        return showEmailList;
    }

    /**
     * Returns every FilterFont whose masterUid equals the argument, in cache order.
     */
    public List<FilterFont> findAllFilterFontForFilterMasterUid(final String uid) {
        List<FilterFont> tempForList = new ArrayList<FilterFont>();
        List<FilterFont> arrayList =
                new CopyOnWriteArrayList<FilterFont>(getListForType(FilterFont.class));
        for (FilterFont object : arrayList) {
            if (object.getMasterUid().equals(uid))
                tempForList.add(object);
        }
        return tempForList;
    }

    public int findAllFilterGroupCountForShow(final Show show) {

        // Counts FilterGroup rows in the database, not in the cache, bound to the event number as
        // text. A null cursor counts as 0, and the cursor is closed after counting.
        Cursor data = backend.query("Select * from FilterGroup where eventId=? ",
                new String[] {
                        show.getEventNumber() + ""
                });
        int count = 0;
        if (data != null) {
            count = data.getCount();
            data.close();
        }

        return count;
    }

    public List<FilterGroup> findAllFilterGroupForShow(final Show show) {
        // Groups are matched on eventId equal to the event number as text, then sorted ascending
        // by the reflected "sequence" field.
        List<FilterGroup> tempForList = new ArrayList<FilterGroup>();
        List<FilterGroup> arrayList =
                new CopyOnWriteArrayList<FilterGroup>(getListForType(FilterGroup.class));
        for (FilterGroup object : arrayList) {
            if (object.getEventId().equals(show.getEventNumber() + ""))
                tempForList.add(object);
        }
        Collections.sort(tempForList, new HelperSQLObjectComparator(
                "sequence", true));
        return tempForList;
    }

    public List<FilterMaster> findAllFilterMasterForFilterGroupUid(
            final String groupUid) {
        // Returns every cached FilterMaster whose groupUid equals the argument, across all shows.
        List<FilterMaster> tempForList = new ArrayList<FilterMaster>();
        List<FilterMaster> arrayList =
                new CopyOnWriteArrayList<FilterMaster>(getListForType(FilterMaster.class));
        for (FilterMaster object : arrayList) {
            if (object.getGroupUid().equals(groupUid))
                tempForList.add(object);
        }
        return tempForList;
    }

    /**
     * This Method returns leads added to Show
     *
     * @return ConcurrentLinkedQueue<Lead>;
     */

    public ConcurrentLinkedQueue<Lead> findAllLeadsForShow(final Show show) {
        // Returns the show's leads in Show_Lead link order. A lead qualifies when a link carries
        // the show's row ID and the lead's ID, the lead's own show matches by event and exhibitor,
        // and the lead is not deleted. Both the link and the lead's show field must agree.
        ConcurrentLinkedQueue<Lead> objectsToDisplay = new ConcurrentLinkedQueue<Lead>();
        List<Lead> tempListObjects =
                new CopyOnWriteArrayList<Lead>(getListForType(Lead.class));
        CopyOnWriteArrayList<Show_Lead> linkObjects = new CopyOnWriteArrayList<Show_Lead>(
                getListForType(Show_Lead.class));
        Iterator iter = linkObjects.listIterator();

        while (iter.hasNext()) {
            Show_Lead object = (Show_Lead) iter.next();
            if (object.getID(Show.class) == show.getID()) {
                Iterator iterInner = tempListObjects.listIterator();
                while (iterInner.hasNext()) {
                    Lead tempObj = (Lead) iterInner.next();
                    if (tempObj.getShow() != null && tempObj.getShow().matchesEventAndExhibitor(show) &&
                            tempObj.getID() == object.getID(Lead.class) && !tempObj.getDeleted())
                    {
                        objectsToDisplay.add(tempObj);
                        break;
                    }
                }
            }
        }

        return objectsToDisplay;
    }

    public List<OrderTracking_Detail> findAllOrderdetailsByOrdermasterID(
            final long orderMasterID) {
        // Returns the details whose order master ID equals the argument, in cache order.
        List<OrderTracking_Detail> objectsToDisplay = new ArrayList<OrderTracking_Detail>();
        CopyOnWriteArrayList<OrderTracking_Detail> tempListObjects =
                new CopyOnWriteArrayList<OrderTracking_Detail>(
                        getListForType(OrderTracking_Detail.class));

        for (OrderTracking_Detail detail : tempListObjects) {
            if (detail.getOrder_MasterID() == orderMasterID)
                objectsToDisplay.add(detail);
        }

        return objectsToDisplay;
    }

    /**
     * This Method returns Lead Demographics Questions which also have Answers present in Demographics
     * Answers
     *
     * @param leadDemographicsAnswers
     * @return List<Demographic_Question>;
     */
    public List<Demographic_Question> findAllQuestionsForLead(
            final List<Demographic_Answer> leadDemographicsAnswers) {

        // Resolves each given answer to its question through Demographic_Question_Answer links,
        // keeps each question once by equals, and sorts them by displaySequence.
        CopyOnWriteArrayList<Demographic_Question_Answer> linkObjects = new CopyOnWriteArrayList(
                getListForType(Demographic_Question_Answer.class));

        List<Demographic_Question> objectsToDisplayTemp = new ArrayList<Demographic_Question>();
        for (Demographic_Answer answer : leadDemographicsAnswers) {
            for (Demographic_Question_Answer object : linkObjects) {
                if (object.getID(Demographic_Answer.class) == answer.getID()) {
                    Demographic_Question tempObj =
                            findDemographicQuestionByID(object
                                    .getID(Demographic_Question.class));
                    if (!objectsToDisplayTemp.contains(tempObj))
                        objectsToDisplayTemp.add(tempObj);
                }
            }
        }

        objectsToDisplayTemp = sortQuestionsByDisplaySequence(objectsToDisplayTemp);

        return objectsToDisplayTemp;
    }

    /**
     * Collects the cached WebActions rows whose show ID and receipt number both equal the
     * arguments. The list is new, so removing from it leaves the cache untouched.
     */
    public List<WebActions> findAllWebActionsByShow(String showID, String receiptNumber) {
        List<WebActions> deleteList = new ArrayList<WebActions>();
        CopyOnWriteArrayList<WebActions> linkObjects =
                new CopyOnWriteArrayList<WebActions>(
                        getListForType(WebActions.class));
        for (WebActions webActions : linkObjects) {
            if (webActions.getShow_id().equals(showID)
                    && webActions.getReceiptNumber().equals(receiptNumber)) {
                deleteList.add(webActions);
            }
        }
        return deleteList;
    }

    /**
     * Returns the first appointment in the live list whose appointment ID equals the argument,
     * across all shows.
     */
    public Appointment findAppointmentByApptID(final String appointmentID) {
        List<Appointment> linkObjects =
                getListForType(Appointment.class);
        for (Appointment appointmentObject : linkObjects) {
            if (appointmentObject.getAppointmentID().equals(appointmentID)) {
                return appointmentObject;
            }
        }
        return null;
    }

    public BarcodeMapping findBarcodeFormatByFormatIDAndShow(final int formatID, final long showID) {
        // Requires a matching format ID and a mapping whose show has the given row ID. Mappings
        // without a show are skipped.
        CopyOnWriteArrayList<BarcodeMapping> linkObjects =
                new CopyOnWriteArrayList<BarcodeMapping>(
                        getListForType(BarcodeMapping.class));
        for (BarcodeMapping barcodeMapping : linkObjects) {
            if (barcodeMapping.getFormatID() == formatID
                    && barcodeMapping.getShow() != null
                    && barcodeMapping.getShow().getID() == showID) {
                return barcodeMapping;
            }
        }
        return null;
    }

    public Config findConfigByShowIDFieldName(final Show show, final String fieldName) {
        // Logs every config it inspects. Configs with no show are skipped. A match needs the field
        // name plus the show's event number and receipt number, so a config of another show with
        // the same event number does not match.
        CopyOnWriteArrayList<Config> linkObjects =
                new CopyOnWriteArrayList<Config>(
                        getListForType(Config.class));
        for (Config configObject : linkObjects) {
            Log.e("MOC", "Config for show:" + show.eventUniqueID() + " config:" + configObject.getID());
            if (configObject.getShow() == null) {
                Log.e("MOC", "Null Show for config:" + configObject.getID() + "Show:" + show.eventUniqueID());
                continue;
            }
            if (configObject.getField_name().equals(fieldName) && configObject.getShow() != null &&
                    configObject.getShow().getEventNumber() == show.getEventNumber() &&
                    configObject.getShow().getReceiptNumber().equals(show.getReceiptNumber())) {
                Log.e("MOC", "Found Config for show:" + show.eventUniqueID() + " config:" + configObject.getID());
                return configObject;
            }
        }
        Log.e("MOC", "Not found Config for show:" + show.eventUniqueID() +" configs:"+linkObjects );
        return null;
    }

    /**
     * A null predicate string returns an empty list. Otherwise the string is trimmed, the show's
     * Show_Config links are resolved to cached configs, and those that satisfy the predicate are
     * kept once each, in link order.
     */
    public List<Config> findConfigForShowWithPredicate(final Show show, final String str) {
        List<Config> filtersForShow = new ArrayList<Config>();
        List<Show_Config> linkObjects =
                findShowConfigByShowID(show);
        if (str != null) {
            String predicateStr = str.trim();
            List<Config> tempListObjects =
                    getListForType(Config.class);
            PredicateMatcher predicateMatcher =
                    new PredicateMatcher(predicateStr, Config.class);
            for (Show_Config linkObject : linkObjects) {
                if (linkObject.getID(Show.class) == show.getID()) {
                    for (Config object : tempListObjects) {
                        if (object.getID() == linkObject.getID(Config.class)) {
                            if (predicateMatcher.matches(object)) {
                                if (!filtersForShow.contains(object))
                                    filtersForShow.add(object);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return filtersForShow;
    }

    public Email findContactEmailForShow(Show show) {
        // Returns the first email linked to the show, in link order, that reports
        // isEmailSelected(), or null when none is selected.
        CopyOnWriteArrayList<Show_Email> linkObjects =
                new CopyOnWriteArrayList<Show_Email>(getListForType(Show_Email.class));

        for (Show_Email showEmail : linkObjects) {
            if (showEmail.getID(Show.class) == show.getID()) {
                Email emailObject = findEmailByID(showEmail.getID(Email.class));
                if (emailObject != null && emailObject.isEmailSelected()) {
                    return emailObject;
                }
            }
        }

        return null;
    }

    /**
     * A null ID always gives null. Content is matched by content ID among items whose show matches
     * by event and exhibitor, and the first match in cache order wins.
     */
    public ShowContent findContentByContentID(Show show, String id) {
        for (ShowContent content : new CopyOnWriteArrayList<ShowContent>(
                getListForType(ShowContent.class))) {
            if (content != null && id != null && content.getContentID() != null &&
                    content.getShow() != null &&
                    content.getShow().matchesEventAndExhibitor(show)
                    && content.getContentID().equals(id)) {
                return content;
            }
        }
        return null;
    }

    public List<ShowContent> findContentForShow(Show show) {
        // Resolves the show's Show_Content links to cached ShowContent, matching on row ID only,
        // in link order.
        List<ShowContent> objectsToDisplay = new ArrayList<ShowContent>();
        List<ShowContent> tempListObjects =
                new CopyOnWriteArrayList<ShowContent>(getListForType(ShowContent.class));
        CopyOnWriteArrayList<Show_Content> linkObjects = new CopyOnWriteArrayList<Show_Content>(
                getListForType(Show_Content.class));
        for (Show_Content object : linkObjects) {
            if (object.getID(Show.class) == show.getID()) {
                for (ShowContent tempObj : tempListObjects) {
                    if (tempObj.getID() == object.getID(ShowContent.class)) {
                        objectsToDisplay.add(tempObj);
                        break;
                    }
                }
            }
        }
        return objectsToDisplay;
    }

    /**
     * Narrows findContentForShow to content whose content ID appears in the given list. The result
     * keeps the show's link order, not the order of the ID list.
     */
    public List<ShowContent> findContentWithContentIDs(Show show, List<String> listofIdsToSearchFor) {
        List<ShowContent> objectsToDisplay = new ArrayList<ShowContent>();
        List<ShowContent> tempListObjects = findContentForShow(show);
        for (ShowContent content : tempListObjects) {
            if (listofIdsToSearchFor.contains(content.getContentID())) {
                objectsToDisplay.add(content);
            }
        }
        return objectsToDisplay;
    }

    /**
     * This Method returns Demographics Question Answer List
     *
     * @param demographicQuestion
     * @return List<Demographic_Answer>;
     */
    public List<Demographic_Answer> findDemoGraphicAnswerByQuestion(
            final Demographic_Question demographicQuestion) {
        // Resolves every Demographic_Question_Answer link of the question to its cached answer, in
        // link order, without sorting. Missing answers add null entries.
        List<Demographic_Answer> objectsToDisplay = new ArrayList<Demographic_Answer>();
        CopyOnWriteArrayList<Demographic_Question_Answer> linkObjects =
                new CopyOnWriteArrayList(
                        getListForType(Demographic_Question_Answer.class));

        for (Demographic_Question_Answer object : linkObjects) {
            if (demographicQuestion.getID() == object
                    .getID(Demographic_Question.class)) {
                Demographic_Answer tempObj =
                        findDemographicAnswerByID(object
                                .getID(Demographic_Answer.class));
                objectsToDisplay.add(tempObj);
            }
        }

        return objectsToDisplay;
    }

    /**
     * This Method returns an Demographic Answer by question and answerId
     *
     * @param demographicQuestion
     * @param answerID
     * @return Demographic_Answer;
     */
    public Demographic_Answer findDemoGraphicAnswerByQuestionAnswerID(
            final Demographic_Question demographicQuestion, final String answerID) {
        // The question is looked up again by uid, so the cached instance's ID drives the link
        // search even if the caller holds another copy. The first answer whose uid equals answerID
        // is returned, or null.
        List<Demographic_Answer> dbTempAnswerList =
                findDemoGraphicAnswerByQuestion(
                        findDemographicQuestionByUID(demographicQuestion.getUid()));
        CopyOnWriteArrayList<Demographic_Answer> array =
                new CopyOnWriteArrayList<Demographic_Answer>(dbTempAnswerList);
        for (Demographic_Answer object : array) {
            if (object.getUid().equals(answerID))
                return object;
        }
        return null;
    }

    /**
     * This Method returns the Demographics Answers linked to a Lead
     *
     * @param demographicLead
     * @return List<Demographic_Answer>;
     */
    public List<Demographic_Answer> findDemoGraphicLeadAnswerList(
            final Lead demographicLead) {
        // Resolves the lead's Lead_Demographic_Answer links to cached answers, in link order,
        // without sorting.
        List<Demographic_Answer> objectsToDisplay = new ArrayList<Demographic_Answer>();
        List<Lead_Demographic_Answer> linkObjects =
                getListForType(Lead_Demographic_Answer.class);

        for (Lead_Demographic_Answer object : linkObjects) {
            if (demographicLead.getID() == object.getID(Lead.class)) {
                Demographic_Answer tempObj =
                        findDemographicAnswerByID(object
                                .getID(Demographic_Answer.class));
                objectsToDisplay.add(tempObj);

            }
        }

        return objectsToDisplay;
    }

    /**
     * This Method returns Demographics Question Object
     *
     * @param show
     * @param uid
     * @return Demographic_Question;
     */

    public Demographic_Question findDemoGraphicQuestionByUid(final Show show, String uid) {
        // Compares uids after trimming both sides and ignoring case, so " Q1 " matches "q1". The
        // question's show must match by event and exhibitor.
        CopyOnWriteArrayList<Demographic_Question> arrayList =
                new CopyOnWriteArrayList<Demographic_Question>(
                        getListForType(Demographic_Question.class));
        for (Demographic_Question object : arrayList) {
            String tempUid = object.getUid().trim();
            if (object.getShow() != null && object.getShow().matchesEventAndExhibitor(show) &&
                    tempUid.equalsIgnoreCase(uid.trim()))
                return object;
        }
        return null;
    }

    /**
     * This Method returns Demographics Question ID by AnswerID
     *
     * @param answerID
     * @return long;
     */
    public long findDemoGraphicQuestionforAnswerID(final long answerID) {
        // Returns the question ID of the first link that holds this answer ID, or 0 when no link
        // does.
        List<Demographic_Question_Answer> linkObjects =
                        getListForType(Demographic_Question_Answer.class);

        for (Demographic_Question_Answer obj : linkObjects) {
            if (obj.getID(Demographic_Answer.class) == answerID) {
                return obj.getID(Demographic_Question.class);
            }
        }

        return 0;
    }

    /**
     * This Method returns a Demographic Answer by its id
     *
     * @param demographicAnswerID
     * @return Demographic_Answer;
     */
    public Demographic_Answer findDemographicAnswerByID(final long demographicAnswerID) {
        // Scans a snapshot of the cached answers for this row ID.
        CopyOnWriteArrayList<Demographic_Answer> linkObjects =
                new CopyOnWriteArrayList<Demographic_Answer>(
                        getListForType(Demographic_Answer.class));
        for (Demographic_Answer answerObject : linkObjects) {
            if (answerObject.getID() == demographicAnswerID) {
                return answerObject;
            }
        }

        return null;
    }

    /**
     * This Method returns Demographic Answer By uid
     *
     * @param answerUID
     * @return Demographic_Answer
     */
    public Demographic_Answer findDemographicAnswerByUID(final String answerUID) {
        // Scans the live answer list and compares uids exactly, with case and spaces significant,
        // across all shows.
        List<Demographic_Answer> objectsToDisplay =
                getListForType(Demographic_Answer.class);

        for (Demographic_Answer object : objectsToDisplay) {
            if (object.getUid().equals(answerUID))
                return object;
        }

        return null;
    }

    /**
     * This Method returns an Demographic Question by Question id
     *
     * @param demographicQuestionID
     * @return Demographic_Question;
     */
    public Demographic_Question findDemographicQuestionByID(final long demographicQuestionID) {
        // Scans a snapshot of the cached questions for this row ID.
        CopyOnWriteArrayList<Demographic_Question> linkObjects =
                new CopyOnWriteArrayList<Demographic_Question>(
                        getListForType(Demographic_Question.class));
        for (Demographic_Question questionObject : linkObjects) {
            if (questionObject.getID() == demographicQuestionID) {
                return questionObject;
            }
        }

        return null;
    }

    /**
     * This Method returns Demographic Question By uid
     *
     * @param questionUID
     * @return Demographic_Question;
     */
    public Demographic_Question findDemographicQuestionByUID(
            final String questionUID) {
        // Compares uids exactly across all shows. findDemoGraphicAnswerByQuestionAnswerID uses it
        // to reach the cached question instance.
        CopyOnWriteArrayList<Demographic_Question> objectsToDisplay =
                new CopyOnWriteArrayList<Demographic_Question>(
                        getListForType(Demographic_Question.class));

        for (Demographic_Question object : objectsToDisplay) {
            if (object.getUid().equals(questionUID))
                return object;
        }

        return null;
    }

    public Email findEmailForShow(String emailId, Show show) {

        // The first email with this email ID wins if its show equals the argument or it has no
        // show at all, so the cache order decides between those two cases.
        List<Email> tempListObjects = getListForType(Email.class);
        for (Email emailObject : tempListObjects) {

            if (emailObject.getEmailID() != null && emailObject.getEmailID().equals(emailId)) {
                if (emailObject.getShow() != null && emailObject.getShow().equals(show)) {
                    return emailObject;
                } else if (emailObject.getShow() == null) {
                    return emailObject;
                }
            }
        }

        return null;
    }

    /**
     * Generic row-ID lookup on the live cached list of the class. It returns null when the class
     * has nothing cached.
     */
    public <T extends HelperSQLObject> T findEntityByID(final Class<T> clazz, final long entityId) {
        List<T> entities = getListForType(clazz);
        for (T entity : entities) {
            if (entity.getID() == entityId)
                return entity;
        }
        return null;
    }

    public <T extends HelperSQLObject, U extends HelperSQLObject, J extends LinkTable>
            T findEntityForRelationship(final Class<T> entityClass, final Class<U> ownerClass,
            final Class<J> relationClass, final long entityOwnerId) {
        // Used by restoreRelationships. It walks the link rows of relationClass in order. For the
        // first link whose owner-side ID equals entityOwnerId and whose entity-side ID names a
        // cached entity, it returns that entity. For example, a link with Lead 5 and Show 2 makes
        // the show field of lead 5 point to show 2.
        List<T> entities = new CopyOnWriteArrayList<T>(getListForType(entityClass));
        List<J> relations =
                new CopyOnWriteArrayList<J>(getListForType(relationClass));

        for (J relatedInfo : relations) {
            if (relatedInfo.getID(ownerClass) == entityOwnerId) {
                for (T entity : entities) {
                    if (entity.getID() == relatedInfo.getID(entityClass)) {
                        return entity;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Both the font uid and the master uid must match exactly.
     */
    public FilterFont findFilterFontByUid(final String uid, final String masterUid) {

        List<FilterFont> arrayList =
                new CopyOnWriteArrayList<FilterFont>(getListForType(FilterFont.class));
        for (FilterFont object : arrayList) {
            if (object.getUid().equals(uid) && object.getMasterUid().equals(masterUid))
                return object;
        }
        return null;
    }

    /**
     * Returns the first group with the given type and event ID, both compared exactly.
     */
    public FilterGroup findFilterGroupByType(final String type, final String eventId) {

        List<FilterGroup> tempForList =
                getListForType(FilterGroup.class);
        CopyOnWriteArrayList<FilterGroup> arrayList =
                new CopyOnWriteArrayList<FilterGroup>(tempForList);
        for (FilterGroup object : arrayList) {
            if (object.getType().equals(type) && object.getEventId().equals(eventId))
                return object;
        }
        return null;
    }

    public FilterGroup findFilterGroupByUid(final String uid, final String eventId, final String label) {

        // Matches uid and event ID; label plays no part in the match.
        List<FilterGroup> arrayList =
                new CopyOnWriteArrayList<FilterGroup>(getListForType(FilterGroup.class));
        for (FilterGroup object : arrayList) {
            if (object.getUid().equals(uid) && object.getEventId().equals(eventId))
                return object;
        }
        return null;
    }

    /**
     * Collects every cached FilterMaster whose groupUid equals the argument, in cache order, as a
     * new list.
     */
    public ArrayList<FilterMaster> findFilterMasterByGroupUid(final String uid) {

        ArrayList<FilterMaster> filterMastersForUid = new ArrayList<FilterMaster>();
        CopyOnWriteArrayList<FilterMaster> arrayList =
                new CopyOnWriteArrayList<FilterMaster>(getListForType(FilterMaster.class));
        for (FilterMaster object : arrayList) {
            if (object.getGroupUid().equals(uid))
                filterMastersForUid.add(object);
        }
        return filterMastersForUid;
    }

    public GeoReportCategory findGeoReportCategoryByGeoCode(
            final Show show, final int geoCode) {
        // Needs a matching geo code and a category whose show matches by event and exhibitor; the
        // first match in cache order wins.
        List<GeoReportCategory> linkObjects =
                getListForType(GeoReportCategory.class);
        for (GeoReportCategory geoReportCategoryObject : linkObjects) {
            if (geoReportCategoryObject.getShow() != null && geoReportCategoryObject.getShow().matchesEventAndExhibitor(show) &&
                    geoReportCategoryObject.getGeoCode() == geoCode) {
                return geoReportCategoryObject;
            }
        }

        return null;
    }

    /**
     * This Method returns GeoReportCategory which owns GeoReportSubCategory
     *
     * @param geoReportSubCategoryID
     * @return GeoReportCategory;
     */
    public GeoReportCategory findGeoReportCategoryForGeoReportSubCategory(
            final long geoReportSubCategoryID) {
        // Returns a new, empty GeoReportCategory rather than null when no link names the
        // subcategory. The outer loop keeps going after a hit, so when several links name the
        // subcategory, the last one in link order decides the result.
        GeoReportCategory objectsToDisplay = new GeoReportCategory(this);

        List<? extends HelperSQLObject> childObjects = getListForType(GeoReportCategory.class);
        List<GeoReportCategory_GeoReportSubCategory> linkObjects =
                        getListForType(GeoReportCategory_GeoReportSubCategory.class);
        List<GeoReportCategory> tempList = (List<GeoReportCategory>) childObjects;
        for (GeoReportCategory_GeoReportSubCategory object : linkObjects) {
            if (geoReportSubCategoryID == object.getID(GeoReportSubCategory.class)) {
                for (GeoReportCategory childObject : tempList) {
                    if (childObject.getID() == object.getID(GeoReportCategory.class)) {
                        objectsToDisplay = childObject;
                        break;
                    }
                }
            }
        }
        return objectsToDisplay;
    }

    /**
     * This Method returns GeoReportCategory added to Show
     *
     * @param show
     * @return List<GeoReportCategory>;
     */
    public List<GeoReportCategory> findGeoReportCategoryForShow(final Show show) {
        // Resolves the show's Show_GeoReportCategory links to cached categories by row ID, in link
        // order.
        List<GeoReportCategory> objectsToDisplay = new ArrayList<GeoReportCategory>();
        List<? extends HelperSQLObject> childObjects = getListForType(GeoReportCategory.class);
        List<Show_GeoReportCategory> linkObjects = 
                getListForType(Show_GeoReportCategory.class);
        for (Show_GeoReportCategory object : linkObjects) {
            if (show.getID() == object.getID(Show.class)) {
                for (HelperSQLObject childObject : childObjects) {
                    if (childObject.getID() == object.getID(GeoReportCategory.class)) {
                        objectsToDisplay.add((GeoReportCategory) childObject);
                        break;
                    }
                }
            }
        }
        return objectsToDisplay;
    }

    public GeoReportCategory_GeoReportSubCategory findGeoReportCategoryGeoReportSubCategory(
            final GeoReportCategory geoReportCategory,
            final GeoReportSubCategory geoReportSubCategory) {
        // Returns the link row that joins exactly this category and subcategory by ID, or null.
        List<GeoReportCategory_GeoReportSubCategory> linkObjects =
                        getListForType(GeoReportCategory_GeoReportSubCategory.class);
        for (GeoReportCategory_GeoReportSubCategory linkObject : linkObjects) {
            if (linkObject.getID(GeoReportCategory.class) == geoReportCategory.getID() &&
                    linkObject.getID(GeoReportSubCategory.class) == geoReportSubCategory
                            .getID()) {
                return linkObject;
            }
        }

        return null;
    }

    public GeoReportSubCategory findGeoReportSubCategoryByGeoCodeSubCategoryID(
            final Show show, final int geoCode,
            final String geoReportSubCategoryID) {
        // Every subcategory must have a category, because its show is read without a null check.
        // The stored subcategory ID is trimmed and compared ignoring case with the argument, which
        // is not trimmed, and the category's geo code must also match.
        List<GeoReportSubCategory> linkObjects = 
                getListForType(GeoReportSubCategory.class);
        for (GeoReportSubCategory objects : linkObjects) {
            Show obShow = objects.getGeoReportCategory().getShow();
            if (obShow != null && obShow.matchesEventAndExhibitor(show) &&
                    objects.getSubCategoryID().trim().equalsIgnoreCase(geoReportSubCategoryID))
            {
                if (objects.getGeoReportCategory().getGeoCode() == geoCode) {
                    return objects;
                }
            }
        }

        return null;
    }

    public HourlyReportHourRange findHourlyReportHourRangeByHourRange(
            final Show show, final Date hourlyReportShowDate,
            final String hourlyReportHourRange) {
        // Matches the hour range's show date with compareTo, which means the same millisecond, and
        // compares the trimmed hour range ignoring case. Each hour range needs a show date,
        // because it is read without a null check.
        List<HourlyReportHourRange> linkObjects =
                        getListForType(HourlyReportHourRange.class);
        for (HourlyReportHourRange objects : linkObjects) {
            Show obShow =
                    objects.getHourlyReportShowDate().getShow();
            if (obShow != null && obShow.matchesEventAndExhibitor(show) &&
                    objects.getHourlyReportShowDate().getShowdate()
                            .compareTo(hourlyReportShowDate) == 0) {
                if (objects.getHourRange().trim().equalsIgnoreCase(hourlyReportHourRange))
                    return objects;
            }
        }

        return null;
    }

    public HourlyReportShowDate findHourlyReportShowDateByShowDate(
            final Show show, final Date hourlyReportShowDate) {
        // The show must match by event and exhibitor, and the show date must equal the argument to
        // the millisecond.
        List<HourlyReportShowDate> linkObjects =
                        getListForType(HourlyReportShowDate.class);
        for (HourlyReportShowDate objects : linkObjects) {
            if (objects.getShow() != null && objects.getShow().matchesEventAndExhibitor(show) &&
                    objects.getShowdate().compareTo(hourlyReportShowDate) == 0) {
                return objects;
            }
        }

        return null;
    }

    /**
     * This Method returns HourlyReportShowDate which owns HourlyReportHourRange
     *
     * @param hourlyReportHourRangeID
     * @return HourlyReportShowDate;
     */
    public HourlyReportShowDate findHourlyReportShowDateForHourlyReportHourRange(
            final long hourlyReportHourRangeID) {
        // Falls back to a new, empty HourlyReportShowDate when no link names the hour range. When
        // several links do, the last one in link order decides the result.
        HourlyReportShowDate objectsToDisplay = new HourlyReportShowDate(this);

        List<? extends HelperSQLObject> childObjects =
                getListForType(HourlyReportShowDate.class);
        List<HourlyReportShowDate_HourlyReportHourRange> linkObjects =
                        getListForType(HourlyReportShowDate_HourlyReportHourRange.class);
        List<HourlyReportShowDate> tempList = (List<HourlyReportShowDate>) childObjects;
        for (HourlyReportShowDate_HourlyReportHourRange object : linkObjects) {
            if (hourlyReportHourRangeID == object.getID(HourlyReportHourRange.class)) {
                for (HourlyReportShowDate childObject : tempList) {
                    if (childObject.getID() == object.getID(HourlyReportShowDate.class)) {
                        objectsToDisplay = childObject;
                        break;
                    }
                }
            }
        }
        return objectsToDisplay;
    }

    /**
     * This Method returns HourlyReportShowDate added to Show
     *
     * @param show
     * @return List<HourlyReportShowDate>;
     */
    public List<HourlyReportShowDate> findHourlyReportShowDateForShow(
            final Show show) {
        // Resolves the show's Show_HourlyReportShowDate links to cached show dates by row ID, in
        // link order.
        List<HourlyReportShowDate> objectsToDisplay = new ArrayList<HourlyReportShowDate>();
        List<? extends HelperSQLObject> childObjects = getListForType(HourlyReportShowDate.class);
        List<Show_HourlyReportShowDate> linkObjects = 
                getListForType(Show_HourlyReportShowDate.class);
        for (Show_HourlyReportShowDate object : linkObjects) {
            if (show.getID() == object.getID(Show.class)) {
                for (HelperSQLObject childObject : childObjects) {
                    if (childObject.getID() == object.getID(HourlyReportShowDate.class)) {
                        objectsToDisplay.add((HourlyReportShowDate) childObject);
                        break;
                    }
                }
            }
        }
        return objectsToDisplay;
    }

    public HourlyReportShowDate_HourlyReportHourRange findHourlyReportShowDateHourlyReportHourRange(
            final HourlyReportShowDate hourlyReportShowDate,
            final HourlyReportHourRange hourlyReportHourRange) {
        // Returns the link row joining exactly this show date and hour range, or null.
        List<HourlyReportShowDate_HourlyReportHourRange> linkObjects =
                        getListForType(HourlyReportShowDate_HourlyReportHourRange.class);
        for (HourlyReportShowDate_HourlyReportHourRange linkObject : linkObjects) {
            if (linkObject.getID(HourlyReportShowDate.class) == hourlyReportShowDate.getID()
                    && linkObject.getID(HourlyReportHourRange.class) == hourlyReportHourRange
                    .getID()) {
                return linkObject;
            }
        }

        return null;
    }

    /**
     * Same two-way match as findLeadsForShow, a link with the show's row ID plus the lead's own
     * show matching, but it keeps only leads marked InvalidId that are not deleted.
     */
    public List<Lead> findInvalidLeadsForShow(final Show show) {
        List<Lead> objectsToDisplay = new ArrayList<Lead>();
        List<Lead> tempListObjects =
                new CopyOnWriteArrayList<Lead>(getListForType(Lead.class));
        CopyOnWriteArrayList<Show_Lead> linkObjects = new CopyOnWriteArrayList<Show_Lead>(
                getListForType(Show_Lead.class));
        Iterator iter = linkObjects.listIterator();

        while (iter.hasNext()) {
            Show_Lead object = (Show_Lead) iter.next();
            if (object.getID(Show.class) == show.getID()) {
                Iterator iterInner = tempListObjects.listIterator();
                while (iterInner.hasNext()) {
                    Lead tempObj = (Lead) iterInner.next();
                    if (tempObj.getShow() != null && tempObj.getShow().matchesEventAndExhibitor(show) &&
                            tempObj.getID() == object.getID(Lead.class)
                            && (tempObj.getSyncStatus() == Lead.LeadSyncStatus.LeadSyncStatus_InvalidId)
                            && !tempObj.getDeleted()) {
                        objectsToDisplay.add(tempObj);
                        break;
                    }
                }
            }
        }

        return objectsToDisplay;
    }

    /**
     * With more than one cached lead, it keeps the most recently created lead whose badge matches
     * and whose show equals the argument or is null. For example, two matches created at 10:00 and
     * 11:00 give the 11:00 one. With zero or one lead it returns the first match. Empty badge
     * numbers never match.
     */
    public Lead findLeadByBadgeNumber(final String badgeNumber, final Show show) {
        Lead objectToReturn = null;
        CopyOnWriteArrayList<Lead> tempListObjects =
                new CopyOnWriteArrayList<Lead>(getListForType(Lead.class));
        if (tempListObjects.size() > 1) {
            for (Lead leadObject : tempListObjects) {
                if (!TextUtils.isEmpty(leadObject.getBadgeNumber())) {
                    if (leadObject.getBadgeNumber().equals(badgeNumber) &&
                            (leadObject.getShow() != null && leadObject.getShow().equals(show) || leadObject.getShow() == null) &&
                            (objectToReturn == null || objectToReturn.getCreatedTime().before(leadObject.getCreatedTime())))
                        objectToReturn = leadObject;
                }
            }
        } else {
            for (Lead leadObject : tempListObjects) {
                if (!TextUtils.isEmpty(leadObject.getBadgeNumber())) {
                    if ((leadObject.getBadgeNumber().equals(badgeNumber))) {
                        if (leadObject.getShow() != null && leadObject.getShow().equals(show))
                            return leadObject;
                        else if (leadObject.getShow() == null)
                            return leadObject;
                    }
                }
            }
        }
        return objectToReturn;
    }

    /**
     * This Method returns Lead Object which matches E-MailAddress
     *
     * @param emailAddress
     * @return Lead;
     */
    public Lead findLeadByEmailAddress(final String emailAddress, final Show show) {
        // Same selection as findLeadByBadgeNumber, keyed on the email address. Only null addresses
        // are skipped here, so an empty argument can match leads with an empty address.
        Lead objectToReturn = null;
        CopyOnWriteArrayList<Lead> tempListObjects = new CopyOnWriteArrayList<Lead>(getListForType(Lead.class));
        if (tempListObjects.size() > 1) {
            for (Lead leadObject : tempListObjects) {
                if (leadObject.getEmailAddress() != null) {
                    if (leadObject.getEmailAddress().equals(emailAddress) &&
                            (leadObject.getShow() != null && leadObject.getShow().equals(show) || leadObject.getShow() == null) &&
                            (objectToReturn == null || objectToReturn.getCreatedTime().before(leadObject.getCreatedTime())))
                        objectToReturn = leadObject;
                }
            }
        } else {

            for (Lead leadObject : tempListObjects) {
                if (leadObject.getEmailAddress() != null) {
                    if (leadObject.getEmailAddress().equals(emailAddress)) {
                        if (leadObject.getShow() != null && leadObject.getShow().equals(show))
                            return leadObject;
                        else if (leadObject.getShow() == null)
                            return leadObject;
                    }
                }
            }
        }
        return objectToReturn;
    }

    /**
     * This Method returns Lead by ID
     *
     * @param leadID
     * @return Lead;
     */
    public Lead findLeadByID(final long leadID) {
        // Scans the live lead list for this row ID across all shows.
        List<Lead> tempListObjects =
                getListForType(Lead.class);

        for (Lead leadObject : tempListObjects) {
            if (leadObject.getID() == leadID) {
                return leadObject;
            }
        }

        return null;
    }

    public LeadDeviceProfile findLeadDeviceProfileByID(
            final long leadDeviceProfileID) {
        // Reloads the whole LeadDeviceProfile table on every call, replacing the cached list, so
        // the result reflects the database rather than unsaved additions.
        loadEntities(LeadDeviceProfile.class, backend);
        List<LeadDeviceProfile> tempListObjects =
                getListForType(LeadDeviceProfile.class);

        for (LeadDeviceProfile leadDeviceProfileObject : tempListObjects) {
            if (leadDeviceProfileObject.getID() == leadDeviceProfileID) {
                return leadDeviceProfileObject;
            }
        }

        return null;
    }

    public LeadDeviceProfile findLeadDeviceProfileByShowID(final Show show) {
        // Reloads all Show_LeadDeviceProfile links, then returns the profile of the first link for
        // this show. A show with row ID 0 never matches, and the profile lookup reloads the
        // profile table again.
        loadEntities(Show_LeadDeviceProfile.class, backend);
        List<Show_LeadDeviceProfile> linkObjects =
                        getListForType(Show_LeadDeviceProfile.class);
        synchronized (linkObjects) {
            for (Show_LeadDeviceProfile linkObject : linkObjects) {
                if (linkObject.getID(Show.class) == show.getID() && show.getID() != 0)
                    return findLeadDeviceProfileByID(linkObject
                            .getID(LeadDeviceProfile.class));
            }
        }

        return null;
    }

    /**
     * Returns the link row joining exactly this lead and qualifier, or null.
     */
    public Lead_Qualifier findLeadQualifier(final Lead lead, final Qualifier qualifier) {
        List<Lead_Qualifier> linkObjects =
                getListForType(Lead_Qualifier.class);
        for (Lead_Qualifier linkQualifier : linkObjects) {
            if (linkQualifier.getID(Lead.class) == lead.getID() &&
                    linkQualifier.getID(Qualifier.class) == qualifier.getID())
                return linkQualifier;
        }

        return null;
    }

    /**
     * Returns the link row joining exactly this lead and survey answer, or null.
     */
    public Lead_SurveyAnswer findLeadSurveyAnswer(final Lead lead,
            final SurveyAnswer surveyAnswer) {
        List<Lead_SurveyAnswer> linkObjects =
                getListForType(Lead_SurveyAnswer.class);
        for (Lead_SurveyAnswer linkSurveyAnswer : linkObjects) {
            if (linkSurveyAnswer.getID(Lead.class) == lead.getID() &&
                    linkSurveyAnswer.getID(SurveyAnswer.class) == surveyAnswer
                            .getID())
                return linkSurveyAnswer;
        }

        return null;
    }

    /**
     * This Method returns leads added to qualifier
     *
     * @param qualifier
     * @return List<Lead>;
     */
    public List<Lead> findLeadsForQualifier(final Qualifier qualifier) {
        // For each Lead_Qualifier link of the qualifier, it adds the first lead with the linked ID
        // whose own show matches the qualifier's show by event and exhibitor. Results follow link
        // order.
        List<Lead> objectsToDisplay = new ArrayList<Lead>();
        List<? extends HelperSQLObject> childObjects = getListForType(Lead.class);
        List<Lead_Qualifier> linkObjects = 
                getListForType(Lead_Qualifier.class);
        for (Lead_Qualifier object : linkObjects) {
            if (qualifier.getID() == object.getID(Qualifier.class)) {
                for (HelperSQLObject childObject : childObjects) {
                    Lead obj = (Lead) childObject;
                    if (obj.getShow() != null && obj.getShow().matchesEventAndExhibitor(qualifier.getShow()) &&
                            obj.getID() == object.getID(Lead.class)) {
                        objectsToDisplay.add((Lead) childObject);
                        break;
                    }
                }
            }
        }
        return objectsToDisplay;
    }

    /**
     * This Method returns leads added to Show
     *
     * @param show
     * @return List<Lead>;
     */

    public List<Lead> findLeadsForShow(final Show show) {
        // A lead is returned when a Show_Lead link pairs it with the show's row ID, its own show
        // matches by event and exhibitor, and it is not deleted. The list follows link order.
        List<Lead> objectsToDisplay = new ArrayList<Lead>();
        List<Lead> tempListObjects = new CopyOnWriteArrayList<Lead>(getListForType(Lead.class));
        CopyOnWriteArrayList<Show_Lead> linkObjects = new CopyOnWriteArrayList<Show_Lead>(
                getListForType(Show_Lead.class));
        Iterator iter = linkObjects.listIterator();

        while (iter.hasNext()) {
            Show_Lead object = (Show_Lead) iter.next();
            if (object.getID(Show.class) == show.getID()) {
                Iterator iterInner = tempListObjects.listIterator();
                while (iterInner.hasNext()) {
                    Lead tempObj = (Lead) iterInner.next();
                    if (tempObj.getShow() != null && tempObj.getShow().matchesEventAndExhibitor(show) &&
                            tempObj.getID() == object.getID(Lead.class) && !tempObj.getDeleted()) {
                        objectsToDisplay.add(tempObj);
                        break;
                    }
                }
            }
        }

        return objectsToDisplay;
    }

    public List<Lead> findLeadsForShowThatMatchesPredicate(final Show show, final String str) {
        // Same selection as findLeadsForShow, with the predicate evaluated only on leads that
        // already passed the show and link test.
        List<Lead> objectsToDisplay = new ArrayList<Lead>();
        List<Lead> tempListObjects = new CopyOnWriteArrayList<Lead>(getListForType(Lead.class));
        CopyOnWriteArrayList<Show_Lead> linkObjects = new CopyOnWriteArrayList<Show_Lead>(
                getListForType(Show_Lead.class));
        final PredicateMatcher predicateMatcher = new PredicateMatcher(str, Lead.class);
        Iterator iter = linkObjects.listIterator();

        while (iter.hasNext()) {
            Show_Lead object = (Show_Lead) iter.next();
            if (object.getID(Show.class) == show.getID()) {
                Iterator iterInner = tempListObjects.listIterator();
                while (iterInner.hasNext()) {
                    Lead tempObj = (Lead) iterInner.next();
                    if (tempObj.getShow() != null && tempObj.getShow().matchesEventAndExhibitor(show) &&
                            tempObj.getID() == object.getID(Lead.class) && (predicateMatcher.matches(tempObj))
                            && !tempObj.getDeleted()) {
                        objectsToDisplay.add(tempObj);
                        break;
                    }
                }
            }
        }

        return objectsToDisplay;
    }

    /**
     * Keeps the show's undeleted leads that have a signature and a non-empty uid and whose
     * signature is not yet uploaded.
     */
    public List<Lead> findLeadsForSignUploadShow(final Show show) {
        List<Lead> objectsToDisplay = new ArrayList<Lead>();
        List<Lead> tempListObjects = new CopyOnWriteArrayList<Lead>(getListForType(Lead.class));
        CopyOnWriteArrayList<Show_Lead> linkObjects = new CopyOnWriteArrayList<Show_Lead>(
                getListForType(Show_Lead.class));
        Iterator iter = linkObjects.listIterator();

        while (iter.hasNext()) {
            Show_Lead object = (Show_Lead) iter.next();
            if (object.getID(Show.class) == show.getID()) {
                Iterator iterInner = tempListObjects.listIterator();
                while (iterInner.hasNext()) {
                    Lead tempObj = (Lead) iterInner.next();
                    if (tempObj.getShow() != null && tempObj.getShow().matchesEventAndExhibitor(show) &&
                            tempObj.getID() == object.getID(Lead.class) && tempObj.isHasSignature() && !TextUtils.isEmpty(tempObj.uid) &&
                            !tempObj.isSignatureUploaded() && !tempObj.getDeleted()) {
                        objectsToDisplay.add(tempObj);
                        break;
                    }
                }
            }
        }

        return objectsToDisplay;
    }

    /**
     * This Method returns ShowMessage by uid
     *
     * @param messageID
     * @return ShowMessage
     */
    public ShowMessage findMessageByMessageID(final Show show, final String messageID) {
        List<ShowMessage> objectsToDisplay =
                getListForType(ShowMessage.class);

        for (ShowMessage object : objectsToDisplay) {
            if (object.getShow() != null && object.getShow().matchesEventAndExhibitor(show) &&
                    object.getMessageID().equals(messageID))
                return object;
        }

        return null;
    }

    /**
     * This Method returns Leads which are not Synced and are not InvalidID
     *
     * @param show
     * @return List<Lead>;
     */

    public List<Lead> findNeedToSyncLeadsForShow(final Show show) {
        // A lead is kept, if not deleted, when it is not InvalidId and its order sync flag is set,
        // or when its status is NeedsResync or NeverSynced whatever that flag holds. For example,
        // a Synced lead with the flag set is included, and with the flag clear it is left out.
        List<Lead> objectsToDisplay = new ArrayList<Lead>();
        List<Lead> tempListObjects = 
        		new CopyOnWriteArrayList<Lead>(getListForType(Lead.class));
        CopyOnWriteArrayList<Show_Lead> linkObjects = new CopyOnWriteArrayList<Show_Lead>(
                getListForType(Show_Lead.class));
        Iterator iter = linkObjects.listIterator();

        while (iter.hasNext()) {
            Show_Lead object = (Show_Lead) iter.next();
            if (object.getID(Show.class) == show.getID()) {
                Iterator iterInner = tempListObjects.listIterator();
                while (iterInner.hasNext()) {
                    Lead tempObj = (Lead) iterInner.next();
                    if (tempObj.getShow() != null && tempObj.getShow().matchesEventAndExhibitor(show) &&
                            tempObj.getID() == object.getID(Lead.class) && (((tempObj.getSyncStatus() != Lead.LeadSyncStatus.LeadSyncStatus_InvalidId) &&
                            (tempObj.isOrdersSyncStatus())) || (tempObj.getSyncStatus() == Lead.LeadSyncStatus.LeadSyncStatus_NeedsResync) ||
                            (tempObj.getSyncStatus() == Lead.LeadSyncStatus.LeadSyncStatus_NeverSynced))
                            && !tempObj.getDeleted()) {
                        objectsToDisplay.add(tempObj);
                        break;
                    }
                }
            }
        }
        AppLogger.debug("ManagedObjectContext", "Lead" + objectsToDisplay.size());
        return objectsToDisplay;
    }

    /**
     * This Method returns OrderTracking_Master by lead and show id
     *
     * @param lead
     * @return List<OrderTracking_Master>
     */

    public List<OrderTracking_Master> findOrderByleadShowID(final Lead lead, final long showID) {

        // Keeps orders whose lead has the given lead's row ID, provided that lead has a show with
        // row ID showID. Any NullPointerException, such as an order whose getLead() is null, ends
        // the scan and makes the method return null instead of a list.
        List<OrderTracking_Master> orderMasterList = new ArrayList<OrderTracking_Master>();
        List<OrderTracking_Master> tempList =
                getListForType(OrderTracking_Master.class);
        for (OrderTracking_Master master : tempList) {
            try {
                if (lead.getShow() != null && master.getLead().getID() == lead.getID()
                        && lead.getShow().getID() == showID)
                    orderMasterList.add(master);
            } catch (NullPointerException e) {
                return null;
            }
        }
        return orderMasterList;
    }

    /**
     * This Method returns an OrderTracking_Detail by id
     *
     * @param id
     * @return OrderTracking_Detail;
     */

    public OrderTracking_Detail findOrderdetailsByID(final long id) {
        // Reloads the whole detail table first, so a detail added but not yet saved is not found.
        loadEntities(OrderTracking_Detail.class, backend);
        List<OrderTracking_Detail> tempList =
                getListForType(OrderTracking_Detail.class);
        for (OrderTracking_Detail detail : tempList) {
            if (detail.getID() == id)
                return detail;
        }
        return null;
    }

    /**
     * This Method returns OrderTracking_Detail by uid
     *
     * @param uid
     * @return OrderTracking_Detail;
     */
    public OrderTracking_Detail findOrderdetailsByUID(final String uid) {
        // Reloads the whole detail table, then compares uids exactly.
        loadEntities(OrderTracking_Detail.class, backend);

        List<OrderTracking_Detail> tempList =
                getListForType(OrderTracking_Detail.class);
        for (OrderTracking_Detail detail : tempList) {
            if (detail.getUid().equals(uid))
                return detail;
        }
        return null;
    }

    /**
     * This Method returns an OrderTracking_Master by id
     *
     * @param id
     * @return OrderTracking_Master;
     */
    public OrderTracking_Master findOrdermasterByID(final long id) {
        // Scans the live order-master list by row ID, without reloading.
        List<OrderTracking_Master> tempList =
                getListForType(OrderTracking_Master.class);
        for (OrderTracking_Master master : tempList) {
            if (master.getID() == id)
                return master;
        }
        return null;
    }

    /**
     * This Method returns OrderTracking_Master by uid
     *
     * @param uid
     * @return OrderTracking_Master
     */
    public OrderTracking_Master findOrdermasterByUID(final String uid) {
        // Scans the live order-master list for an exact uid, without reloading.
        List<OrderTracking_Master> tempList =
                getListForType(OrderTracking_Master.class);
        for (OrderTracking_Master master : tempList) {
            if (master.getUid().equals(uid))
                return master;
        }
        return null;
    }

    /**
     * This Method returns the orders that belong to a lead id
     *
     * @param leadID
     * @return List<OrderTracking_Master>
     */

    public List<OrderTracking_Master> findOrdersByLeadShowID(final long leadID) {

        // Collects every cached order master whose lead ID equals the argument; no show is
        // checked.
        List<OrderTracking_Master> orderMasterList = new ArrayList<OrderTracking_Master>();
        List<OrderTracking_Master> tempList =
                getListForType(OrderTracking_Master.class);
        for (OrderTracking_Master master : tempList) {
            if (master.getLeadID() == leadID) {
                orderMasterList.add(master);
            }
        }
        return orderMasterList;
    }

    public ProfileReportAnswer findProfileReportAnswerByQuestionAnswerID(
            final Show show, final String questionID, final String answerID) {
        // Every answer needs a question, because it is read without a null check. The stored
        // question ID is trimmed and compared exactly with the argument, the answer ID is compared
        // ignoring case, and the question's show must match.
        List<ProfileReportAnswer> objectsToDisplay =
                        getListForType(ProfileReportAnswer.class);

        for (ProfileReportAnswer object : objectsToDisplay) {
            Show obShow = object.getProfileReportQuestion().getShow();
            String tempQUid = object.getProfileReportQuestion().getQuestionID().trim();
            if (obShow != null && obShow.matchesEventAndExhibitor(show) && object.getAnswerID().equalsIgnoreCase(answerID) &&
                    tempQUid.equals(questionID))
                return object;
        }

        return null;
    }

    public ProfileReportQuestion findProfileReportQuestionByQuestionID(
            final Show show, final String questionID) {
        // Compares the question ID with both sides trimmed and case ignored, limited to questions
        // whose show matches by event and exhibitor.
        List<ProfileReportQuestion> objectsToDisplay =
                        getListForType(ProfileReportQuestion.class);

        for (ProfileReportQuestion object : objectsToDisplay) {
            String tempUuid = object.getQuestionID().trim();
            if (object.getShow() != null && object.getShow().matchesEventAndExhibitor(show) &&
                    tempUuid.equalsIgnoreCase(questionID.trim()))
                return object;
        }

        return null;
    }

    /**
     * This Method returns ProfileReport Question which owns ProfileReport Answer
     *
     * @param profileReportAnswerID
     * @return ProfileReportQuestion;
     */
    public ProfileReportQuestion findProfileReportQuestionForProfileReportAnswer(
            final long profileReportAnswerID) {
        // Returns a new, empty ProfileReportQuestion when no link names the answer. When several
        // links do, the last one in link order decides the result.
        ProfileReportQuestion objectsToDisplay = new ProfileReportQuestion(this);

        List<? extends HelperSQLObject> childObjects =
                getListForType(ProfileReportQuestion.class);
        List<ProfileReportQuestion_ProfileReportAnswer> linkObjects =
                        getListForType(ProfileReportQuestion_ProfileReportAnswer.class);
        List<ProfileReportQuestion> tempList = (List<ProfileReportQuestion>) childObjects;
        for (ProfileReportQuestion_ProfileReportAnswer object : linkObjects) {
            if (profileReportAnswerID == object.getID(ProfileReportAnswer.class)) {
                for (ProfileReportQuestion childObject : tempList) {
                    if (childObject.getID() == object
                            .getID(ProfileReportQuestion.class)) {
                        objectsToDisplay = childObject;
                        break;
                    }
                }
            }
        }
        return objectsToDisplay;
    }

    /**
     * This Method returns ProfileReportQuestion added to Show
     *
     * @param show
     * @return List<ProfileReportQuestion>;
     */
    public List<ProfileReportQuestion> findProfileReportQuestionForShow(
            final Show show) {
        // Resolves the show's Show_ProfileReportQuestion links to cached questions by row ID, in
        // link order.
        List<ProfileReportQuestion> objectsToDisplay = new ArrayList<ProfileReportQuestion>();
        List<? extends HelperSQLObject> childObjects =
                getListForType(ProfileReportQuestion.class);
        List<Show_ProfileReportQuestion> linkObjects = 
                getListForType(Show_ProfileReportQuestion.class);
        for (Show_ProfileReportQuestion object : linkObjects) {
            if (show.getID() == object.getID(Show.class)) {
                for (HelperSQLObject childObject : childObjects) {
                    if (childObject.getID() == object.getID(ProfileReportQuestion.class)) {
                        objectsToDisplay.add((ProfileReportQuestion) childObject);
                        break;
                    }
                }
            }
        }
        return objectsToDisplay;
    }

    public ProfileReportQuestion_ProfileReportAnswer findProfileReportQuestionProfileReportAnswer(
            final ProfileReportQuestion profileReportQuestion,
            final ProfileReportAnswer profileReportAnswer) {
        // Returns the link row joining exactly this question and answer, or null.
        List<ProfileReportQuestion_ProfileReportAnswer> linkObjects =
                        getListForType(ProfileReportQuestion_ProfileReportAnswer.class);
        for (ProfileReportQuestion_ProfileReportAnswer linkObject : linkObjects) {
            if (linkObject.getID(ProfileReportQuestion.class) == profileReportQuestion
                    .getID() && linkObject.getID(ProfileReportAnswer.class) == profileReportAnswer.getID())
            {
                return linkObject;
            }
        }

        return null;
    }

    /**
     * Matches the qualifier ID across every show; the first in cache order wins.
     */
    public Qualifier findQualifierByQualifierID(final int qualifierID) {
        List<Qualifier> linkObjects =
                getListForType(Qualifier.class);
        for (Qualifier qualifierObject : linkObjects) {
            if (qualifierObject.getQualifierID() == qualifierID) {
                return qualifierObject;
            }
        }

        return null;
    }

    /**
     * Needs the qualifier ID and the show's row ID. Any NullPointerException, such as a qualifier
     * without a show, ends the scan with null even if a later qualifier would match.
     */
    public Qualifier findQualifierByQualifierIDAndShow(final int qualifierID, final long showID) {
        CopyOnWriteArrayList<Qualifier> linkObjects =
                new CopyOnWriteArrayList<Qualifier>(
                        getListForType(Qualifier.class));
        for (Qualifier qualifierObject : linkObjects) {
            try {
                if (qualifierObject.getQualifierID() == qualifierID
                        && qualifierObject.getShow().getID() == showID) {
                    return qualifierObject;
                }
            } catch (NullPointerException e) {
                return null;
            }
        }

        return null;
    }

    /**
     * This Method returns Qualifiers added to Lead
     *
     * @param lead
     * @return List<Qualifier>;
     */
    public List<Qualifier> findQualifiersForLead(final Lead lead) {
        // For each Lead_Qualifier link of the lead, it takes the first qualifier with the linked
        // ID whose show matches the lead's show, then sorts the list ascending by the reflected
        // "sequence" field.
        List<Qualifier> objectsToDisplay = new ArrayList<Qualifier>();
        List<? extends HelperSQLObject> childObjects = getListForType(Qualifier.class);
        List<Lead_Qualifier> linkObjects = 
                getListForType(Lead_Qualifier.class);
        for (Lead_Qualifier object : linkObjects) {
            if (lead.getID() == object.getID(Lead.class)) {
                for (HelperSQLObject childObject : childObjects) {
                    Qualifier obj = (Qualifier) childObject;
                    if ((obj.getID() == object.getID(Qualifier.class)) &&
                            obj.getShow().matchesEventAndExhibitor(lead.getShow())) {
                        objectsToDisplay.add((Qualifier) childObject);
                        break;
                    }
                }
            }
        }
        Collections.sort(objectsToDisplay, new HelperSQLObjectComparator(
                "sequence", true));
        return objectsToDisplay;
    }

    /**
     * This method returns Qualifiers added for Show
     *
     * @return the List of Qualifiers
     */
    public List<Qualifier> findQualifiersForShow(final Show show) {

        // Concatenates findQualifiersForLead over the show's valid leads, so a qualifier attached
        // to three leads appears three times and the list is ordered by lead, then by sequence.
        List<Qualifier> qualifierList = new ArrayList<Qualifier>();
        List<Lead> leadList = findValidLeadsForShow(show);
        Iterator iter = leadList.listIterator();
        while (iter.hasNext()) {
            Lead lead = (Lead) iter.next();
            qualifierList.addAll(findQualifiersForLead(lead));
        }
        return qualifierList;
    }

    /**
     * This Method returns an rankingReportCriteria by CriteriaID
     * and Show
     *
     * @param show
     * @param rankingReportCriteriaID
     * @return RankingReportCriteria;
     */
    public RankingReportCriteria findRankingReportCriteriaByCriteriaID(
            final Show show, final int rankingReportCriteriaID) {

        // Needs a show matching by event and exhibitor and an exactly equal criteria ID.
        List<RankingReportCriteria> linkObjects =
                        getListForType(RankingReportCriteria.class);
        for (RankingReportCriteria rankingReportCriteriaObject : linkObjects) {
            if (rankingReportCriteriaObject.getShow() != null && rankingReportCriteriaObject.getShow().matchesEventAndExhibitor(show) &&
                    rankingReportCriteriaObject.getCriteriaID() == rankingReportCriteriaID)
                return rankingReportCriteriaObject;
        }

        return null;
    }

    public RankingReportCriteria findRankingReportCriteriaForRankingReportQualifier(
            final long rankingReportQualifierID) {
        // Returns a new, empty RankingReportCriteria when no link names the qualifier. When
        // several links do, the last one in link order decides the result.
        RankingReportCriteria objectsToDisplay = new RankingReportCriteria(this);

        List<? extends HelperSQLObject> childObjects =
                getListForType(RankingReportCriteria.class);
        List<RankingReportCriteria_RankingReportQualifier> linkObjects =
                        getListForType(RankingReportCriteria_RankingReportQualifier.class);
        List<RankingReportCriteria> tempList = (List<RankingReportCriteria>) childObjects;
        for (RankingReportCriteria_RankingReportQualifier object : linkObjects) {
            if (rankingReportQualifierID == object.getID(RankingReportQualifier.class)) {
                for (RankingReportCriteria childObject : tempList) {
                    if (childObject.getID() == object
                            .getID(RankingReportCriteria.class)) {
                        objectsToDisplay = childObject;
                        break;
                    }
                }
            }
        }
        return objectsToDisplay;
    }

    public List<RankingReportCriteria> findRankingReportCriteriaForShow(
            final Show show) {
        // Resolves the show's Show_RankingReportCriteria links to cached criteria by row ID, in
        // link order.
        List<RankingReportCriteria> objectsToDisplay = new ArrayList<RankingReportCriteria>();
        List<? extends HelperSQLObject> childObjects =
                getListForType(RankingReportCriteria.class);
        List<Show_RankingReportCriteria> linkObjects =
                        getListForType(Show_RankingReportCriteria.class);
        for (Show_RankingReportCriteria object : linkObjects) {
            if (show.getID() == object.getID(Show.class)) {
                for (HelperSQLObject childObject : childObjects) {
                    if (childObject.getID() == object
                            .getID(RankingReportCriteria.class)) {
                        objectsToDisplay.add((RankingReportCriteria) childObject);
                        break;
                    }
                }
            }
        }
        return objectsToDisplay;
    }

    public RankingReportCriteria_RankingReportQualifier findRankingReportCriteriaRankingReportQualifier(
            final RankingReportCriteria rankingReportCriteria,
            final RankingReportQualifier rankingReportQualifier) {
        // Returns the link row joining exactly this criteria and qualifier, or null.
        List<RankingReportCriteria_RankingReportQualifier> linkObjects =
                        getListForType(
                                RankingReportCriteria_RankingReportQualifier.class);
        for (RankingReportCriteria_RankingReportQualifier linkObject : linkObjects) {
            if (linkObject.getID(RankingReportCriteria.class) == rankingReportCriteria
                    .getID()
                    && linkObject.getID(RankingReportQualifier.class) == rankingReportQualifier
                    .getID()) {
                return linkObject;
            }
        }

        return null;
    }

    public RankingReportQualifier findRankingReportQualifierByCriteriaQualifierID(
            final Show show, final int criteriaID, final int qualifierID) {
        // Every qualifier needs a criteria, because it is read without a null check. The
        // criteria's show must match, and both the criteria ID and the qualifier ID must be equal.
        List<RankingReportQualifier> linkObjects =
                        getListForType(RankingReportQualifier.class);
        for (RankingReportQualifier objects : linkObjects) {
            Show obShow = objects.getRankingReportCriteria().getShow();
            if (obShow != null && obShow.matchesEventAndExhibitor(show)) {
                if (objects.getRankingReportCriteria()
                        .getCriteriaID() == criteriaID
                        && objects.getQualifierID() == qualifierID) {
                    return objects;
                }
            }
        }

        return null;
    }

    public List<SentContent> findSentContentByShow(Show show) {
        // Returns null, not an empty list, when no sent content belongs to the show, so callers
        // must check for null as getSentContentForEmail does. Membership in the cached ShowContent
        // list is tested with equals.
        List<SentContent> displaySentContentList = null;
        List<ShowContent> findShowContentList =
                new CopyOnWriteArrayList(getListForType(ShowContent.class));
        List<SentContent> sentContentList =
                new CopyOnWriteArrayList(getListForType(SentContent.class));
        for (SentContent sentContent : sentContentList) {
            if (findShowContentList.contains(sentContent.getShowContent()) &&
                    sentContent.getShowContent() != null && sentContent.getShowContent().getShow() != null &&
                    sentContent.getShowContent().getShow().matchesEventAndExhibitor(show))
            {
                if (displaySentContentList == null) {
                    displaySentContentList = new ArrayList<>();
                }
                displaySentContentList.add(sentContent);
            }
        }
        return displaySentContentList;
    }

    public SentEmail findSentEmailByID(long emailID) {
        // Scans a snapshot of the cached SentEmails by row ID.
        CopyOnWriteArrayList<SentEmail> linkObjects =
                new CopyOnWriteArrayList<SentEmail>(
                        getListForType(SentEmail.class));
        for (SentEmail sentEmailObject : linkObjects) {
            if (sentEmailObject.getID() == emailID) {
                return sentEmailObject;
            }
        }

        return null;
    }

    public Show findShowByEventNumber(final int eventNumber) {
        // Matches the event number only, ignoring the receipt number, so with two shows for one
        // event the first in cache order wins.
        CopyOnWriteArrayList<Show> linkObjects =
                new CopyOnWriteArrayList<Show>(getListForType(Show.class));
        for (Show show : linkObjects) {
            if (show.getEventNumber() == eventNumber)
                return show;
        }

        return null;
    }

    public List<Show_Config> findShowConfigByShowID(Show show) {
        // Returns the live cache's Show_Config links carrying the show's row ID, as a new list.
        List<Show_Config> linkObjects =
                getListForType(Show_Config.class);
        List<Show_Config> lObj = new ArrayList<Show_Config>();
        for (Show_Config obj : linkObjects) {
            if (obj.getID(Show.class) == show.getID()) {
                lObj.add(obj);
            }
        }
        return lObj;
    }

    public SurveyAnswer findSurveyAnswerByAnswerID(final Show show, final String answerID) {
        // An answer counts only when getSurveyQuestion(show) finds a question for the show. Among
        // those answers, the first with an exactly equal answer ID wins.
        CopyOnWriteArrayList<SurveyAnswer> objectsToDisplay =
                new CopyOnWriteArrayList<SurveyAnswer>(
                        getListForType(SurveyAnswer.class));

        for (SurveyAnswer object : objectsToDisplay) {
            SurveyQuestion objQ = object.getSurveyQuestion(show);
            if (objQ != null) {
                if (object.getAnswerID().equals(answerID))
                    return object;
            }
        }

        return null;
    }

    /**
     * This Method returns Lead Survey answers under Question
     *
     * @param lead , surveyQuestion
     * @return List<SurveyAnswer>;
     */
    public List<SurveyAnswer> findSurveyAnswersForLead(final Lead lead,
                                                       final SurveyQuestion surveyQuestion) {
        // A null surveyQuestion returns every survey answer linked to the lead. Otherwise only
        // answers that also belong to that question are kept, tested with contains on the
        // question's answers. Results follow Lead_SurveyAnswer link order.
        List<SurveyAnswer> objectsToDisplay = new ArrayList<SurveyAnswer>();
        CopyOnWriteArrayList<SurveyAnswer> tempListObjects = new CopyOnWriteArrayList<SurveyAnswer>(
                getListForType(SurveyAnswer.class));
        List<Lead_SurveyAnswer> linkObjects = new CopyOnWriteArrayList<Lead_SurveyAnswer>(
                getListForType(Lead_SurveyAnswer.class));

        List<SurveyAnswer> surveyAnswersForQuestion = null;
        if (surveyQuestion != null) {
            surveyAnswersForQuestion = findSurveyAnswersForSurveyQuestion(surveyQuestion);
        }

        for (Lead_SurveyAnswer object : linkObjects) {
            if (object.getID(Lead.class) == lead.getID()) {
                for (SurveyAnswer tempObj : tempListObjects) {
                    if (tempObj.getID() == object.getID(SurveyAnswer.class)
                            && (surveyAnswersForQuestion == null
                                    || surveyAnswersForQuestion.contains(tempObj))) {
                        objectsToDisplay.add(tempObj);
                        break;
                    }
                }
            }
        }
        return objectsToDisplay;
    }

    public SurveyQuestion findSurveyQuestionByID(long surveyQuestionID) {
        // Scans a snapshot of the cached survey questions by row ID.
        CopyOnWriteArrayList<SurveyQuestion> linkObjects =
                new CopyOnWriteArrayList<SurveyQuestion>(
                        getListForType(SurveyQuestion.class));
        for (SurveyQuestion surveyQuestionObject : linkObjects) {
            if (surveyQuestionObject.getID() == surveyQuestionID) {
                return surveyQuestionObject;
            }
        }

        return null;
    }

    public SurveyQuestion findSurveyQuestionByQuestionID(final Show show, final String surveyQuestionID) {
        // Needs a show matching by event and exhibitor and an exactly equal question ID. A
        // NullPointerException, such as from a null question ID, ends the scan with null.
        CopyOnWriteArrayList<SurveyQuestion> arrayList =
                new CopyOnWriteArrayList<SurveyQuestion>(getListForType(SurveyQuestion.class));
        for (SurveyQuestion object : arrayList) {
            try {
                if (object.getShow() != null && object.getShow().matchesEventAndExhibitor(show) && object.getQuestionID().equals(surveyQuestionID))
                    return object;
            } catch (NullPointerException e) {
                return null;
            }
        }
        return null;
    }

    public SurveyQuestion findSurveyQuestionShowByID(final Show show, final long surveyQuestionID) {


        // Finds a Show_SurveyQuestion link pairing the show's row ID with this question ID, and
        // then resolves the question from the cache. A question not linked to the show gives null.
        CopyOnWriteArrayList<Show_SurveyQuestion> linkObjects =
                new CopyOnWriteArrayList<Show_SurveyQuestion>(
                        getListForType(Show_SurveyQuestion.class));
        for (Show_SurveyQuestion linkSurveyQuestion : linkObjects) {
            if (linkSurveyQuestion.getID(Show.class) ==
                    show.getID() && surveyQuestionID ==
                    linkSurveyQuestion.getID(SurveyQuestion.class)) {
                return findSurveyQuestionByID(linkSurveyQuestion
                        .getID(SurveyQuestion.class));
            }
        }

        return null;

    }

    public SurveyQuestion_SurveyAnswer findSurveyQuestionSurveyAnswer(
            final SurveyQuestion surveyQuestion, final SurveyAnswer surveyAnswer) {
        // Returns the link row joining exactly this question and answer, or null.
        List<SurveyQuestion_SurveyAnswer> linkObjects =
                        getListForType(SurveyQuestion_SurveyAnswer.class);
        for (SurveyQuestion_SurveyAnswer linkSurveyQuestion : linkObjects) {
            if (linkSurveyQuestion.getID(SurveyQuestion.class) == surveyQuestion
                    .getID()
                    && linkSurveyQuestion.getID(SurveyAnswer.class) == surveyAnswer
                    .getID()) {
                return linkSurveyQuestion;
            }
        }

        return null;
    }

    public SurveyQuestion findSurveyQuestionToSurveyAnswer(final Show show, final SurveyAnswer surveyAnswer) {

        // Uses only the first link that names the answer. If that question is not linked to the
        // show, the result is null even when a later link would fit.
        CopyOnWriteArrayList<SurveyQuestion_SurveyAnswer> linkObjects = new CopyOnWriteArrayList<SurveyQuestion_SurveyAnswer>(
                getListForType(
                        SurveyQuestion_SurveyAnswer.class));
        for (SurveyQuestion_SurveyAnswer linkSurveyQuestion : linkObjects) {
            if (linkSurveyQuestion.getID(SurveyAnswer.class) == surveyAnswer
                    .getID()) {
                return findSurveyQuestionShowByID(show, linkSurveyQuestion
                        .getID(SurveyQuestion.class));
            }
        }

        return null;
    }

    /**
     * This Method returns Survey Questions added to Show
     *
     * @param show
     * @return List<SurveyQuestion>;
     */
    public List<SurveyQuestion> findSurveyQuestionsForShow(final Show show) {
        // Every cached survey question needs a show, because getShow() is read without a null
        // check. A question is added when a link with the show's row ID names it and its own show
        // matches.
        List<SurveyQuestion> objectsToDisplay = new ArrayList<SurveyQuestion>();
        CopyOnWriteArrayList<SurveyQuestion> childObjects = new CopyOnWriteArrayList<SurveyQuestion>(
                getListForType(SurveyQuestion.class));
        List<Show_SurveyQuestion> linkObjects = 
                getListForType(Show_SurveyQuestion.class);
        for (Show_SurveyQuestion object : linkObjects) {
            if (show.getID() == object.getID(Show.class)) {
                for (SurveyQuestion childObject : childObjects) {
                    if (childObject.getShow().matchesEventAndExhibitor(show) &&
                            childObject.getID() == object.getID(SurveyQuestion.class)) {
                        objectsToDisplay.add(childObject);
                        break;
                    }
                }
            }
        }
        return objectsToDisplay;
    }

    public List<Lead> findSyncedLeadsForShow(final Show show) {
        // Keeps undeleted leads of the show whose status is Synced and whose order sync flag is
        // clear, which are the leads that findNeedToSyncLeadsForShow leaves out for being Synced.
        List<Lead> objectsToDisplay = new ArrayList<Lead>();
        List<Lead> tempListObjects = new CopyOnWriteArrayList<Lead>(getListForType(Lead.class));
        CopyOnWriteArrayList<Show_Lead> linkObjects = new CopyOnWriteArrayList<Show_Lead>(
                getListForType(Show_Lead.class));
        Iterator iter = linkObjects.listIterator();

        while (iter.hasNext()) {
            Show_Lead object = (Show_Lead) iter.next();
            if (object.getID(Show.class) == show.getID()) {
                Iterator iterInner = tempListObjects.listIterator();
                while (iterInner.hasNext()) {
                    Lead tempObj = (Lead) iterInner.next();
                    if (tempObj.getShow() != null && tempObj.getShow().matchesEventAndExhibitor(show) &&
                            tempObj.getID() == object.getID(Lead.class)
                            && tempObj.getSyncStatus() == Lead.LeadSyncStatus.LeadSyncStatus_Synced
                            && !tempObj.isOrdersSyncStatus() && !tempObj.getDeleted()) {
                        objectsToDisplay.add(tempObj);
                        break;
                    }
                }
            }
        }
        AppLogger.debug("ManagedObjectContext", "Lead" + objectsToDisplay.size());
        return objectsToDisplay;
    }

    /**
     * This Method returns only unsynced leads.
     *
     * @param show
     * @return List<Lead>;
     */

    public List<Lead> findUnsyncedLeadsForShow(final Show show) {
        // Keeps undeleted leads of the show whose status is NeverSynced or NeedsResync. The
        // InvalidId test is implied by those two cases.
        List<Lead> objectsToDisplay = new ArrayList<Lead>();
        List<Lead> tempListObjects = new CopyOnWriteArrayList<Lead>(getListForType(Lead.class));
        CopyOnWriteArrayList<Show_Lead> linkObjects = new CopyOnWriteArrayList<Show_Lead>(
                getListForType(Show_Lead.class));
        Iterator iter = linkObjects.listIterator();

        while (iter.hasNext()) {
            Show_Lead object = (Show_Lead) iter.next();
            if (object.getID(Show.class) == show.getID()) {
                Iterator iterInner = tempListObjects.listIterator();
                while (iterInner.hasNext()) {
                    Lead tempObj = (Lead) iterInner.next();
                    if (tempObj.getShow() != null && tempObj.getShow().matchesEventAndExhibitor(show) &&
                            tempObj.getID() == object.getID(Lead.class) && (((tempObj.getSyncStatus() != Lead.LeadSyncStatus.LeadSyncStatus_InvalidId) &&
                            ((tempObj.getSyncStatus() == Lead.LeadSyncStatus.LeadSyncStatus_NeverSynced) || (tempObj.getSyncStatus() == Lead.LeadSyncStatus.LeadSyncStatus_NeedsResync))))
                            && !tempObj.getDeleted())
                    {
                        objectsToDisplay.add(tempObj);
                        break;
                    }
                }
            }
        }
        AppLogger.debug("ManagedObjectContext", "Lead" + objectsToDisplay.size());
        return objectsToDisplay;
    }

    public List<Lead> findValidLeadsForShow(final Show show) {
        // Keeps every undeleted lead of the show that is not marked InvalidId, in Show_Lead link
        // order. findQualifiersForShow builds on this list.
        List<Lead> objectsToDisplay = new ArrayList<Lead>();
        List<Lead> tempListObjects = new CopyOnWriteArrayList<Lead>(getListForType(Lead.class));
        CopyOnWriteArrayList<Show_Lead> linkObjects = new CopyOnWriteArrayList<Show_Lead>(
                getListForType(Show_Lead.class));
        Iterator iter = linkObjects.listIterator();

        while (iter.hasNext()) {
            Show_Lead object = (Show_Lead) iter.next();
            if (object.getID(Show.class) == show.getID()) {
                Iterator iterInner = tempListObjects.listIterator();
                while (iterInner.hasNext()) {
                    Lead tempObj = (Lead) iterInner.next();
                    if (tempObj.getShow() != null && tempObj.getShow().matchesEventAndExhibitor(show) &&
                            tempObj.getID() == object.getID(Lead.class)
                            && (tempObj.getSyncStatus() != Lead.LeadSyncStatus.LeadSyncStatus_InvalidId)
                            && !tempObj.getDeleted()) {
                        objectsToDisplay.add(tempObj);
                        break;
                    }
                }
            }
        }
        AppLogger.debug("ManagedObjectContext", "Lead" + objectsToDisplay.size());
        return objectsToDisplay;
    }

    public Cursor findWebActionServlet(final String actionName, final Show show) {
        // Returns the open cursor already positioned on its first row. The caller owns it and must
        // close it. An empty or null result gives null, after closing any cursor.
        Cursor data = backend.query(
                "Select * from WebActions where actionType=? AND show_id=? AND receiptNumber=?",
                new String[] {
                        actionName, show.getEventNumber() + "", show.getReceiptNumber()
                });
        if (data != null && data.getCount() > 0 && data.moveToFirst()) {
            return data;
        } else if (data != null) {
            data.close();
        }
        return null;
    }

    public long findWebActionServletNameLastUpdateTime(final String actionName,
            final String showID, final String receiptNumber) {
        // Reads the last-update column of the first matching row and closes the cursor. It returns
        // 0 when there is no row or the cursor is null.
        Cursor data = backend.query(
                "Select * from WebActions where actionType=? AND Show_id=? AND receiptNumber=?",
                new String[] {
                        actionName, showID, receiptNumber
                });
        if (data != null) {
            if (data.getCount() > 0) {
                if (data.moveToFirst()) {
                    long lastUpdateTime = data.getLong(data
                            .getColumnIndex(WebActions.LAST_UPDATE_DATE_TIME));
                    AppLogger.log("Webaction", actionName + "*******" + lastUpdateTime);
                    data.close();
                    return lastUpdateTime;
                }
            }
            data.close();
        }
        return 0;
    }

    /* Retrieving all entities */
    public List<Appointment> getAllAppointments(Show show) {
        // A null show gives an empty list. Appointments are matched through getEvent(), and those
        // without an event are skipped.
        List<Appointment> objectsToDisplay = new ArrayList<Appointment>();

        if (show != null) {
            CopyOnWriteArrayList<Appointment> tempListObjects =
                    new CopyOnWriteArrayList<Appointment>(
                            getListForType(Appointment.class));

            for (Appointment object : tempListObjects) {
                Show showA = object.getEvent();
                if (showA != null) {
                    if (showA.matchesEventAndExhibitor(show))
                        objectsToDisplay.add(object);
                }
            }
        }

        return objectsToDisplay;
    }

    /**
     * This Method returns appointments for the show which matches predicate str
     *
     * @param str
     * @return List<Appointment>;
     */
    public List<Appointment> getAllAppointmentsThatMatchPredicate(final Show show,
            final String str, final String sortBy, final boolean ascending) {
        // An empty predicate falls back to getAllAppointments. Otherwise a snapshot is filtered by
        // event match and predicate. The optional reflective sort applies in both cases.
        List<Appointment> objectsToDisplay = new ArrayList<Appointment>();

        if (!TextUtils.isEmpty(str)) {
            CopyOnWriteArrayList<Appointment> tempListObjects =
                    new CopyOnWriteArrayList<Appointment>(
                            getListForType(Appointment.class));
            final PredicateMatcher predicateMatcher =
                    new PredicateMatcher(str, Appointment.class);

            for (Appointment object : tempListObjects) {
                Show showA = object.getEvent();
                if (showA != null) {
                    if (showA.matchesEventAndExhibitor(show) && predicateMatcher.matches(object))
                        objectsToDisplay.add(object);
                }
            }

        } else {
            objectsToDisplay.addAll(getAllAppointments(show));
        }

        if (!TextUtils.isEmpty(sortBy))
            Collections.sort(objectsToDisplay,
                    new HelperSQLObjectComparator(sortBy, ascending));

        return objectsToDisplay;

    }

    public List<BarcodeMapping> getAllBarcodeMappings(Show show) {

        // Returns the mappings whose show matches by event and exhibitor; mappings without a show
        // are skipped.
        List<BarcodeMapping> bList = new ArrayList<BarcodeMapping>();
        List<BarcodeMapping> mList = getListForType(BarcodeMapping.class);
        for (BarcodeMapping barcode : mList) {
            Show showM = barcode.getShow();
            if (showM != null) {
                if (showM.matchesEventAndExhibitor(show))
                    bList.add(barcode);
            }
        }
        return bList;

    }

    public List<ShowContent> getAllContentForShow(Show show) {
        // Null entries and content without a show are skipped; the rest must match the show by
        // event and exhibitor.
        List<ShowContent> contentList = new ArrayList<ShowContent>();
        for (ShowContent content : new CopyOnWriteArrayList<ShowContent>(
                getListForType(ShowContent.class))) {
            if (content != null && content.getShow() != null
                    && content.getShow().matchesEventAndExhibitor(show))
                contentList.add(content);
        }
        return contentList;
    }

    public List<ShowContent> getAllContentThatMatchPredicate(final Show show, final String str,
            final String sortBy, final boolean ascending) {
        // With a predicate and a null show nothing is added, while an empty predicate hands the
        // show to getAllContentForShow. The sort is applied afterwards either way.
        List<ShowContent> objectsToDisplay = new ArrayList<ShowContent>();

        if (!TextUtils.isEmpty(str)) {
            CopyOnWriteArrayList<ShowContent> tempListObjects =
                    new CopyOnWriteArrayList<ShowContent>(
                            getListForType(ShowContent.class));
            final PredicateMatcher predicateMatcher = new PredicateMatcher(str, ShowContent.class);

            for (ShowContent object : tempListObjects) {
                if (show != null) {
                    if (object != null && object.getShow() != null &&
                            object.getShow().matchesEventAndExhibitor(show) && predicateMatcher.matches(object))
                        objectsToDisplay.add(object);
                }
            }

        } else {
            objectsToDisplay.addAll(getAllContentForShow(show));
        }

        if (!TextUtils.isEmpty(sortBy))
            Collections.sort(objectsToDisplay, new HelperSQLObjectComparator(sortBy, ascending));

        return objectsToDisplay;

    }

    public List<GeoReportCategory> getAllGeoReportCategories(Show show) {
        // Every category needs a show here, because getShow() is read without a null check.
        List<GeoReportCategory> bList = new ArrayList<GeoReportCategory>();
        List<GeoReportCategory> mList = getListForType(GeoReportCategory.class);
        for (GeoReportCategory barcode : mList) {
            if (barcode.getShow().matchesEventAndExhibitor(show))
                bList.add(barcode);
        }
        return bList;
    }

    /**
     * This Method returns GeoReportCategories for the show which match predicate str
     *
     * @param str
     * @return List<GeoReportCategory>;
     */
    public List<GeoReportCategory> getAllGeoReportCategoryThatMatchPredicate(
            final Show show, final String str, final String sortBy,
            final boolean ascending) {
        // Iterates the live category list. Every category needs a show, because it is dereferenced
        // without a check. The predicate, when given, is tested only after the show match.
        List<GeoReportCategory> objectsToDisplay = new ArrayList<GeoReportCategory>();

        if (!TextUtils.isEmpty(str)) {
            final PredicateMatcher predicateMatcher = new PredicateMatcher(
                    str, GeoReportCategory.class);
            for (GeoReportCategory object : getListForType(GeoReportCategory.class)) {
                if (object.getShow().matchesEventAndExhibitor(show) && predicateMatcher.matches(object))
                    objectsToDisplay.add(object);
            }
        } else {
            for (GeoReportCategory object : getListForType(GeoReportCategory.class)) {
                if (object.getShow().matchesEventAndExhibitor(show))
                    objectsToDisplay.add(object);
            }
        }

        if (!TextUtils.isEmpty(sortBy))
            Collections.sort(objectsToDisplay,
                    new HelperSQLObjectComparator(sortBy, ascending));

        return objectsToDisplay;
    }

    public List<GeoReportSubCategory> getAllGeoReportSubCategory(
            final Show show) {
        // Copies every cached subcategory into a new list without filtering by show.
        List<GeoReportSubCategory> objectsToDisplay = new ArrayList<GeoReportSubCategory>();
        List<GeoReportSubCategory> allSubCats = getListForType(GeoReportSubCategory.class);
        for (GeoReportSubCategory object : allSubCats) {
            objectsToDisplay.add(object);
        }
        return objectsToDisplay;
    }

    /**
     * This Method returns GeoReportSubCategory added to GeoReportCategory
     *
     * @param geoReportCategory
     * @param show
     * @param str
     * @param sortBy
     * @param ascending
     * @return List<GeoReportSubCategory>
     */
    public List<GeoReportSubCategory> getAllGeoReportSubCategoryThatMatchPredicate(
            final GeoReportCategory geoReportCategory, final Show show,
            final String str, final String sortBy, final boolean ascending) {
        // A subcategory is kept when its category has the same geo code as the given category and
        // both that category's show and the subcategory's own category show match. With a
        // predicate, subcategories without a category are not guarded against; without one they
        // are skipped.
        List<GeoReportSubCategory> objectsToDisplay = new ArrayList<GeoReportSubCategory>();

        if (!TextUtils.isEmpty(str)) {
            final PredicateMatcher predicateMatcher = new PredicateMatcher(
                    str, GeoReportSubCategory.class);
            for (GeoReportSubCategory object : getListForType(GeoReportSubCategory.class)) {

                if (object.getGeoReportCategory().getGeoCode() == geoReportCategory.getGeoCode()
                        && geoReportCategory.getShow().matchesEventAndExhibitor(show)) {
                    if (object.getGeoReportCategory().getShow().matchesEventAndExhibitor(show) && predicateMatcher.matches(object))
                        objectsToDisplay.add(object);
                }
            }
        } else {
            for (GeoReportSubCategory object : getListForType(GeoReportSubCategory.class)) {
                if (object != null && object.getGeoReportCategory() != null
                        && (object.getGeoReportCategory().getGeoCode() == geoReportCategory.getGeoCode())
                        && (geoReportCategory.getShow().matchesEventAndExhibitor(show))) {
                    if (object.getGeoReportCategory().getShow().matchesEventAndExhibitor(show))
                        objectsToDisplay.add(object);
                }
            }
        }

        if (!TextUtils.isEmpty(sortBy))
            Collections.sort(objectsToDisplay,
                    new HelperSQLObjectComparator(sortBy, ascending));

        return objectsToDisplay;
    }

    public List<HourlyReportHourRange> getAllHourlyReportHourRange(
            Show show) {
        // Copies every cached hour range into a new list without filtering by show.
        List<HourlyReportHourRange> objectsToDisplay = new ArrayList<HourlyReportHourRange>();

        for (HourlyReportHourRange object : getListForType(HourlyReportHourRange.class)) {
            objectsToDisplay.add(object);
        }
        return objectsToDisplay;
    }

    /**
     * This Method returns HourlyReportHourRange entries which match predicate str
     *
     * @param str
     * @param sortBy
     * @param ascending
     * @return List<HourlyReportHourRange>
     */
    public List<HourlyReportHourRange> getAllHourlyReportHourRangeThatMatchPredicate(
            final String str, final String sortBy, final boolean ascending) {
        // Filters only by the predicate, not by show. An empty predicate copies the whole cached
        // list.
        List<HourlyReportHourRange> objectsToDisplay = new ArrayList<HourlyReportHourRange>();

        if (!TextUtils.isEmpty(str)) {
            final PredicateMatcher predicateMatcher =
                    new PredicateMatcher(str, HourlyReportHourRange.class);
            for (HourlyReportHourRange object : getListForType(HourlyReportHourRange.class)) {
                if (predicateMatcher.matches(object))
                    objectsToDisplay.add(object);
            }
        } else {
            objectsToDisplay.addAll(getListForType(HourlyReportHourRange.class));
        }

        if (!TextUtils.isEmpty(sortBy))
            Collections.sort(objectsToDisplay,
                    new HelperSQLObjectComparator(sortBy, ascending));

        return objectsToDisplay;
    }

    public List<HourlyReportShowDate> getAllHourlyReportShowDateThatMatchPredicate(
            final String str, final String sortBy, final boolean ascending) {
        // Filters only by the predicate, not by show. An empty predicate copies the whole cached
        // list before the optional sort.
        List<HourlyReportShowDate> objectsToDisplay = new ArrayList<HourlyReportShowDate>();

        if (!TextUtils.isEmpty(str)) {
            final PredicateMatcher predicateMatcher = new PredicateMatcher(str, HourlyReportShowDate.class);
            for (HourlyReportShowDate object : getListForType(HourlyReportShowDate.class)) {
                if (predicateMatcher.matches(object))
                    objectsToDisplay.add(object);
            }
        } else {
            objectsToDisplay.addAll(getListForType(HourlyReportShowDate.class));
        }

        if (!TextUtils.isEmpty(sortBy))
            Collections.sort(objectsToDisplay,
                    new HelperSQLObjectComparator(sortBy, ascending));

        return objectsToDisplay;
    }

    /**
     * This Method returns HourlyReportShowDate added to Show
     *
     * @param show
     * @return List<HourlyReportShowDate>;
     */
    public List<HourlyReportShowDate> getAllHourlyReportShowDates(
            final Show show) {
        // Every show date needs a show, because it is read without a null check.
        List<HourlyReportShowDate> objectsToDisplay = new ArrayList<HourlyReportShowDate>();
        for (HourlyReportShowDate object : getListForType(HourlyReportShowDate.class)) {
            if (object.getShow().matchesEventAndExhibitor(show)) {
                objectsToDisplay.add(object);
            }
        }
        return objectsToDisplay;
    }

    public List<Lead> getAllLeadsThatMatchPredicate(final Show show, final String str,
            final String sortBy, final boolean ascending) {
        // Works on a snapshot of all leads and filters by the lead's own show, not by Show_Lead
        // links. Deleted and InvalidId leads are kept.
        List<Lead> objectsToDisplay = new ArrayList<Lead>();
        List<Lead> tempListObjects = new CopyOnWriteArrayList<Lead>(
                getListForType(Lead.class));

        if (!TextUtils.isEmpty(str)) {
            final PredicateMatcher predicateMatcher = new PredicateMatcher(
                    str, Lead.class);
            for (Iterator iterator = tempListObjects.listIterator(); iterator
                    .hasNext();) {
                Lead object = (Lead) iterator.next();
                if (object.getShow() != null && object.getShow().matchesEventAndExhibitor(show) &&
                        predicateMatcher.matches(object)) {
                    objectsToDisplay.add(object);
                }
            }
        } else {
            for (Iterator iterator = tempListObjects.listIterator(); iterator
                    .hasNext();) {
                Lead object = (Lead) iterator.next();
                if (object.getShow() != null && object.getShow().matchesEventAndExhibitor(show)) {
                    objectsToDisplay.add(object);
                }
            }
        }

        if (!TextUtils.isEmpty(sortBy))
            Collections.sort(objectsToDisplay,
                    new HelperSQLObjectComparator(sortBy, ascending));

        return objectsToDisplay;
    }

    public List<ShowMessage> getAllMessages(final Show show) {
        // Every message needs a show, because getShow() is dereferenced without a check.
        List<ShowMessage> objectsToDisplay = new ArrayList<ShowMessage>();
        CopyOnWriteArrayList<ShowMessage> tempListObjects =
                new CopyOnWriteArrayList<ShowMessage>(
                        getListForType(ShowMessage.class));

        for (ShowMessage object : tempListObjects) {
            if (object.getShow().matchesEventAndExhibitor(show)) {
                objectsToDisplay.add(object);
            }
        }
        return objectsToDisplay;
    }

    /**
     * This Method returns all messages for the show which matches predicate str
     *
     * @param str
     * @return List<ShowMessage>;
     */
    public List<ShowMessage> getAllMessagesThatMatchPredicate(final Show show, final String str,
            final String sortBy, final boolean ascending) {
        // Messages without a show are skipped in the predicate branch. The empty-predicate branch
        // defers to getAllMessages.
        List<ShowMessage> objectsToDisplay = new ArrayList<ShowMessage>();

        if (!TextUtils.isEmpty(str)) {
            CopyOnWriteArrayList<ShowMessage> tempListObjects =
                    new CopyOnWriteArrayList<ShowMessage>(
                            getListForType(ShowMessage.class));
            final PredicateMatcher predicateMatcher =
                    new PredicateMatcher(str, ShowMessage.class);

            for (ShowMessage object : tempListObjects) {
                Show showM = object.getShow();
                if (showM != null) {
                    if (showM.matchesEventAndExhibitor(show) &&
                            predicateMatcher.matches(object))
                        objectsToDisplay.add(object);
                }
            }

        } else {
            objectsToDisplay.addAll(getAllMessages(show));
        }

        if (!TextUtils.isEmpty(sortBy))
            Collections.sort(objectsToDisplay,
                    new HelperSQLObjectComparator(sortBy, ascending));

        return objectsToDisplay;

    }

    public List<ProfileReportAnswer> getAllProfileReportAnswers(
            final Show show) {
        // Copies every cached answer without filtering by show.
        List<ProfileReportAnswer> objectsToDisplay = new ArrayList<ProfileReportAnswer>();

        for (ProfileReportAnswer object : getListForType(ProfileReportAnswer.class)) {
            objectsToDisplay.add(object);
        }
        return objectsToDisplay;
    }

    /**
     * This Method returns ProfileReportAnswer List for show
     *
     * @param profileReportQuestion
     * @param show
     * @param str
     * @param sortBy
     * @param ascending
     * @return List<ProfileReportAnswer>
     */
    public List<ProfileReportAnswer> getAllProfileReportAnswersThatMatchPredicate(
            final ProfileReportQuestion profileReportQuestion, final Show show,
            final String str, final String sortBy, final boolean ascending) {
        // Compares the answer's question ID with the given question's ID, ignoring case, and
        // requires both question shows to match. Only the predicate-free branch skips answers
        // without a question.
        List<ProfileReportAnswer> objectsToDisplay = new ArrayList<ProfileReportAnswer>();

        if (!TextUtils.isEmpty(str)) {
            final PredicateMatcher predicateMatcher = new PredicateMatcher(str,
                    ProfileReportAnswer.class);
            for (ProfileReportAnswer object : getListForType(ProfileReportAnswer.class)) {
                if (object.getProfileReportQuestion().getQuestionID().equalsIgnoreCase(
                        profileReportQuestion.getQuestionID())
                        && profileReportQuestion.getShow().matchesEventAndExhibitor(show))
                {
                    if (object.getProfileReportQuestion()
                            .getShow().matchesEventAndExhibitor(show) && predicateMatcher.matches(object))
                        objectsToDisplay.add(object);
                }
            }
        } else {
            for (ProfileReportAnswer object : getListForType(ProfileReportAnswer.class)) {
                if (object != null && object.getProfileReportQuestion() != null)
                    if (object.getProfileReportQuestion().getQuestionID().equalsIgnoreCase(
                            profileReportQuestion.getQuestionID())
                            && profileReportQuestion.getShow().matchesEventAndExhibitor(show))
                    {
                        if (object.getProfileReportQuestion().getShow()
                                .matchesEventAndExhibitor(show))
                            objectsToDisplay.add(object);
                    }
            }
        }

        if (!TextUtils.isEmpty(sortBy))
            Collections.sort(objectsToDisplay,
                    new HelperSQLObjectComparator(sortBy, ascending));

        return objectsToDisplay;
    }

    public List<ProfileReportQuestion> getAllProfileReportQuestions(
            final Show show) {
        // Every question needs a show, because it is read without a null check.
        List<ProfileReportQuestion> objectsToDisplay = new ArrayList<ProfileReportQuestion>();

        for (ProfileReportQuestion object : getListForType(ProfileReportQuestion.class)) {
            if (object.getShow().matchesEventAndExhibitor(show))
                objectsToDisplay.add(object);
        }
        return objectsToDisplay;
    }

    /**
     * This Method returns ProfileReport Questions List for show
     *
     * @param show
     * @param str
     * @param sortBy
     * @param ascending
     * @return List<ProfileReportQuestion>
     */
    public List<ProfileReportQuestion> getAllProfileReportQuestionsThatMatchPredicate(
            final Show show, final String str, final String sortBy,
            final boolean ascending) {
        // Iterates the live question list, matching the show before testing the optional
        // predicate.
        List<ProfileReportQuestion> objectsToDisplay = new ArrayList<ProfileReportQuestion>();

        if (!TextUtils.isEmpty(str)) {
            final PredicateMatcher predicateMatcher =
                    new PredicateMatcher(str, ProfileReportQuestion.class);
            for (ProfileReportQuestion object : getListForType(ProfileReportQuestion.class)) {
                if (object.getShow().matchesEventAndExhibitor(show) &&
                        predicateMatcher.matches(object))
                    objectsToDisplay.add(object);
            }
        } else {
            for (ProfileReportQuestion object : getListForType(ProfileReportQuestion.class)) {
                if (object.getShow().matchesEventAndExhibitor(show))
                    objectsToDisplay.add(object);
            }
        }

        if (!TextUtils.isEmpty(sortBy))
            Collections.sort(objectsToDisplay,
                    new HelperSQLObjectComparator(sortBy, ascending));

        return objectsToDisplay;
    }

    /**
     * This Method returns Qualifiers added to Show
     *
     * @param show
     * @return List<Qualifier>;
     */
    public List<Qualifier> getAllQualifiersForShow(final Show show) {
        // Questions without a show and a null show are both skipped. The result is always sorted
        // ascending by the reflected "sequence" field.
        List<Qualifier> objectsToDisplay = new ArrayList<Qualifier>();
        CopyOnWriteArrayList<Qualifier> tempListObjects =
                new CopyOnWriteArrayList<Qualifier>(
                        getListForType(Qualifier.class));
        for (Qualifier qualifierObject : tempListObjects) {
            if (qualifierObject.getShow() != null &&
                    show != null && qualifierObject.getShow().matchesEventAndExhibitor(show)) {
                objectsToDisplay.add(qualifierObject);
            }
        }
        Collections.sort(objectsToDisplay, new HelperSQLObjectComparator(
                "sequence", true));

        return objectsToDisplay;
    }

    /**
     * This Method returns qualifiers for the show which matches predicate str
     *
     * @param str
     * @return List<Qualifier>;
     */
    public List<Qualifier> getAllQualifiersThatMatchPredicate(final Show show, final String str,
            final String sortBy, final boolean ascending) {
        // The predicate branch iterates a snapshot but dereferences each qualifier's show without
        // a check. The empty branch reuses getAllQualifiersForShow, whose sequence ordering is
        // replaced when sortBy is given.
        List<Qualifier> objectsToDisplay = new ArrayList<Qualifier>();

        if (!TextUtils.isEmpty(str)) {
            final PredicateMatcher predicateMatcher =
                    new PredicateMatcher(str, Qualifier.class);
            for (Qualifier object : new CopyOnWriteArrayList<Qualifier>(
                    getListForType(Qualifier.class))) {
                if (object.getShow().matchesEventAndExhibitor(show) && predicateMatcher.matches(object)) {
                    objectsToDisplay.add(object);
                }
            }
        } else {
            objectsToDisplay.addAll(getAllQualifiersForShow(show));
        }

        if (!TextUtils.isEmpty(sortBy))
            Collections.sort(objectsToDisplay,
                    new HelperSQLObjectComparator(sortBy, ascending));

        return objectsToDisplay;

    }

    public List<RankingReportCriteria> getAllRankingReportCriteria(
            Show show) {
        // Every criteria needs a show, because it is read without a null check.
        List<RankingReportCriteria> objectsToDisplay = new ArrayList<RankingReportCriteria>();
        for (RankingReportCriteria object : getListForType(RankingReportCriteria.class)) {
            if (object.getShow().matchesEventAndExhibitor(show))
                objectsToDisplay.add(object);
        }
        return objectsToDisplay;
    }

    /**
     * This Method returns RankingReportCriteria entries which match
     * predicate str
     *
     * @param str
     * @param sortBy
     * @param ascending
     * @return List<RankingReportCriteria>;
     */
    public List<RankingReportCriteria> getAllRankingReportCriteriaThatMatchPredicate(
            final String str, final String sortBy, final boolean ascending) {
        // Filters only by the predicate, across every show. An empty predicate copies the whole
        // list.
        List<RankingReportCriteria> objectsToDisplay = new ArrayList<RankingReportCriteria>();

        if (!TextUtils.isEmpty(str)) {
            final PredicateMatcher predicateMatcher = new PredicateMatcher(str, RankingReportCriteria.class);
            for (RankingReportCriteria object : getListForType(RankingReportCriteria.class)) {
                if (predicateMatcher.matches(object))
                    objectsToDisplay.add(object);
            }
        } else {
            objectsToDisplay.addAll(getListForType(RankingReportCriteria.class));
        }

        if (!TextUtils.isEmpty(sortBy))
            Collections.sort(objectsToDisplay,
                    new HelperSQLObjectComparator(sortBy, ascending));

        return objectsToDisplay;
    }

    /**
     * This Method returns RankingReportQualifier added to QualifiyingCriteria.
     *
     * @param rankingReportCriteria
     * @param str
     * @param sortBy
     * @param ascending
     * @return List<RankingReportQualifier>
     */
    public List<RankingReportQualifier> getAllRankingReportQualifierThatMatchPredicate(
            final RankingReportCriteria rankingReportCriteria, final Show show,
            final String str, final String sortBy, final boolean ascending) {
        // A qualifier is kept when its criteria has the same criteria ID as the given one and both
        // criteria shows match the show. Only the predicate-free branch skips qualifiers without a
        // criteria.
        List<RankingReportQualifier> objectsToDisplay = new ArrayList<RankingReportQualifier>();

        if (!TextUtils.isEmpty(str)) {
            final PredicateMatcher predicateMatcher = new PredicateMatcher(
                    str, RankingReportQualifier.class);
            for (RankingReportQualifier object : getListForType(RankingReportQualifier.class)) {
                if (rankingReportCriteria.getCriteriaID() == object.getRankingReportCriteria()
                        .getCriteriaID()
                        && (rankingReportCriteria.getShow().matchesEventAndExhibitor(show))) {
                    if (object.getRankingReportCriteria()
                            .getShow().matchesEventAndExhibitor(show) && predicateMatcher.matches(object))
                        objectsToDisplay.add(object);
                }
            }
        } else {
            for (RankingReportQualifier object : getListForType(RankingReportQualifier.class)) {
                if (object != null && object.getRankingReportCriteria() != null
                        && (rankingReportCriteria.getCriteriaID() == object.getRankingReportCriteria()
                        .getCriteriaID())
                        && (rankingReportCriteria.getShow().matchesEventAndExhibitor(show)))
                {
                    if (object.getRankingReportCriteria()
                            .getShow().matchesEventAndExhibitor(show))
                        objectsToDisplay.add(object);
                }
            }
        }

        if (!TextUtils.isEmpty(sortBy))
            Collections.sort(objectsToDisplay,
                    new HelperSQLObjectComparator(sortBy, ascending));

        return objectsToDisplay;
    }


    public List<RankingReportQualifier> getAllRankingReportQualifiers(
            Show show) {
        // Copies every cached qualifier without filtering by show.
        List<RankingReportQualifier> objectsToDisplay = new ArrayList<RankingReportQualifier>();

        for (RankingReportQualifier object : getListForType(RankingReportQualifier.class)) {
            objectsToDisplay.add(object);
        }
        return objectsToDisplay;
    }

    /* This methods can be used to retrieve ALL (not just active) shows */

    public List<Show> getAllShows() {
        // Newest first: the shows are sorted descending by startLeadEntryTime after the "deleted =
        // false" predicate is applied.
        return getAllShowsThatMatchPredicate("deleted = false",
                "startLeadEntryTime", false);
    }

    /**
     * This Method returns all shows (including Inactive ones) which match
     * the predicate str
     *
     * @param str
     * @return List<Show>;
     */
    public List<Show> getAllShowsThatMatchPredicate(final String str, final String sortBy,
            final boolean ascending) {
        // Filters a snapshot of all cached shows with the predicate, or copies them all when it is
        // empty, then sorts if sortBy is given.
        List<Show> objectsToDisplay = new ArrayList<Show>();

        if (!TextUtils.isEmpty(str)) {
            final PredicateMatcher predicateMatcher = new PredicateMatcher(str, Show.class);
            for (Show object : new CopyOnWriteArrayList<Show>(
                    getListForType(Show.class))) {
                if (predicateMatcher.matches(object))
                    objectsToDisplay.add(object);
            }
        } else {
            objectsToDisplay
                    .addAll(new CopyOnWriteArrayList<Show>(getListForType(Show.class)));
        }

        if (!TextUtils.isEmpty(sortBy))
            Collections.sort(objectsToDisplay,
                    new HelperSQLObjectComparator(sortBy, ascending));

        return objectsToDisplay;
    }

    public List<SurveyAnswer> getAllSurveyAnswersForLead(Show show, Lead leadObj) {
        // Asks the show for its survey questions and appends the lead's answers for each, grouped
        // in question order.
        List<SurveyAnswer> surveyAns = new ArrayList<SurveyAnswer>();
        List<SurveyQuestion> surveyQuestions = show.getSurveyQuestionsForShow();
        for (SurveyQuestion surveyQ : surveyQuestions) {
            surveyAns.addAll(findSurveyAnswersForLead(leadObj, surveyQ));
        }

        return surveyAns;
    }

    /**
     * This Method returns surveyAnswers for the show which may or may not
     * match predicate str
     *
     * @param str
     * @param sortBy
     * @param ascending
     * @return List<surveyAnswer>;
     */
    public List<SurveyAnswer> getAllSurveyAnswersThatMatchPredicate(final String str,
            final String sortBy, final boolean ascending) {
        // Filters every cached survey answer with the predicate, across all shows; an empty
        // predicate copies the whole list.
        List<SurveyAnswer> objectsToDisplay = new ArrayList<SurveyAnswer>();

        if (!TextUtils.isEmpty(str)) {
            final PredicateMatcher predicateMatcher = new PredicateMatcher(
                    str, SurveyAnswer.class);
            for (SurveyAnswer object : new CopyOnWriteArrayList<SurveyAnswer>(
                    getListForType(SurveyAnswer.class))) {
                if (predicateMatcher.matches(object))
                    objectsToDisplay.add(object);
            }
        } else {
            objectsToDisplay
                    .addAll(getListForType(SurveyAnswer.class));
        }

        if (!TextUtils.isEmpty(sortBy))
            Collections.sort(objectsToDisplay,
                    new HelperSQLObjectComparator(sortBy, ascending));

        return objectsToDisplay;
    }

    public List<SurveyQuestion> getAllSurveyQuestions() {
        // Returns a snapshot copy, so callers can iterate while the cache changes.
        return new CopyOnWriteArrayList<SurveyQuestion>(
                getListForType(SurveyQuestion.class));
    }

    /**
     * This Method returns Survey Questions added to Show
     *
     * @param show
     * @return List<SurveyQuestion>;
     */
    public List<SurveyQuestion> getAllSurveyQuestionsForShow(final Show show) {
        // A null show gives an empty list. Otherwise it keeps questions whose own show matches,
        // without consulting Show_SurveyQuestion links.
        List<SurveyQuestion> objectsToDisplay = new ArrayList<SurveyQuestion>();

        if (show == null)
            return objectsToDisplay;

        for (SurveyQuestion object : new CopyOnWriteArrayList<SurveyQuestion>(
                getListForType(SurveyQuestion.class))) {
            if (object.getShow() != null &&
                    object.getShow().matchesEventAndExhibitor(show)) {
                objectsToDisplay.add(object);
            }
        }
        return objectsToDisplay;
    }

    public List<SurveyQuestion> getAllSurveyQuestionsThatMatchPredicate(final String str,
            final String sortBy, final boolean ascending) {
        // Filters every cached question with the predicate, across all shows; an empty predicate
        // copies the whole list.
        List<SurveyQuestion> objectsToDisplay = new ArrayList<SurveyQuestion>();

        if (!TextUtils.isEmpty(str)) {
            final PredicateMatcher predicateMatcher = new PredicateMatcher(str, SurveyQuestion.class);
            for (SurveyQuestion object : new CopyOnWriteArrayList<SurveyQuestion>(getListForType(SurveyQuestion.class))) {
                if (predicateMatcher.matches(object))
                    objectsToDisplay.add(object);
            }
        } else {
            objectsToDisplay
                    .addAll(new CopyOnWriteArrayList<SurveyQuestion>(
                            getListForType(SurveyQuestion.class)));
        }

        if (!TextUtils.isEmpty(sortBy))
            Collections.sort(objectsToDisplay,
                    new HelperSQLObjectComparator(sortBy, ascending));

        return objectsToDisplay;
    }

    public <T extends HelperSQLObject> List<T> getListForType(final Class<T> clazz) {
        // Returns the live cached list, not a copy. A class seen for the first time gets an empty
        // list stored in the map, so later addObject calls add to the list callers already hold.
        List<T> list = (List<T>) objects.get(clazz);
        if (list == null) {
            list = new ArrayList<T>();
            objects.put(clazz, list);
        }
        return list;
    }

    /**
     * This method returns SentContent list for an email
     *
     * @param show
     * @param sentEmail
     * @return the List of SentContent
     */
    public List<SentContent> getSentContentForEmail(Show show, SentEmail sentEmail) {
        // Starts from the show's sent content and keeps those whose first SentEmail link points at
        // this email. A content linked to several emails counts only for the first link found.
        List<SentContent> sentContentList = findSentContentByShow(show);
        List<SentContent> newSentContentList = new ArrayList<SentContent>();
        if (sentContentList != null) {
            for (SentContent sentContent : sentContentList) {
                if (findSentEmailForContentByID(sentContent.getID()) == sentEmail.getID()) {
                    newSentContentList.add(sentContent);
                }
            }
        }

        return newSentContentList;
    }

    /**
     * This Method returns the dirty SentEmails that are not currently being sent.
     *
     * @return List<SentEmail>;
     */
    public List<SentEmail> getSentEmailsThatMatchesPredicate() {
        // Keeps SentEmails that are dirty and not in the middle of sending, as a new list.
        List<SentEmail> objectsToDisplay = new ArrayList<SentEmail>();

        for (SentEmail object : new CopyOnWriteArrayList<SentEmail>(getListForType(SentEmail.class))) {
            if (object.getDirty() && !object.isSending()) {
                objectsToDisplay.add(object);
            }
        }
        return objectsToDisplay;

    }

    public void loadAllEntities() {
        // Does nothing when there is no current show or it is already loaded. The first run loads
        // the fixed class list, then each run loads the show's leads, messages, configs and
        // filters. Relationship fields are rewired across the whole cache, and survey, profile,
        // geo, hourly and ranking parents then get their child arrays. The show is marked loaded
        // only at the end.
        Show show = ExhibitorApp.getCurrentShow();
        if (show == null || loadedShows.contains(show.eventUniqueID())) {
            Log.e("MOC", "loadAllEntities already loaded");
            return;
        }
        Log.e("MOC", "loadAllEntities started");
        List<HelperSQLObject> dynamicDemoLoadedObjects = new ArrayList<HelperSQLObject>();
        if (!loadedOnce) {
            // These classes are loaded whole, for every show at once; Lead, ShowMessage, Config
            // and filter rows are instead loaded per show below.
            List<Class<? extends HelperSQLObject>> listFields = new ArrayList<Class<? extends HelperSQLObject>>(Arrays.asList(Lead_Appointment.class, Lead_Qualifier.class, Lead_SurveyAnswer.class, Lead_Demographic_Answer.class, Appointment.class, ShowContent.class, Qualifier.class, SentContent.class, SurveyQuestion.class, SurveyAnswer.class, ProfileReportQuestion.class, ProfileReportAnswer.class, GeoReportCategory.class, GeoReportSubCategory.class, HourlyReportShowDate.class, HourlyReportHourRange.class, RankingReportCriteria.class, RankingReportQualifier.class, BarcodeMapping.class, OrderTracking_Master.class, OrderTracking_Detail.class, Demographic_Question.class, Demographic_Answer.class, LeadDeviceProfile.class, Email.class, SentEmail.class, WebActions.class, Show_Appointment.class, Show_Content.class, Show_Qualifier.class, Show_SurveyQuestion.class, SurveyQuestion_SurveyAnswer.class, Content_SentContent.class, Show_ProfileReportQuestion.class, ProfileReportQuestion_ProfileReportAnswer.class, Show_GeoReportCategory.class, GeoReportCategory_GeoReportSubCategory.class, Show_HourlyReportShowDate.class, HourlyReportShowDate_HourlyReportHourRange.class, Show_RankingReportCriteria.class, RankingReportCriteria_RankingReportQualifier.class, Show_BarcodeMapping.class, Demographic_Question_Answer.class, Show_Demographic_Question.class, Show_LeadDeviceProfile.class, Show_Email.class, SentEmail_SentContent.class));

            for (Class clsName : listFields) {

                String tabName = HelperSQLObject.getTableName(clsName);
                String[] colName = HelperSQLObject.getColumnNames(clsName);

                Log.e("MOC", "Table: " + tabName + " | Col:" + Arrays.toString(colName));
                // Classes without a table name or without columns are skipped, so their cache
                // entries stay empty.
                if (tabName != null && colName.length > 0) {
                    dynamicDemoLoadedObjects.addAll(loadEntities(clsName, backend));
                }
            }
            loadedOnce = true;
        }


        for (List<? extends HelperSQLObject> list : loadLeadRelatedEntitiesForShow(show)) {
            dynamicDemoLoadedObjects.addAll(list);

        }
        for (List<? extends HelperSQLObject> list : loadMessageRelatedEntitiesForShow(show)) {
            dynamicDemoLoadedObjects.addAll(list);

        }
        for (List<? extends HelperSQLObject> list : loadConfigRelatedEntitiesForShow(show)) {
            dynamicDemoLoadedObjects.addAll(list);

        }
        for (List<? extends HelperSQLObject> list : loadFilterRelatedEntitiesForShow(show)) {
            dynamicDemoLoadedObjects.addAll(list);

        }

        // Rewiring needs both ends of each link in the cache, so it runs only after all loads for
        // this show.
        restoreRelationships();
        dynamicDemoLoadedObjects.clear();

        // The arrays are rebuilt for every cached parent, including parents of earlier shows, from
        // the current link rows.
        for (SurveyQuestion surveyQuestion : new CopyOnWriteArrayList<SurveyQuestion>(
                getListForType(SurveyQuestion.class))) {
            List<SurveyAnswer> tempList = findSurveyAnswersForSurveyQuestion(surveyQuestion);
            surveyQuestion.surveyAnswers = tempList.toArray(new SurveyAnswer[tempList.size()]);
        }

        for (ProfileReportQuestion profileReportQuestion : getListForType(ProfileReportQuestion.class)) {
            List<ProfileReportAnswer> tempList = findProfileReportAnswersForProfileReportQuestion(profileReportQuestion);
            profileReportQuestion.profileReportAnswers=tempList.toArray(new ProfileReportAnswer[tempList.size()]);
        }

        for (GeoReportCategory geoReportCategory : getListForType(GeoReportCategory.class)) {
            List<GeoReportSubCategory> tempList = findGeoReportSubCategoryForGeoReportCategory(geoReportCategory);
            geoReportCategory.geoReportSubCategory = tempList.toArray(new GeoReportSubCategory[tempList.size()]);
        }

        for (HourlyReportShowDate hourlyReportShowDate : getListForType(HourlyReportShowDate.class)) {
            List<HourlyReportHourRange> tempList = findHourlyReportHourRangeForHourlyReportShowDate(hourlyReportShowDate);
            hourlyReportShowDate.hourRanges=tempList.toArray(new HourlyReportHourRange[tempList.size()]);
        }

        for (RankingReportCriteria rankingReportCriteria : getListForType(RankingReportCriteria.class)) {
            List<RankingReportQualifier> tempList = findRankingReportQualifierForRankingReportCriteria(rankingReportCriteria);
            rankingReportCriteria.qualifiers= tempList.toArray(new RankingReportQualifier[tempList.size()]);
        }

        // Added last, so a run that throws midway is retried on the next call.
        loadedShows.add(show.eventUniqueID());
        Log.e("MOC", "loadAllEntities Ended");
    }

    /**
     * Returns len placeholders separated by commas, for example 3 gives "?,?,?". The capacity
     * 2*len-1 is the exact length. A len below 1 throws, because "in ()" is not valid SQL.
     */
    String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Synchronized on the context. It creates the backend only when none is open and returns the
     * current one.
     */
    public synchronized CSExhibitorSQL openBackend() {
        if (backend == null) {
            backend = new CSExhibitorSQL();
        }
        return backend;
    }

    public <T extends HelperSQLObject> Cursor queryRelatedEntities(
            final Class<? extends LinkTable> linkClass,
            final Class<? extends HelperSQLObject> expectedType,
            final long id,
            final String[] columns,
            final String whereClause,
            final String sortBy, final boolean nocase) {

        // LinkTable.getJoinColumns supplies two columns: element 0 is the link column holding the
        // ID that "?" is bound to, and element 1 is the link column that points at the table being
        // queried.
        JoinColumn[] joinColumns = LinkTable.getJoinColumns(linkClass,
                expectedType);
        JoinColumn secondLinkedTableColumn = joinColumns[0];
        JoinColumn thisTableColumn = joinColumns[1];

        String firstLinkedTableColumnName = secondLinkedTableColumn.name();
        String thisTableColumnName = thisTableColumn.name();
        String thisTableName = HelperSQLObject.getTableName(thisTableColumn.references());
        String linkTableName = HelperSQLObject.getTableName(linkClass);
        String sort = "";

        // With nocase true the sort is case-insensitive ascending ("name COLLATE NOCASE"); with
        // false it is descending ("name DESC"). A null sortBy gives no ORDER BY.
        if (sortBy != null) {
            sort = sortBy + " "
                    + ((nocase == true) ? "COLLATE NOCASE" : "DESC");
        } else {
            sort = null;
        }

        final StringBuilder query = new StringBuilder(120);

        // The query has the shape SELECT DISTINCT a.cols FROM table a INNER JOIN link b ON a._id =
        // b.thisColumn WHERE (b.otherColumn = ?) AND (where) ORDER BY sort. DISTINCT collapses
        // rows that repeated link rows would duplicate.
        query.append("SELECT DISTINCT ");
        query.append(convertColumnsToString("a", columns));
        query.append(" FROM ");
        query.append(thisTableName);
        query.append(" a");
        query.append(" INNER JOIN ");
        query.append(linkTableName);
        query.append(" b");
        query.append(" ON ");
        query.append("a.");
        query.append(BaseColumns._ID);
        query.append('=');
        query.append("b.");
        query.append(thisTableColumnName);
        query.append(" WHERE ");
        query.append("(b.");
        query.append(firstLinkedTableColumnName);
        query.append("=?)");
        // The where clause is pasted in verbatim inside parentheses, so it must not hold
        // placeholders, since only the ID is bound.
        if (whereClause != null) {
            query.append(" AND (");
            query.append(whereClause);
            query.append(')');
        }
        if (sort != null) {
            query.append(" ORDER BY ");
            query.append(sort);
        }

        final String[] selectionArgs = new String[] {
                String.valueOf(id)
        };

        return backend.query(query.toString(), selectionArgs);
    }

    public void removeAllFilterGroupForAllShow() {
        // For each group it queues every cached FilterMaster, not just the group's own, and then
        // the group, and finally saves. Because addDeletedObject removes masters from the cache,
        // later iterations find the master list already empty.
        CopyOnWriteArrayList<FilterGroup> arrayListFilterGroup = new CopyOnWriteArrayList<FilterGroup>(
                getListForType(FilterGroup.class));
        for (FilterGroup filterGroup : arrayListFilterGroup) {

            CopyOnWriteArrayList<FilterMaster> filtermasterList = new CopyOnWriteArrayList<FilterMaster>(
                    getListForType(FilterMaster.class));
            for (FilterMaster filterMaster : filtermasterList) {
                addDeletedObject(filterMaster);
            }
            addDeletedObject(filterGroup);
        }
        save();
    }

    public void removeAllFilterGroupLoadedForShow(final Show show) {

        // Deletes the show's FilterGroup rows from the database only; the cached FilterGroup list
        // still holds them.
        backend.delete("FilterGroup", "eventId=?", new String[] {
                show.getEventNumber() + ""
        });
    }

    public void removeAllFilterGroupLoadedFromLocalJson(final Show show) {

        // Deletes the show's FilterGroup rows and then reloads the whole FilterGroup table into
        // the cache, replacing the cached list. The count of deleted rows is logged.
        int i = backend.delete("FilterGroup", "eventId=?", new String[] {
                show.getEventNumber() + ""
        });
        AppLogger.log("dynamicFields", "....**Delete Local json result****" + i);
        loadEntities(FilterGroup.class, backend);
    }

    // --Add, Update, Delete Functions--//

    public synchronized void save() {
        // Reopens the backend if needed, then inserts, deletes and updates, each under its list's
        // lock, with the context monitor held throughout.
        openBackend();
        synchronized (addedObjects) {
            if (!addedObjects.isEmpty()) {
                for (HelperSQLObject object : addedObjects) {
                    // The row ID from the insert becomes the object's ID. Link objects queued
                    // earlier still hold the ID the object had when they were created.
                    long rowId = backend.insertObject(object);
                    object.setID(rowId);
                    object.setRecordDirty(false);
                }

                addedObjects.clear();
            }
        }

        synchronized (deletedObjects) {
            if (!deletedObjects.isEmpty()) {
                // The objects are handed over as one list, and the queue is cleared afterwards
                // whatever the backend deleted.
                backend.deleteRecords(deletedObjects);
                deletedObjects.clear();
            }
        }

        synchronized (updatedObjects) {
            if (!updatedObjects.isEmpty()) {
                for (HelperSQLObject object : updatedObjects) {
                    backend.updateObject(object);
                }

                updatedObjects.clear();
            }
        }
    }

    /**
     * Sorts the given list in place and returns the same list. Collections.sort is stable, so
     * answers with equal displaySequence keep their order.
     */
    public List<Demographic_Answer> sortAnswersByDisplaySequence(
            final List<Demographic_Answer> orderedAnswerList) {
        if (orderedAnswerList.size() > 0)
            Collections.sort(orderedAnswerList, new Comparator<Demographic_Answer>() {
                @SuppressLint("UseValueOf")
                @Override
                public int compare(final Demographic_Answer lhs, final Demographic_Answer rhs) {
                    // Compares the display sequences as Integer values.
                    return new Integer(lhs.getDisplaySequence())
                            .compareTo(new Integer(rhs.getDisplaySequence()));
                }
            });

        return orderedAnswerList;
    }

    public List<Demographic_Question> sortQuestionsByDisplaySequence(
            final List<Demographic_Question> objectsToDisplay) {
        // Sorts the given list in place by displaySequence and returns it. Ties keep their input
        // order.
        if (objectsToDisplay.size() > 0)
            Collections.sort(objectsToDisplay, new Comparator<Demographic_Question>() {
                @SuppressLint("UseValueOf")
                @Override
                public int compare(final Demographic_Question lhs, final Demographic_Question rhs) {
                    return new Integer(lhs.getDisplaySequence())
                            .compareTo(new Integer(rhs.getDisplaySequence()));
                }
            });
        return objectsToDisplay;
    }

    public void updateAllPastShowFilterGroup() {

        // Applies updateAllWebActionsByShow to every cached show, the same work
        // updateAllPastShowWebActions does. Each show triggers its own save().
        List<Show> allShow = getListForType(Show.class);
        for (Show shows : allShow) {
            updateAllWebActionsByShow(shows.getEventNumber() + "",
                    shows.getReceiptNumber());
        }
    }
    public void updateAllPastShowWebActions(){
        // Fills in the receipt number of web actions stored without one, show by show, saving
        // after each show.
        List<Show> allShow = getListForType(Show.class);
        for (Show shows : allShow) {
            updateAllWebActionsByShow(shows.getEventNumber() + "",
                    shows.getReceiptNumber());
        }

    }

    /**
     * Only rows with this show ID and an empty or null receipt number get the receipt number and
     * are marked dirty. The && binds tighter than ||, so the null test stands on its own. save()
     * runs once at the end even when no row changed.
     */
    public void updateAllWebActionsByShow(final String showID, final String receiptNumber) {
        CopyOnWriteArrayList<WebActions> linkObjects = new CopyOnWriteArrayList<WebActions>(
                getListForType(WebActions.class));
        for (WebActions webActions : linkObjects) {
            if (webActions.getShow_id().equals(showID)
                    && (webActions.getReceiptNumber() != null
                            && webActions.getReceiptNumber().equals("")
                            || webActions.getReceiptNumber() == null)) {
                webActions.setReceiptNumber(receiptNumber);
                webActions.setRecordDirty(true);
            }
        }
        save();
    }

    /**
     * Callbacks from testContext: insertBegins comes from onPreExecute and insertCompleted from
     * onPostExecute, both on the main thread.
     */
    public interface TestLeadInterface {

        void insertBegins();

        void insertCompleted(Show show);
    }

    /**
     * Orders HelperSQLObjects by a field named at construction, read by reflection. Date, Long,
     * Integer and String values are compared by value. Any other type, or a failure to read the
     * field, compares as equal.
     */
    private static class HelperSQLObjectComparator implements Comparator<HelperSQLObject> {

        private String field;

        private boolean ascending;

        /**
         * Result of the latest comparison, kept in the instance. It is reset to 0 at the start of
         * each compare call, which makes a shared comparator unsuitable for sorting on two threads
         * at once.
         */
        private int retVal;

        public HelperSQLObjectComparator(final String sortBy, final boolean asc) {
            this.field = sortBy;
            this.ascending = asc;
        }

        @Override
        public int compare(final HelperSQLObject lhs, final HelperSQLObject rhs) {
            // Reset first, so a comparison that throws or has an unhandled type returns 0.
            retVal = 0;
            try {
                Object val1;
                Object val2;

                // Descending order swaps the operands instead of negating the result, which also
                // moves nulls from first to last.
                if (ascending) {
                    // getDeclaredField finds only fields declared directly in the runtime class,
                    // not inherited ones. A missing field or a private field ends up in the catch
                    // and the comparison returns 0.
                    val1 = lhs.getClass().getDeclaredField(field).get(lhs);
                    val2 = rhs.getClass().getDeclaredField(field).get(rhs);
                } else {
                    val1 = rhs.getClass().getDeclaredField(field).get(rhs);
                    val2 = lhs.getClass().getDeclaredField(field).get(lhs);
                }

                // Nulls come before any value: with ascending, a null lhs gives -1. With
                // descending, the swap makes null rhs come first, so null values end up last.
                if (val1 == null && val2 == null)
                    return 0;
                else if (val1 == null)
                    return -1;
                else if (val2 == null)
                    return 1;

                // Dates compare by epoch milliseconds, for example 1000 before 2000 gives -1. A
                // Date paired with another type throws ClassCastException, which is caught and
                // gives 0.
                if (val1 instanceof Date) {
                    long val1Time = ((Date) val1).getTime();
                    long val2Time = ((Date) val2).getTime();

                    if (val1Time < val2Time)
                        retVal = -1;
                    else if (val1Time == val2Time)
                        retVal = 0;
                    else
                        retVal = 1;
                }

                // Long fields compare numerically, without the overflow that subtracting them
                // could cause.
                if (val1 instanceof Long) {
                    long val1Int = (Long) val1;
                    long val2Int = (Long) val2;

                    if (val1Int < val2Int)
                        retVal = -1;
                    else if (val1Int == val2Int)
                        retVal = 0;
                    else
                        retVal = 1;
                }

                // Integer values are widened to long and compared numerically.
                if (val1 instanceof Integer) {
                    long val1Int = (Integer) val1;
                    long val2Int = (Integer) val2;

                    if (val1Int < val2Int)
                        retVal = -1;
                    else if (val1Int == val2Int)
                        retVal = 0;
                    else
                        retVal = 1;
                }

                // Strings compare with compareTo, which is case-sensitive and by UTF-16 code unit,
                // so "Zeta" sorts before "alpha". compareTo can return any sign-carrying value,
                // not just -1, 0 or 1.
                if (val1 instanceof String) {
                    String val1String = (String) val1;

                    if (val2 == null) {
                        retVal = 0;
                    } else {
                        String val2String = (String) val2;

                        retVal = val1String.compareTo(val2String);
                    }
                }

            } catch (Exception e) {

                // Some exceptions have no message, so the exception's toString is logged instead.
                String message = e.getMessage();
                e.printStackTrace();

                if (message == null)
                    message = e.toString();

                AppLogger.log(ManagedObjectContext.DEBUG_TAG, message);
            }
            return retVal;
        }

    }
}

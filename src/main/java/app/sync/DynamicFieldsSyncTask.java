/*
 * Applies the server's dynamic-field changes for one show to the local filter groups, filter
 * masters and fonts. The constructor loads the dynamicFields action for the show, clears the
 * class-wide idle flag and raises the active count. onSuccess reads the entry keyed by the show's
 * event number, applies its adds and then its deletes, records a trace status, and broadcasts if
 * anything changed. It then sets idle back to true before finishing the request, while onError
 * only restores the idle flag. The first add batch for a show replaces every stored group instead
 * of merging into them.
 */
package app.sync;

import android.content.Intent;
import android.text.TextUtils;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.models.FilterFont;
import com.dranovio.exhibitor.models.FilterGroup;
import com.dranovio.exhibitor.models.FilterMaster;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.util.AppLogger;
import com.google.firebase.perf.metrics.Trace;

import java.util.List;

import analytics.Traces;
import json.JsonArray;
import json.JsonMap;

public class DynamicFieldsSyncTask extends WebActionRequest {

   private Show show;
   /**
    * Static and starting true, so it reads idle before any task of this class exists; each new
    * task clears it, and both the success path and the error path set it again.
    */
   private static boolean idle = true;
   /**
    * Per-instance lock, so it only keeps threads that share this same task object out of the add
    * pass at the same time.
    */
   final Object lock =  new Object();

   public DynamicFieldsSyncTask(Show show) {
      this.show = show;
      loadActionFromCursor(ManagedObjectContext.getInstance().findWebActionServlet("dynamicFields", show));
      setIdle(false);
      incrementActiveCount();
   }

   public static boolean isIdle() {
      return idle;
   }

   public static void setIdle(boolean isIdle) {
      idle = isIdle;
   }

   @Override
   public void onError() {
      super.onError();
      setIdle(true);
   }

   @Override
   public void onSuccess(Object result) {
      Trace trace = analytics.Traces.startClassResponseTrace(getClass());
      super.onSuccess(result);

      Traces.StatusCode code;

      JsonMap resultJson = (JsonMap) result;
      boolean update = false;

      // No isSuccess check is made here; the response map alone decides between the update path
      // and the dictionary error code.
      JsonMap dictionary = (JsonMap) resultJson.get("response");

      if (dictionary != null) {
         ManagedObjectContext managedObjectContext = ManagedObjectContext.getInstance();
         JsonMap eventMap = (JsonMap) dictionary.get("" + show.getEventNumber());

         if (eventMap != null) {

            JsonMap addDictionary = (JsonMap) eventMap.get("adds");

            if (addDictionary != null) {

              JsonArray filterGroups = (JsonArray) addDictionary.get("filter_group");
              // The timestamp is read and stored only when an adds map is present, so a response
              // carrying only deletes leaves the stored time unchanged.
              long datetime = (long) dictionary.get("last_updated_datetime");

               managedObjectContext.updateWebActionServletTime("dynamicFields", show, datetime);


               if (filterGroups != null && filterGroups.size() > 0) {
                  synchronized (lock) {

                     // While the show has no server fields yet, every group stored for it is
                     // queued for deletion along with its masters and their fonts, and this is
                     // saved first. The first non-empty add batch therefore replaces the existing
                     // set rather than merging into it.
                     if (!show.isDynamicFieldAdded()) {
                        AppLogger.log("dynamicFields", "....**Delete Local json****");
                        List<FilterGroup> grps = managedObjectContext.findAllFilterGroupForShow(show);

                        for (FilterGroup group : grps) {
                           List<FilterMaster> filterMasters = managedObjectContext.findAllFilterMasterForFilterGroupUid(group.getUid());

                           for (FilterMaster master : filterMasters) {
                              addDeletedMaster(managedObjectContext, master);
                           }
                           managedObjectContext.addDeletedObject(group);
                        }
                        managedObjectContext.save();
                     }

                     for (int i = 0; i < filterGroups.size(); i++) {
                        JsonMap obj = (JsonMap) filterGroups.get(i);

                        String grpUid = (String) obj.get("uid");
                        String grpName = (String) obj.get("name");
                        long sequence = getLong(obj, "sequence");


                        // The group returned by the lookup is overwritten with the server's uid,
                        // name and sequence.
                        FilterGroup filterGroup = FilterGroup.getFilterGroup(managedObjectContext, grpUid, "" + show.getEventNumber(), grpName);
                        filterGroup.setName(grpName);
                        filterGroup.setUid(grpUid);
                        filterGroup.setSequence(sequence);
                        filterGroup.setRecordDirty(true);

                        AppLogger.log("dynamicFields",grpUid+"....**grp****" + grpName);

                        JsonArray filterMasters = (JsonArray) obj.get("filter_master");
                        if (filterMasters != null && filterMasters.size() > 0) {
                           for (int m = 0; m < filterMasters.size(); m++) {
                              JsonMap json = (JsonMap) filterMasters.get(m);

                              String masUid = (String) json.get("uid");
                              String masName = (String) json.get("name");
                              long masSequence = getLong(json,"sequence");
                              String type = (String) json.get("type");
                              // Both flags are unboxed from Boolean, so each master entry needs
                              // is_editable and is_banner present.
                              boolean isEdit = (Boolean) json.get("is_editable");
                              boolean hasBanner = (Boolean) json.get("is_banner");

                              AppLogger.log("dynamicFields",masUid+"....**mas****" + masName);
                              /**
                               * Firstname,Lastname,Phone number,Country,Zipcode,Address line1,Address line2,Email,State,City,Badge name,Fax number
                                */

                              String setType = type;
                              // The twelve contact codes listed above become SMR_FN, SMR_RATE and
                              // SMR_SIGN become LEAD_GROUP_1, and other codes stay as they are.
                              // The group keeps the mapped type of its last master; for example,
                              // SMR_PHN then SMR_RATE leaves LEAD_GROUP_1.
                              switch (type) {
                                 case "SMR_FN":
                                 case "SMR_LN":
                                 case "SMR_PHN":
                                 case "SMR_COUN":
                                 case "SMR_ZIP":
                                 case "SMR_ADDR1":
                                 case "SMR_ADDR2":
                                 case "SMR_EMAIL":
                                 case "SMR_STATE":
                                 case "SMR_CITY":
                                 case "SMR_BDG":
                                 case "SMR_FAX":
                                 {
                                    setType = "SMR_FN";
                                    break;
                                 }
                                 case "SMR_RATE":
                                 case "SMR_SIGN":
                                 {
                                    setType = "LEAD_GROUP_1";
                                    break;
                                 }
                              }
                              filterGroup.setType(setType);
                              filterGroup.setRecordDirty(true);

                              // The master itself stores the unmapped type, so a phone field keeps
                              // SMR_PHN while its group may read SMR_FN.
                              FilterMaster filterMaster = FilterMaster.getFilterMaster(managedObjectContext, masUid, grpUid, masName, type, "" + show.getEventNumber());
                              filterMaster.setUid(masUid);
                              filterMaster.setName(masName);
                              filterMaster.setGroupUid(grpUid);
                              filterMaster.setShowId("" + show.getEventNumber());
                              filterMaster.setSequence(masSequence);
                              filterMaster.setType(type);
                              filterMaster.setIsEditable(isEdit);
                              filterMaster.setIsBanner(hasBanner);
                              filterMaster.setRecordDirty(true);


                              JsonMap fontDic = (JsonMap) json.get("font");

                              if (fontDic != null) {
                                 String fontUid = (String) fontDic.get("uid");
                                 String fontCode = (String) fontDic.get("fontAwesomeCode");
                                 String colorCode = (String) fontDic.get("colorCode");

                                 // Fonts without a uid are ignored.
                                 if (!TextUtils.isEmpty(fontUid)) {
                                    FilterFont filterFont = FilterFont.getFilterFont(managedObjectContext,fontUid, masUid, fontCode, colorCode);
                                    filterFont.setMasterUid(masUid);
                                    filterFont.setFontAwesomeCode(fontCode);
                                    filterFont.setColorCode(colorCode);
                                    filterFont.setRecordDirty(true);
                                 }

                              }

                           }
                        }
                     }
                     // One save covers all groups, masters and fonts of the add batch.
                     managedObjectContext.save();
                  }
                  // Set only after a non-empty add batch; later batches then update groups in
                  // place instead of wiping them.
                  show.setIsDynamicFieldAdded(true);
                  update = true;
               }
            }

            JsonMap deleteDictionary = (JsonMap) eventMap.get("deletes");

            if (deleteDictionary != null) {
               JsonArray filterGroups = (JsonArray) deleteDictionary.get("filter_group");
               if (filterGroups != null && filterGroups.size() > 0) {

                  for (int i = 0; i < filterGroups.size(); i++) {
                     String grpUid = (String) filterGroups.get(i);
                     AppLogger.log("dynamicFields", grpUid + "....**grp**delete**");


                     // Group deletes are looked up by uid within this show's event number. Unknown
                     // uids are skipped, and each group found is queued after its masters and
                     // their fonts.
                     FilterGroup filterGroup = managedObjectContext.findFilterGroupByUid(grpUid, "" + show.getEventNumber(),null);
                     if (filterGroup != null) {

                        List<FilterMaster> filterMasters = managedObjectContext.findAllFilterMasterForFilterGroupUid(grpUid);
                        for (FilterMaster master : filterMasters) {
                           addDeletedMaster(managedObjectContext, master);
                        }
                        managedObjectContext.addDeletedObject(filterGroup);
                     }
                  }
                  managedObjectContext.save();
                  update = true;
               }

               JsonArray filterMasters = (JsonArray) deleteDictionary.get("filter_master");
               if (filterMasters != null && filterMasters.size() > 0) {

                  for (int i = 0; i < filterMasters.size(); i++) {
                     String masUid = (String) filterMasters.get(i);
                     AppLogger.log("dynamicFields", masUid + "....**mas**delete**");

                     // Master deletes are looked up by uid alone, without the show; unknown uids
                     // are skipped.
                     FilterMaster master = managedObjectContext.findFilterMasterByUid(masUid);
                     if (master != null) {
                        addDeletedMaster(managedObjectContext, master);
                     }
                  }
                  managedObjectContext.save();
                  update = true;
               }
            }
            // Success is recorded whenever the event map exists, even when it held no adds or
            // deletes.
            recordResult(Traces.StatusCode.getCodeSuccess(), trace);
            if (update) {
               Intent localIntent = new Intent("com.dranovio.exhibitor.NOTIFY_DYNAMIC_FIELDS_UPDATED");
               ExhibitorApp.sendLocalBroadcast(localIntent);
            }

         } else {
            // A missing event map and a missing response map both yield the dictionary error code.
            code = Traces.StatusCode.getCodeResponseDicError();
            recordResult(code, trace);
         }
      } else {
         code = Traces.StatusCode.getCodeResponseDicError();
         recordResult(code, trace);
      }
      // Idle is restored and the request is finished on every path that returns normally.
      setIdle(true);
      onRequestFinished();
   }

   /** Queues a filter master for deletion together with its fonts. */
   private static void addDeletedMaster(ManagedObjectContext managedObjectContext, FilterMaster master) {
      // Each font linked to the master's uid is queued before the master itself.
      for (FilterFont font : managedObjectContext.findAllFilterFontForFilterMasterUid(master.getUid())) {
         managedObjectContext.addDeletedObject(font);
      }
      managedObjectContext.addDeletedObject(master);
   }
}

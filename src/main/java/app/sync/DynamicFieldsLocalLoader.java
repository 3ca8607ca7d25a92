/*
 * Seeds the filter groups, filter masters and their fonts for the current show from the bundled
 * raw JSON resource. initialize reads the resource into a JsonMap and hands it to
 * saveFilterGroups. That method walks each group and its masters, fills in the records returned by
 * the model lookups, marks them dirty and saves once at the end. A single eagerly created instance
 * is shared, and the write pass is synchronized on it so that two concurrent calls do not
 * interleave their updates.
 */
package app.sync;

import android.text.TextUtils;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.R;
import com.dranovio.exhibitor.models.FilterFont;
import com.dranovio.exhibitor.models.FilterGroup;
import com.dranovio.exhibitor.models.FilterMaster;
import com.dranovio.exhibitor.models.ManagedObjectContext;
import com.dranovio.exhibitor.models.Show;
import com.dranovio.exhibitor.util.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import json.JsonArray;
import json.JsonMap;
import json.JsonParseException;
import json.JsonParser;

public class DynamicFieldsLocalLoader {

   private static DynamicFieldsLocalLoader instance = new DynamicFieldsLocalLoader();

   /**
    * Reads the raw resource line by line and joins the lines without separators, then parses the
    * text strictly. Returns null when reading fails or the text does not parse, so callers must
    * handle a null map.
    */
   private JsonMap readRawJson(int resource) {
      StringBuffer buffer = new StringBuffer();
      InputStream inputreader = ExhibitorApp.getContext().getResources().openRawResource(resource);
      BufferedReader buffreader = new BufferedReader(new InputStreamReader(inputreader));
      String line;

      try {
         while ((line = buffreader.readLine()) != null) {
            buffer.append(line);
         }
      } catch (IOException e) {
         return null;
      } finally {
         try {
            // Closing in finally runs on both the normal path and the IOException path.
            buffreader.close();
         } catch (IOException ignored) {
         }
      }

      AppLogger.log("dynamicFields","fetching ....local json ******");

      JsonParser parser = new JsonParser();
      JsonMap json;

      try {
         json = (JsonMap) parser.parseStrict(buffer.toString());

      } catch (JsonParseException ex) {
         ex.printStackTrace();
         AppLogger.log("dynamicFields","ParseException ******" + ex.getLocalizedMessage());
         return null;
      }
      return json;
   }

   public static DynamicFieldsLocalLoader getInstance() {
      return instance;
   }

   /**
    * A null dictionary, as returned by a failed read, results in no writes and no save.
    */
   private void saveFilterGroups(JsonMap dictionary)  {
      ManagedObjectContext managedObjectContext =  ManagedObjectContext.getInstance();
      // The current show supplies the event number used as the show id for every group and master.
      Show show = ExhibitorApp.getCurrentShow();

      if (dictionary != null) {

         synchronized (this) {

            JsonArray filterGroups = (JsonArray) dictionary.get("filter_group");

            AppLogger.log("dynamicFields"," ..begin..grp size******" + filterGroups.size());


            if (filterGroups.size() > 0) {
               AppLogger.log("dynamicFields", " ....grp size******" + filterGroups.size());

               for (int i = 0; i < filterGroups.size(); i++) {
                  JsonMap obj = (JsonMap) filterGroups.get(i);

                  String grpUid = (String) obj.get("uid");
                  String grpName = (String) obj.get("name");
                  // The cast unboxes a Long, so each group entry needs a numeric sequence.
                  long sequence = (long) obj.get("sequence");

                  FilterGroup filterGroup = FilterGroup.getFilterGroup(managedObjectContext, grpUid, "" + show.getEventNumber(), grpName);
                  filterGroup.setSequence(sequence);
                  filterGroup.setRecordDirty(true);


                  AppLogger.log("dynamicFields",grpUid+"....**grp****" + grpName);

                  JsonArray filterMasters = (JsonArray) obj.get("filter_master");


                  if (filterMasters != null && filterMasters.size() > 0) {

                     for (int m = 0; m < filterMasters.size(); m++) {
                        JsonMap json = (JsonMap) filterMasters.get(m);

                        String masUid = (String) json.get("uid");
                        String masName = (String) json.get("name");
                        long masSequence = (long) json.get("sequence");
                        String type = (String) json.get("type");
                        boolean isEdit = (boolean) json.get("is_editable");

                        // Maps the master's field type to a group type: the twelve contact-field
                        // codes collapse to SMR_FN, SMR_RATE and SMR_SIGN become LEAD_GROUP_1, and
                        // any other code passes through unchanged. The group type is set once per
                        // master, so the group ends with the value from its last master; for
                        // example, masters SMR_EMAIL then SMR_SIGN leave the group as
                        // LEAD_GROUP_1.
                        String setType = type;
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

                        // The lookup is given a null type here, and the raw, unmapped type is then
                        // set on the master, so the master keeps SMR_EMAIL while its group may
                        // read SMR_FN.
                        FilterMaster filterMaster = FilterMaster.getFilterMaster(managedObjectContext, masUid, grpUid, masName, null, "" + show.getEventNumber());
                        filterMaster.setName(masName);
                        filterMaster.setGroupUid(grpUid);
                        filterMaster.setShowId("" + show.getEventNumber());
                        filterMaster.setSequence(masSequence);
                        filterMaster.setType(type);
                        filterMaster.setIsEditable(isEdit);
                        filterMaster.setRecordDirty(true);

                        AppLogger.log("dynamicFields",masUid+"....**mas****" + masName);

                        JsonMap fontDic = (JsonMap) json.get("font");

                        if (fontDic != null) {
                           String fontUid = (String) fontDic.get("uid");
                           String fontCode = (String) fontDic.get("fontAwesomeCode");
                           String colorCode = (String) fontDic.get("colorCode");

                           // A font record is written only when the font block carries a non-empty
                           // uid; the master's uid links the font back to its master.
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
            } else {
               AppLogger.log("dynamicFields", " ....grp size******" + 0);

            }
            // Save runs once for the whole pass, still inside the lock, and also runs when the
            // group list is empty.
            managedObjectContext.save();
            AppLogger.log("dynamicFields","manager....******complete");

         }
      }

   }


   public void initialize() {
      AppLogger.log("dynamicFields","local....Initialize******");

      // If the bundled file fails to read or parse, readRawJson returns null and nothing is saved.
      JsonMap json = readRawJson(R.raw.dynamicfields);
      saveFilterGroups(json);
   }
}

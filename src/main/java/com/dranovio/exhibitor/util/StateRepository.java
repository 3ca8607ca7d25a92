/*
 * Builds lists of states per country from a raw JSON resource. load parses the resource once and
 * keeps the array. getStatesFor then rebuilds the public states list from the entries whose
 * countryCode matches and returns it. Each call swaps in a new list object, so a list returned
 * earlier is left unchanged.
 */
package com.dranovio.exhibitor.util;

import com.dranovio.exhibitor.ExhibitorApp;
import com.dranovio.exhibitor.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateRepository {

    /**
     * Created eagerly, so every caller shares the same parsed array and list.
     */
    private static StateRepository instance = new StateRepository();

    public class State {
        private String uid;
        private String name;

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public State(String uid, String name){
            this.uid = uid;
            this.name = name;
        }
    }

    /**
     * Stays null if the resource could not be read or parsed. In that case getStatesFor returns an
     * empty list.
     */
    JSONArray statesJson;
    public List states = new ArrayList();
    private static boolean loaded;

    public static StateRepository getInstance() { return instance; }
    private StateRepository() { }

    /**
     * Lines are joined without separators. A read or parse error yields null instead of an
     * exception.
     */
    private static JSONArray readRawJson(int resId) {
        StringBuffer buffer = new StringBuffer();
        InputStream raw = ExhibitorApp.getContext().getResources().openRawResource(resId);
        BufferedReader reader = new BufferedReader(new InputStreamReader(raw));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // ignore
            }
        }

        try {
            return new JSONArray(buffer.toString());
        } catch (JSONException e) {
            return null;
        }

    }

    public List getStatesFor(String countryId) {
        filterByCountry(countryId);
        return this.states;
    }

    public void load() {
        loaded = false;

        // Skips the read once parsed, so repeated calls reuse the first result.
        if (statesJson == null) {
            statesJson = readRawJson(R.raw.states);
        }
    }

    protected void filterByCountry(String countryId) {
        JSONArray masterList = this.statesJson;
        states = new ArrayList();

        if (masterList != null) {
            for (int i = 0; i < masterList.length(); i++) {
                JSONObject v = masterList.optJSONObject(i);
                try {
                    // An entry that lacks countryCode or states throws JSONException. It is logged
                    // and skipped, and the scan goes on.
                    if (v.getString("countryCode").equals(countryId)) {
                        JSONArray list = v.getJSONArray("states");
                        for (int j = 0; j < list.length(); j++) {
                            JSONObject s = (JSONObject) list.get(j);
                            String uid = s.optString("uid");
                            String name = s.optString("name");
                            if (uid != null && name != null) {
                                states.add(new State(uid, name));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        loaded = true;

    }

}

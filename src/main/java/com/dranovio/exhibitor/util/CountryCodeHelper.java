package com.dranovio.exhibitor.util;

import com.dranovio.exhibitor.ExhibitorApp;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The country list of the current show, for the country picker and for finding a country's code
 * by name. CountriesListRequest stores the show's getCountriesList data (a map holding the list
 * under "countries", each entry with "code" and "name") Java-serialized in the app file
 * "countrylist.json"; loadCountries() reads it back. Compare StateRepository for the states.
 */
public class CountryCodeHelper {

    private static final String TAG = "CountryCodeHelper";
    private static final String FILE_NAME = "countrylist.json";

    private static CountryCodeHelper instance = new CountryCodeHelper();

    /** One country: its display name and its code (e.g. "US"). */
    public static class Country {
        private final String name;
        private final String code;

        public Country(String name, String code) {
            this.name = name;
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        /** The picker filters on this text. */
        @Override
        public String toString() {
            return name;
        }
    }

    private ArrayList<Country> countries = new ArrayList<>();

    public static CountryCodeHelper getInstance() {
        return instance;
    }

    private CountryCodeHelper() {
    }

    /**
     * Reads the stored country list again. With no file or no list the country list is empty.
     */
    public void loadCountries() {
        ArrayList<Country> loaded = new ArrayList<>();
        Object data = null;
        try (FileInputStream fis = ExhibitorApp.getContext().openFileInput(FILE_NAME);
             ObjectInputStream in = new ObjectInputStream(fis)) {
            data = in.readObject();
        } catch (Exception e) {
            AppLogger.debug(TAG, "No country list: " + e);
        }
        if (data instanceof Map) {
            Object list = ((Map) data).get("countries");
            if (list instanceof List) {
                for (Object item : (List) list) {
                    if (item instanceof Map) {
                        Object name = ((Map) item).get("name");
                        Object code = ((Map) item).get("code");
                        if (name != null && code != null) {
                            loaded.add(new Country(name.toString(), code.toString()));
                        }
                    }
                }
            }
        }
        countries = loaded;
    }

    /** The countries read by the last loadCountries(), in the stored order. */
    public List getCountries() {
        return countries;
    }

    /** The code of the country with this name (case ignored), or null when there is none. */
    public String getCountryCode(String name) {
        if (name == null) {
            return null;
        }
        for (Country country : countries) {
            if (country.getName().equalsIgnoreCase(name.trim())) {
                return country.getCode();
            }
        }
        return null;
    }
}

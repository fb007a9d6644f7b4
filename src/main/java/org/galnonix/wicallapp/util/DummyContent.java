/*
 * Reads the raw countries resource line by line as UTF-8 and splits each line on commas. Each line
 * with exactly three fields becomes a CountryModel, numbered by its position in the returned list.
 */
package org.galnonix.wicallapp.util;

import android.content.Context;

import org.galnonix.wicallapp.R;
import org.galnonix.wicallapp.model.CountryModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The countries of the dialer, read from res/raw/countries: one "code,name,ISO3" line each.
 */
public class DummyContent {
    public static ArrayList<CountryModel> getCountryList(Context context) {
        ArrayList<CountryModel> countries = new ArrayList<CountryModel>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.countries), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split(",");
                // Any other field count is skipped, including blank lines and names that contain a
                // comma. Skipped lines take no index, so ids stay consecutive: if the first line
                // is skipped, the second line still gets 0.
                if (f.length == 3)
                    countries.add(new CountryModel(countries.size(), f[0], f[1], f[2]));
            }
        } catch (IOException e) {
            // The reader is closed by try-with-resources before this runs. Callers get an
            // unchecked exception and no partial list.
            throw new IllegalStateException("countries resource unreadable", e);
        }
        return countries;
    }
}

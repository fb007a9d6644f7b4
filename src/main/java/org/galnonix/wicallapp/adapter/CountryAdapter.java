/*
 * Adapts a list of CountryModel objects to one TextView row each. The showCode flag, fixed at
 * construction, decides whether the calling code is added after the name. Row ids come from each
 * model's own id rather than its position.
 */
package org.galnonix.wicallapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.galnonix.wicallapp.R;
import org.galnonix.wicallapp.model.CountryModel;

import java.util.List;

/**
 * Rows of the dialer's country drawer: the country's name, with its calling code when asked.
 */
public class CountryAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<CountryModel> mCountries;
    private final boolean mShowCode;

    public CountryAdapter(Context context, List<CountryModel> countries, boolean showCode) {
        mContext = context;
        mCountries = countries;
        mShowCode = showCode;
    }

    public int getCount() {
        return mCountries.size();
    }

    public CountryModel getItem(int position) {
        return mCountries.get(position);
    }

    public long getItemId(int position) {
        // Ids come from the model, so they stay tied to a country if the list order differs.
        return getItem(position).getId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; otherwise list_white_text is inflated without attaching
        // it to the parent.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.list_white_text, parent, false));
        CountryModel country = getItem(position);
        // A country named Chile with code 56 shows as "Chile (56)", or just "Chile" without the
        // code.
        row.setText(mShowCode ? country.getCountryName() + " (" + country.getCountryCode() + ")" : country.getCountryName());
        return row;
    }
}

package de.solmemex.browser.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.raltaza.shield.R;

import java.util.List;

/** Rows show a domain and a cancel button; the caller wires the cancel button in getView. */
public class WhitelistAdapter extends ArrayAdapter<String> {

    public WhitelistAdapter(Context context, List<String> list) {
        super(context, R.layout.item_whitelist, R.id.whitelist_item_domain, list);
    }
}

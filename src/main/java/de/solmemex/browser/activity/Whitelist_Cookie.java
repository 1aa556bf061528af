/*
 * Screen for viewing and editing the domains whitelisted for cookies. onCreate reads the stored
 * "COOKIE" domains once into list and shows them through a WhitelistAdapter. After that, every
 * change updates both storage and list in place, then calls notifyDataSetChanged so the ListView
 * redraws. Adding passes an empty check, a URL check and a duplicate lookup in RecordAction before
 * Cookie.addDomain. Each row's cancel button calls Cookie.removeDomain. The clear menu item calls
 * Cookie.clearDomains only after a confirmation dialog.
 */
package de.solmemex.browser.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.raltaza.shield.R;

import de.solmemex.browser.browser.Cookie;
import de.solmemex.browser.database.RecordAction;
import de.solmemex.browser.unit.BrowserUnit;
import de.solmemex.browser.unit.HelperUnit;
import de.solmemex.browser.view.NinjaToast;
import de.solmemex.browser.view.WhitelistAdapter;

import java.util.List;
import java.util.Objects;

public class Whitelist_Cookie extends AppCompatActivity {

    private Cookie cookie;
    /**
     * Filled once from listDomains. Later edits must mirror storage index for index, and newly
     * added domains go to index 0.
     */
    private List<String> list;
    private WhitelistAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // The theme must be applied before setContentView so the inflated layout uses it.
        HelperUnit.initTheme(this);
        setContentView(R.layout.activity_settings_whitelist);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

        cookie = new Cookie(this);

        // The record store stays open only for this read. Domains changed elsewhere appear here
        // only when the activity is created again.
        RecordAction action = new RecordAction(this);
        action.open(false);
        list = action.listDomains("COOKIE");
        action.close();

        ListView listView = findViewById(R.id.whitelist);
        // When the adapter has no rows, the ListView shows whitelist_empty in place of the list.
        listView.setEmptyView(findViewById(R.id.whitelist_empty));

        // getView is overridden to attach a cancel handler to each row. The handler captures the
        // position the row was bound at.
        adapter = new WhitelistAdapter(this, list) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                v.findViewById(R.id.whitelist_item_cancel).setOnClickListener(v1 -> {
                    // Storage is updated first, then the entry is removed from list at the same
                    // index. Tapping the third row, for example, removes list.get(2) from the
                    // cookie store and then index 2 from list.
                    cookie.removeDomain(list.get(position));
                    list.remove(position);
                    notifyDataSetChanged();
                    NinjaToast.show(Whitelist_Cookie.this, R.string.toast_delete_successful);
                });
                return v;
            }
        };
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Button b = findViewById(R.id.whitelist_add);
        b.setOnClickListener(v -> {
            // Surrounding spaces are trimmed, so " example.com " is checked and stored as
            // "example.com". Empty input or input that fails BrowserUnit.isURL only shows a toast.
            String s = ((EditText) findViewById(R.id.whitelist_edit)).getText().toString().trim();
            if (s.isEmpty()) {
                NinjaToast.show(this, R.string.toast_input_empty);
            } else if (!BrowserUnit.isURL(s)) {
                NinjaToast.show(this, R.string.toast_invalid_domain);
            } else {
                RecordAction action1 = new RecordAction(this);
                action1.open(true);
                // A domain already stored under "COOKIE" is rejected, so the list never shows it
                // twice.
                boolean found = action1.checkDomain(s, "COOKIE");
                if (found) {
                    NinjaToast.show(this, R.string.toast_domain_already_exists);
                } else {
                    new Cookie(this).addDomain(s.trim());
                    // Inserting at index 0 puts the new domain at the top of the list.
                    list.add(0, s.trim());
                    adapter.notifyDataSetChanged();
                    NinjaToast.show(this, R.string.toast_add_whitelist_successful);
                }
                // Closed after both branches, so the store is released whether or not the domain
                // was added.
                action1.close();
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_whitelist, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow simply closes this screen.
            finish();
        } else if (item.getItemId() == R.id.menu_clear) {

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.hint_database);
            builder.setPositiveButton(R.string.app_ok, (dialog, whichButton) -> {

                // Both the cookie store and list are emptied, then the adapter is told to redraw.
                Cookie cookie = new Cookie(this);
                cookie.clearDomains();
                list.clear();
                adapter.notifyDataSetChanged();
            });
            builder.setNegativeButton(R.string.app_cancel, (dialog, whichButton) -> dialog.cancel());
            AlertDialog dialog = builder.create();
            dialog.show();
            // The window exists once the dialog has been created, and requireNonNull fails fast if
            // it is missing. BOTTOM gravity places the confirmation at the bottom of the screen.
            Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        }
        // Returns true for every item, including IDs not handled above, so no menu selection is
        // passed on to the superclass.
        return true;
    }
}

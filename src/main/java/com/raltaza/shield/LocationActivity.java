/*
 * Lets the user choose a VPN server from two lists held by the shared Session singleton. onCreate
 * sets the locale before inflating the layout, then init binds the views and setView builds both
 * adapters and wires every listener, so init must run first. The free-location row, a tap on a
 * specific-usage country and a tap on a general-usage entry all end in setVpnValue. These paths
 * differ only in whether a parent item is passed, which decides how the country and city fields
 * are filled.
 */
package com.raltaza.shield;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltaza.shield.adapter.GeneralUsageAdapter;
import com.raltaza.shield.adapter.SpecificUsageAdapter;
import com.raltaza.shield.module.CountriesItem;
import com.raltaza.shield.module.ItemsItem;
import com.raltaza.shield.utils.Session;
import com.raltaza.shield.utils.SessionManager;
import com.raltaza.shield.utils.Utils;

/**
 * Screen that picks a VPN server from the specific-usage and general-usage lists. A pick stores
 * the server's details in SessionManager, then finishes with result code
 * MainActivity.LOCATION_RESULT and an empty Intent, so the caller gets the choice only through
 * SessionManager.
 */
public class LocationActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Process-wide singleton that supplies both server lists and the selection indices that the
     * free-location row clears.
     */
    Session session = Session.getInstance();
    RecyclerView rvSpecificUsage,rvGeneralUsage;
    SpecificUsageAdapter specificUsageAdapter;
    GeneralUsageAdapter generalUsageAdapter;
    ImageView ivLocationExit,ivFreeLocation;
    RelativeLayout rlFreeLocation;
    private SessionManager sm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the inflated layout picks up the chosen locale.
        Utils.setLocale(LocationActivity.this);
        setContentView(R.layout.activity_location);
        sm = new SessionManager(this);
        init();
        setView();
    }

    private void init() {
        ivLocationExit = findViewById(R.id.ivLocationExit);
        ivFreeLocation = findViewById(R.id.ivFreeLocation);
        rlFreeLocation = findViewById(R.id.rlFreeLocation);
        rvSpecificUsage = findViewById(R.id.rvSpecificUsage);
        rvGeneralUsage = findViewById(R.id.rvGeneralUsage);
    }

    private void setView() {

        specificUsageAdapter = new SpecificUsageAdapter(session.getSpecificUsageList(),LocationActivity.this);
        rvSpecificUsage.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvSpecificUsage.setAdapter(specificUsageAdapter);
        generalUsageAdapter = new GeneralUsageAdapter(session.getGeneralUsageList(),LocationActivity.this);
        rvGeneralUsage.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvGeneralUsage.setAdapter(generalUsageAdapter);

        // Restores the marker from the stored flag; setFreeVPN also writes the same value back
        // unchanged.
        setFreeVPN(sm.isFreeVPN());

        rlFreeLocation.setOnClickListener(v -> {
            Utils.clickVibrator(LocationActivity.this);

            // Sets every index to -1 so the shared Session holds no list or row position for this
            // pick.
            session.selectedList = -1;
            session.mainPosition = -1;
            session.subPosition = -1;
            sm.setType("General");
            // Uses the first country of the first general item. If the list is empty or that item
            // has no countries, a retry toast appears and the screen stays open, but the indices
            // are already cleared and the type is already "General".
            if(session.getGeneralUsageList().size()>0){
                if(session.getGeneralUsageList().get(0).getCountries().size()>0){
                    setVpnValue(session.getGeneralUsageList().get(0),session.getGeneralUsageList().get(0).getCountries().get(0));
                } else {
                    Toast.makeText(getApplicationContext(), "Please try again!",Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please try again!",Toast.LENGTH_LONG).show();
            }
        });

        specificUsageAdapter.setOnItemClickListner(new SpecificUsageAdapter.OnItemClickListner() {
            @Override
            public void onItemClick( ItemsItem itemsItem, CountriesItem countriesItem) {
                // A whole-row tap reports no country; only a country tap picks a location.
                if (countriesItem == null) {
                    return;
                }
                Utils.clickVibrator(LocationActivity.this);

                sm.setType("Specific");
                // With no parent item, setVpnValue stores this entry's name as the country and an
                // empty city.
                setVpnValue(null,countriesItem);
            }
        });

        generalUsageAdapter.setOnItemClickListner(new GeneralUsageAdapter.OnItemClickListner() {
            @Override
            public void onItemClick(ItemsItem itemsItem, CountriesItem countriesItem) {
                Utils.clickVibrator(LocationActivity.this);

                sm.setType("General");
                // With a parent item, its name becomes the country and the tapped entry's name
                // becomes the city.
                setVpnValue(itemsItem,countriesItem);
            }
        });
        ivLocationExit.setOnClickListener(this);
    }

    /**
     * The flag tells whether the chosen server is free; the free-location marker shows it.
     */
    private void setFreeVPN(boolean b) {
        sm.setFreeVPN(b);
        ivFreeLocation.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void setVpnValue(ItemsItem itemsItem, CountriesItem countriesItem) {
        // Only the exact string "Y" counts as free, so "y" or "N" both hide the marker.
        setFreeVPN(countriesItem.getIsFree().equals("Y"));

        sm.setMName(countriesItem.getName());
        sm.setIcon(countriesItem.getFlag());
        // For example, a parent named A holding an entry B stores country A and city B, while a
        // specific pick of B stores country B and city "".
        if(itemsItem!=null) {
            sm.setContry(itemsItem.getName());
            sm.setCity(countriesItem.getName());
        } else {
            sm.setContry(countriesItem.getName());
            sm.setCity("");
        }
        sm.setIp(countriesItem.getIp());
        sm.setName(countriesItem.getUn());
        sm.setPassword(countriesItem.getPs());
        // The result is set before finish so the caller's result callback sees LOCATION_RESULT;
        // the Intent carries no extras.
        setResult(MainActivity.LOCATION_RESULT, new Intent());
        finish();
    }

    @Override
    public void onClick(View v) {
        Utils.clickVibrator(LocationActivity.this);
        // Only the exit icon is registered with this listener; any other view would just vibrate.
        switch (v.getId()){
            case R.id.ivLocationExit:
                finish();
                break;
        }
    }
}

/*
 * Builds the settings screen and routes every tap to a single handler: one row opens the
 * restore-purchase screen, one asks MainActivity to rate the app, and the back icon closes the
 * screen. The more-apps list is a vertical RecyclerView filled by MoreAppsAdapter. Each tap first
 * calls Utils.clickVibrator before its action runs.
 */
package com.raltaza.shield;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltaza.shield.adapter.MoreAppsAdapter;
import com.raltaza.shield.utils.Utils;

/**
 * Settings screen, opened from the main screen's gear icon: restore purchase, rate the app and
 * the more-apps list.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivSettingBack;
    private LinearLayout llRestorePurchase, llRateApp;
    private RecyclerView rvMoreApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Utils.setLocale runs before setContentView, so the layout is inflated after the locale
        // change.
        Utils.setLocale(SettingActivity.this);
        setContentView(R.layout.activity_setting);
        ivSettingBack = findViewById(R.id.ivSettingBack);
        llRestorePurchase = findViewById(R.id.llRestorePurchase);
        llRateApp = findViewById(R.id.llRateApp);
        rvMoreApps = findViewById(R.id.rvMoreApps);

        rvMoreApps.setLayoutManager(new LinearLayoutManager(this));
        // A RecyclerView lays out no rows without a layout manager; LinearLayoutManager gives one
        // vertical column.
        rvMoreApps.setAdapter(new MoreAppsAdapter(SettingActivity.this));

        ivSettingBack.setOnClickListener(this);
        llRestorePurchase.setOnClickListener(this);
        llRateApp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Utils.clickVibrator(SettingActivity.this);
        // Only the three views registered in onCreate reach here. Any other id falls through the
        // switch and gets only the vibration.
        switch (v.getId()) {
            case R.id.llRestorePurchase:
                startActivity(new Intent(this, RestorePurchaseActivity.class));
                break;
            case R.id.llRateApp:
                MainActivity.rateApp(SettingActivity.this);
                break;
            case R.id.ivSettingBack:
                finish();
                break;
        }
    }
}

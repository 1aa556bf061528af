/*
 * Subscription screen that shows weekly, monthly and yearly prices from RevenueCat and buys the
 * chosen plan. onCreate binds views and listeners, then starts an asynchronous fetch of the
 * "Default" offering, which fills availablePackages and the price labels when it returns. Tapping
 * a plan row stores its index in paymentFlag and highlights that row. When the device is online,
 * Continue buys the package at that index. A completed purchase with an active entitlement sets
 * the in-app purchase flag in SessionManager and closes the screen.
 */
package com.raltaza.shield;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.raltaza.shield.module.PlanDetails;
import com.raltaza.shield.utils.SessionManager;
import com.raltaza.shield.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RestorePurchaseActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Holds the chosen plan: 0 weekly, 1 monthly, 2 yearly. It starts at 0, so Continue without a
     * tap uses index 0. It indexes availablePackages directly, so the package bought is whichever
     * one sits at that position in the offering's order.
     */
    private int paymentFlag = 0;
    private ImageView ivRestorePExit;
    private LinearLayout llPurchaseMonthly, llPurchaseYearly, llPurchaseWeekly;
    private Button btnPurchaseContinue;
    private TextView tvPurchaseWeekly, tvPurchaseMonthly, tvPurchaseYearly;
    /**
     * Gains one entry for each recognised SKU every time offerings arrive.
     */
    ArrayList<PlanDetails> planDetailsList = new ArrayList<>();
    /**
     * Holds packages of the "Default" offering in the order RevenueCat returns them; it stays
     * empty until the fetch completes.
     */
    List<Package> availablePackages = new ArrayList<>();
    private SessionManager sm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setLocale(RestorePurchaseActivity.this);
        setContentView(R.layout.activity_restore_purchase);
        sm = new SessionManager(this);
        init();
        setView();

        // Runs after the views are bound so the callback can write prices into the labels. Until
        // it returns, Continue does nothing because availablePackages is empty.
        setupRevenueCat();
    }

    private void init() {
        ivRestorePExit = findViewById(R.id.ivRestorePExit);
        llPurchaseWeekly = findViewById(R.id.llPurchaseWeekly);
        llPurchaseMonthly = findViewById(R.id.llPurchaseMonthly);
        llPurchaseYearly = findViewById(R.id.llPurchaseYearly);
        tvPurchaseWeekly = findViewById(R.id.tvPurchaseWeekly);
        tvPurchaseMonthly = findViewById(R.id.tvPurchaseMonthly);
        tvPurchaseYearly = findViewById(R.id.tvPurchaseYearly);
        btnPurchaseContinue = findViewById(R.id.btnPurchaseContinue);

    }

    private void setView() {

        ivRestorePExit.setOnClickListener(this);
        llPurchaseWeekly.setOnClickListener(this);
        llPurchaseMonthly.setOnClickListener(this);
        llPurchaseYearly.setOnClickListener(this);
        btnPurchaseContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Utils.clickVibrator(RestorePurchaseActivity.this);
        switch (v.getId()) {
            case R.id.llPurchaseWeekly:
                setFlagDrawable(0);
                break;
            case R.id.llPurchaseMonthly:
                setFlagDrawable(1);
                break;
            case R.id.llPurchaseYearly:
                setFlagDrawable(2);
                break;
            case R.id.btnPurchaseContinue:
                // Checks connectivity first; when offline, only a toast is shown and no purchase
                // starts.
                if (Utils.isOnline(RestorePurchaseActivity.this)) {
                    makeSubs(paymentFlag);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ivRestorePExit:
                finish();
                break;

        }
    }

    /**
     * Resets all three rows to grey and then paints only the chosen one green. For example, flag 1
     * leaves the weekly and yearly rows grey and the monthly row green.
     */
    private void setFlagDrawable(int flag) {
        paymentFlag = flag;
        llPurchaseWeekly.setBackground(getResources().getDrawable(R.drawable.rounded_grey_border));
        llPurchaseMonthly.setBackground(getResources().getDrawable(R.drawable.rounded_grey_border));
        llPurchaseYearly.setBackground(getResources().getDrawable(R.drawable.rounded_grey_border));
        if (flag == 0) {
            llPurchaseWeekly.setBackground(getResources().getDrawable(R.drawable.rounded_green_border));
        } else if (flag == 1) {
            llPurchaseMonthly.setBackground(getResources().getDrawable(R.drawable.rounded_green_border));
        } else if (flag == 2) {
            llPurchaseYearly.setBackground(getResources().getDrawable(R.drawable.rounded_green_border));
        }
    }

    private void setupRevenueCat() {
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
            @Override
            public void onReceived(Offerings offerings) {
                Log.v("Revenucat", "onReceived-=-=->>>" + offerings);
                Log.v("Revenucat", "onReceived-=-=->>>size>" + offerings.getAll().size());
                // If the "Default" offering is missing, the list stays empty, the loop is skipped
                // and the labels keep their layout text. addAll appends, so the list grows by the
                // full offering on each call.
                if (offerings.get("Default") != null)
                    availablePackages.addAll(offerings.get("Default").getAvailablePackages());
                for (Package p : availablePackages) {
                    Log.v("Revenucat", "product -=-=->>>" + p.getIdentifier());
                    Log.v("Revenucat", "product -=-=->>>" + p.getPackageType());
                    Log.v("Revenucat", "product -=-=->>>" + p.getProduct().getSku());
                    Log.v("Revenucat", "product -=-=->>>" + p.getProduct().getPrice());
                    // SKUs are matched ignoring case. A package with any other SKU stays in
                    // availablePackages but sets no label and adds no plan entry.
                    if (p.getProduct().getSku().equalsIgnoreCase("com.vpn.hotspot.shield.demostudio.weekly")) {
                        addItem("Week", p.getProduct().getPrice() + " per week", " now & weekly. All sales are final after 3 day trial period expires.");
                        // Each label is the library's formatted price string, a space and the
                        // localized suffix.
                        tvPurchaseWeekly.setText(p.getProduct().getPrice() + " " + getString(R.string.per_week));

                    }
                    if (p.getProduct().getSku().equalsIgnoreCase("com.vpn.hotspot.shield.demostudio.monthly")) {
                        addItem("Month", p.getProduct().getPrice() + " per month", " now & monthly. All sales are final after 3 day trial period expires.");
                        tvPurchaseMonthly.setText(p.getProduct().getPrice() + " " + getString(R.string.per_month));
                    }
                    if (p.getProduct().getSku().equalsIgnoreCase("com.vpn.hotspot.shield.demostudio.yearly")) {
                        addItem("Year", p.getProduct().getPrice() + " per year", "Billed every month. All sales are final after 7 day trial period expires.");
                        tvPurchaseYearly.setText(p.getProduct().getPrice() + " " + getString(R.string.per_year));
                    }
                }
                Log.v("Revenucat", "product -=-=->>>size>>" + availablePackages.size());
            }

            // A failed fetch leaves the list empty, so Continue does nothing.
            @Override
            public void onError(PurchasesError error) {
            }
        });
    }

    private void addItem(String months, String price, String desc) {
        PlanDetails plandetails = new PlanDetails();
        plandetails.setMonths(months);
        plandetails.setPrice(price);
        plandetails.setDescription(desc);
        planDetailsList.add(plandetails);
    }

    private void makeSubs(int position) {

        // Returns quietly if the offering has not loaded yet or held no packages.
        if (availablePackages.isEmpty())
            return;

        // The library launches the billing flow on this activity and reports the outcome to the
        // listener.
        Purchases.getSharedInstance().purchasePackage(this, availablePackages.get(position), new MakePurchaseListener() {
            @Override
            public void onCompleted(Purchase purchase, PurchaserInfo purchaserInfo) {

                Log.v("Revenucat", "purchase -=-=-==->>>" + purchase);
                Log.v("Revenucat", "purchase -=-=-==->>>" + purchase.toString());
                Log.v("Revenucat", "purchase -=-=-==->>>" + purchase.getDeveloperPayload());
                Log.v("Revenucat", "purchase -=-=-==->>>" + purchase.getOrderId());
                Log.v("Revenucat", "purchase -=-=-==->>>" + purchase.getPackageName());
                Log.v("Revenucat", "purchase -=-=-==->>>" + purchase.getAccountIdentifiers());

                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo);
                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo.toString());
                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo.getActiveSubscriptions());
                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo.getOriginalAppUserId());
                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo.getJsonObject());

                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo.getEntitlements());
                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo.getEntitlements().toString());
                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo.getEntitlements().getAll());
                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo.getEntitlements().getActive());
                Log.d("revenuecat", "purchaserInfo -=-=-==->>>" + purchaserInfo.getEntitlements().getActive().size());

                // Scans every entitlement, not just the one bought, and the loop does not stop at
                // the first match. Each active entry sets the flag, shows the toast and calls
                // finish, so two active entitlements show the toast twice.
                Set<Map.Entry<String, EntitlementInfo>> entries = purchaserInfo.getEntitlements().getAll().entrySet();
                for (Map.Entry<String, EntitlementInfo> entry : entries) {
                    if (entry.getValue().isActive()) {
                        sm.setInAppPurchase(true);
                        Toast.makeText(getApplicationContext(), getString(R.string.purchase_successfully), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }

            @Override
            public void onError(PurchasesError purchasesError, boolean b) {
                // The error is only logged; the flag is unchanged and the screen stays open for
                // another try.
                Log.v("revenuecat", "purchaserInfo -=-=-==->>> error>" + purchasesError.getMessage());
            }
        });
    }

}

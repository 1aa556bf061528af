// Stand-in for RevenueCat's Purchases: offerings come from billing-catalogue.json; purchases answer unpaid.
package com.revenuecat.purchases;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The one shared instance; test code alone may assign a paying subclass to {@link #sharedInstance}. */
public class Purchases {

    public static final String CATALOGUE = "billing-catalogue.json";

    public static Purchases sharedInstance = new Purchases();

    /**
     * Never throws, unlike RevenueCat, which fails here before configure has run.
     */
    public static Purchases getSharedInstance() {
        return sharedInstance;
    }

    /**
     * Reads the bundled catalogue on each call instead of fetching from RevenueCat's servers; any
     * read or parse failure becomes ConfigurationError.
     */
    public void getOfferings(ReceiveOfferingsListener listener) {
        post(() -> {
            Offerings offerings;
            try {
                offerings = readCatalogue();
            } catch (Exception e) {
                listener.onError(new PurchasesError(PurchasesErrorCode.ConfigurationError,
                        "Product catalogue unavailable: " + e.getMessage()));
                return;
            }
            listener.onReceived(offerings);
        });
    }

    /**
     * Always an empty entitlement set under a fixed anonymous ID, with no network call.
     */
    public void getPurchaserInfo(ReceivePurchaserInfoListener listener) {
        post(() -> listener.onReceived(new PurchaserInfo(
                new EntitlementInfos(Collections.emptyMap()), "$RCAnonymousID:local")));
    }

    /**
     * Ignores the activity and package; onCompleted is never called.
     */
    public void purchasePackage(Activity activity, Package packageToPurchase, MakePurchaseListener listener) {
        post(() -> listener.onError(new PurchasesError(PurchasesErrorCode.StoreProblemError,
                "Billing is not available: nothing was bought."), false));
    }

    /** Runs an answer after the call returns, on the main looper, as the real SDK answers. */
    protected void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    protected Offerings readCatalogue() throws Exception {
        InputStream in = Purchases.class.getClassLoader().getResourceAsStream(CATALOGUE);
        if (in == null) {
            throw new IllegalStateException(CATALOGUE + " not on the class path");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        JSONObject catalogue = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        Map<String, Offering> all = new LinkedHashMap<>();
        JSONArray offerings = catalogue.getJSONArray("offerings");
        for (int i = 0; i < offerings.length(); i++) {
            JSONObject offering = offerings.getJSONObject(i);
            String id = offering.getString("identifier");
            List<Package> packages = new ArrayList<>();
            JSONArray items = offering.getJSONArray("packages");
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                packages.add(new Package(item.getString("identifier"),
                        PackageType.valueOf(item.getString("packageType")),
                        new SkuDetails(item.getJSONObject("product").toString()), id));
            }
            all.put(id, new Offering(id, offering.optString("description"), packages));
        }
        return new Offerings(all.get(catalogue.optString("current")), all);
    }
}

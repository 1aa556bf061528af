// Stand-in for RevenueCat's PurchaserInfo: the user's entitlements and active subscriptions.
package com.revenuecat.purchases;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class PurchaserInfo {

    private final EntitlementInfos entitlements;
    private final String originalAppUserId;

    public PurchaserInfo(EntitlementInfos entitlements, String originalAppUserId) {
        this.entitlements = entitlements;
        this.originalAppUserId = originalAppUserId;
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }

    /**
     * Built from the active entitlements' products, so it can list non-subscription products;
     * RevenueCat reads active subscriptions from purchase data.
     */
    public Set<String> getActiveSubscriptions() {
        Set<String> skus = new LinkedHashSet<>();
        for (EntitlementInfo info : entitlements.getActive().values()) {
            skus.add(info.getProductIdentifier());
        }
        return skus;
    }

    public String getOriginalAppUserId() {
        return originalAppUserId;
    }

    /**
     * Only two keys, not RevenueCat's raw backend JSON.
     */
    public JSONObject getJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("original_app_user_id", originalAppUserId);
            json.put("active_subscriptions", getActiveSubscriptions().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public String toString() {
        return "PurchaserInfo(entitlements=" + entitlements + ", originalAppUserId=" + originalAppUserId + ")";
    }
}

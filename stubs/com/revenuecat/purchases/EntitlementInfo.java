// Stand-in for RevenueCat's EntitlementInfo: one entitlement and whether it is active.
package com.revenuecat.purchases;

/**
 * Keeps three fields; RevenueCat's also has renewal, store and date fields.
 */
public class EntitlementInfo {

    private final String identifier;
    private final boolean active;
    private final String productIdentifier;

    public EntitlementInfo(String identifier, boolean active, String productIdentifier) {
        this.identifier = identifier;
        this.active = active;
        this.productIdentifier = productIdentifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isActive() {
        return active;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    @Override
    public String toString() {
        return "EntitlementInfo(identifier=" + identifier + ", isActive=" + active + ", productIdentifier=" + productIdentifier + ")";
    }
}

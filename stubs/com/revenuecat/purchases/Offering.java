// Stand-in for RevenueCat's Offering: a named list of packages.
package com.revenuecat.purchases;

import java.util.List;

/**
 * Lacks RevenueCat's getPackage and per-period accessors such as getMonthly.
 */
public class Offering {

    private final String identifier;
    private final String serverDescription;
    private final List<Package> availablePackages;

    public Offering(String identifier, String serverDescription, List<Package> availablePackages) {
        this.identifier = identifier;
        this.serverDescription = serverDescription;
        this.availablePackages = availablePackages;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getServerDescription() {
        return serverDescription;
    }

    public List<Package> getAvailablePackages() {
        return availablePackages;
    }

    @Override
    public String toString() {
        return "Offering(identifier=" + identifier + ", availablePackages=" + availablePackages + ")";
    }
}

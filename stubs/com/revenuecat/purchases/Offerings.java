// Stand-in for RevenueCat's Offerings: all offerings by identifier, and the current one.
package com.revenuecat.purchases;

import java.util.Map;

public class Offerings {

    private final Offering current;
    private final Map<String, Offering> all;

    public Offerings(Offering current, Map<String, Offering> all) {
        this.current = current;
        this.all = all;
    }

    public Offering getCurrent() {
        return current;
    }

    public Map<String, Offering> getAll() {
        return all;
    }

    public Offering get(String identifier) {
        return all.get(identifier);
    }

    @Override
    public String toString() {
        return "Offerings(current=" + (current == null ? null : current.getIdentifier()) + ", all=" + all.keySet() + ")";
    }
}

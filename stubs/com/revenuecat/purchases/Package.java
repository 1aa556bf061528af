// Stand-in for RevenueCat's Package: one product of an offering, read as the billing library's SkuDetails.
package com.revenuecat.purchases;

import com.android.billingclient.api.SkuDetails;

public class Package {

    private final String identifier;
    private final PackageType packageType;
    private final SkuDetails product;
    private final String offering;

    public Package(String identifier, PackageType packageType, SkuDetails product, String offering) {
        this.identifier = identifier;
        this.packageType = packageType;
        this.product = product;
        this.offering = offering;
    }

    public String getIdentifier() {
        return identifier;
    }

    public PackageType getPackageType() {
        return packageType;
    }

    public SkuDetails getProduct() {
        return product;
    }

    public String getOffering() {
        return offering;
    }

    @Override
    public String toString() {
        return "Package(identifier=" + identifier + ", packageType=" + packageType + ", product=" + product.getSku() + ")";
    }
}

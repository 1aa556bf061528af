// Stand-in for RevenueCat's PurchasesErrorCode: the kinds of billing errors.
package com.revenuecat.purchases;

public enum PurchasesErrorCode {
    UnknownError,
    PurchaseCancelledError,
    StoreProblemError,
    PurchaseNotAllowedError,
    ProductNotAvailableForPurchaseError,
    NetworkError,
    ConfigurationError
}

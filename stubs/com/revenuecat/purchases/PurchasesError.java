// Stand-in for RevenueCat's PurchasesError: a billing error with its code and message.
package com.revenuecat.purchases;

public class PurchasesError {

    private final PurchasesErrorCode code;
    private final String message;

    public PurchasesError(PurchasesErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public PurchasesErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PurchasesError(code=" + code + ", message='" + message + "')";
    }
}

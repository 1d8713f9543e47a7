/*
 * Holds a billing response code and its message. Only code 0 counts as success, and every other
 * code, negative ones included, is a failure.
 */
package com.support.checkout.billing;

public class IabResult {
    public final int response;
    public final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }
}

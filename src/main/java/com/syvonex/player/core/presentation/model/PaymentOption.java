/*
 * Payment options keyed by short strings, with toString returning the key, so
 * fromString(option.toString()) returns the same option.
 */
package com.syvonex.player.core.presentation.model;

public enum PaymentOption {
    FREE("free"),
    SUPPOSE_TO_PAY("stp"),
    PAID("paid");

    private final String key;

    /**
     * Matches exactly and case-sensitively: "stp" yields SUPPOSE_TO_PAY, but "STP", null or any
     * other key throws a RuntimeException instead of falling back.
     */
    public static PaymentOption fromString(String key) {
        if (FREE.key.equals(key)) {
            return FREE;
        } else if (SUPPOSE_TO_PAY.key.equals(key)) {
            return SUPPOSE_TO_PAY;
        } else if (PAID.key.equals(key)) {
            return PAID;
        }

        throw new RuntimeException("Can't get any payment option for key:" + key);
    }

    PaymentOption(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}

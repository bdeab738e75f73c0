package com.syvonex.player.core.presentation.model;

import y8.c_2;

/**
 * Has no parsing helper. toString returns the lowercase text value.
 */
public enum Payment {

    @c_2("free")
    PAYMENT_FREE("free"),
    @c_2("paid")
    PAYMENT_PAID("paid");

    final private String text;

    Payment(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}

/*
 * Two payment states, free and paid, whose lowercase text is used both for Gson serialization and
 * by toString; no parsing method or fallback constant exists.
 */
package com.syvonex.player.core.presentation.model;

import com.google.gson.annotations.SerializedName;

public enum Payment {

    @SerializedName("free")
    PAYMENT_FREE("free"),
    @SerializedName("paid")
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

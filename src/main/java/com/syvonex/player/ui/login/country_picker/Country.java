package com.syvonex.player.ui.login.country_picker;

import java.io.Serializable;

/**
 * A country offered by the sign-up country picker: its ISO 3166 code and its display name.
 */
public class Country implements Serializable {
    private final String code;
    private final String name;

    public Country(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

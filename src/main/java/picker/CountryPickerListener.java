package picker;

/**
 * Receives the country picked in {@link CountryPickerDialogFragment}.
 */
public interface CountryPickerListener {
    void onCountrySelected(String countryName, String countryCode);
}

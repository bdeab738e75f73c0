package picker;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.syvonex.player.ui.login.country_picker.Country;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

/**
 * Dialog listing countries by name; a tap hands the country's name and code to the listener.
 * The listener is not kept across recreation, so the host sets it again.
 */
public class CountryPickerDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_COUNTRIES = "countries";

    private CountryPickerListener listener;

    public static CountryPickerDialogFragment newInstance(String title, ArrayList<Country> countries) {
        CountryPickerDialogFragment fragment = new CountryPickerDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_COUNTRIES, countries);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Currency code used in the country, or null when the code names no country with a currency.
     */
    @Nullable
    public static String getCurrency(String countryCode) {
        try {
            Currency currency = Currency.getInstance(new Locale("", countryCode));
            return currency != null ? currency.getCurrencyCode() : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final ArrayList<Country> countries = (ArrayList<Country>) requireArguments().getSerializable(ARG_COUNTRIES);
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).getName();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(ARG_TITLE))
                .setItems(names, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCountrySelected(countries.get(which).getName(), countries.get(which).getCode());
                    }
                })
                .create();
    }
}

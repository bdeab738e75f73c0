/*
 * Text-input checks: an input filter that rejects typed or pasted text containing surrogate
 * characters, plus null-safe tests for emptiness, blankness, minimum length and email format.
 */
package app.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

import java.util.regex.Pattern;

public class ValidationUtils {

    public static final InputFilter surrogateFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Scans only the inserted range source[start, end), not the text already in the field.
            for(int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE) {
                    // An empty result drops the whole insertion, so pasting "ab" plus an emoji
                    // inserts nothing; returning null keeps the input as typed.
                    return "";
                }
            }
            return null;
        }
    };

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(String data) {
        Log.d("ValidationUtils"," data = "+data);
        return data != null && data.length() > 0;
    }

    public static boolean isNotEmpty2(String data) {
        Log.d("ValidationUtils"," data = "+data);
        return data != null && data.length() > 0;
    }

    public static boolean isValidEmail(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }

    public static boolean isNotBlank(String data) {
        Log.d("ValidationUtils"," data = "+data);
        // trim strips spaces and control characters, so text made only of whitespace counts as
        // blank.
        return data != null && data.trim().length() > 0;
    }

    public static boolean isMinLengthEight(String data) {
        // Counts UTF-16 units, so characters outside the BMP count as two.
        return data != null && data.length() >= 8;
    }

    public static boolean hasVisibleText(CharSequence cs) {
        return cs != null && cs.toString().trim().length() >= 1;
    }

    public static boolean hasVisibleText(String s) {
        return s != null && s.trim().length() >= 1;
    }
}

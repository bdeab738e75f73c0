/*
 * Checks the email, blank, minimum-length and surrogate-filter rules in ValidationUtils against
 * sample input.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input rules the sign-up and login forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class ValidationUtilsTest {

    @Test
    public void emailNeedsNameAndDomain() {
        assertTrue(ValidationUtils.isValidEmail("anna.berg@club-west.de"));
        // A domain without a dot is refused, while a six-letter top-level domain is accepted.
        assertFalse(ValidationUtils.isValidEmail("anna.berg@club"));
        assertTrue(ValidationUtils.isValidEmail("anna@club.abcdef"));
    }

    @Test
    public void blankAndShortPasswordsAreRefused() {
        assertFalse(ValidationUtils.isNotBlank("   "));
        // Seven characters fail and eight pass, so eight is the inclusive minimum.
        assertFalse(ValidationUtils.isMinLengthEight("seven77"));
        assertTrue(ValidationUtils.isMinLengthEight("eight888"));
    }

    @Test
    public void surrogateFilterDropsEmojiButKeepsPlainText() {
        // Plain "a" followed by one surrogate pair.
        String emoji = "a\uD83D\uDE00";
        // Under the InputFilter contract the return value replaces the typed text. Here "" drops
        // the whole input, the plain "a" included, because it holds a surrogate.
        assertEquals("", ValidationUtils.surrogateFilter.filter(emoji, 0, emoji.length(), new SpannableString(""), 0, 0));
        // A null return means the input is kept as typed.
        assertNull(ValidationUtils.surrogateFilter.filter("abc", 0, 3, new SpannableString(""), 0, 0));
    }
}

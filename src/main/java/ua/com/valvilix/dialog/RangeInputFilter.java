/*
 * Restricts an EditText to whole numbers between two bounds, checking the text each edit would
 * produce rather than only the typed characters.
 */
package ua.com.valvilix.dialog;

import android.text.InputFilter;
import android.text.Spanned;

public class RangeInputFilter implements InputFilter {
    private int minValue;
    private int maxValue;

    /**
     * The bounds arrive as strings and are parsed at once, so a non-numeric bound throws
     * NumberFormatException when the filter is built.
     */
    public RangeInputFilter(String min, String max) {
        minValue = Integer.parseInt(min);
        maxValue = Integer.parseInt(max);
    }

    /**
     * Inclusive at both ends, and either bound may be the larger, so (10, 0) accepts the same
     * values as (0, 10).
     */
    private boolean isInRange(int minValue, int maxValue, int tested) {
        return maxValue > minValue ? tested >= minValue && tested <= maxValue : tested >= maxValue && tested <= minValue;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {
        try {
            // Splices the new characters into the current text. With range 0–10 and text "1",
            // typing "5" yields "15", which is out of range, while typing "0" yields "10", which
            // is kept. Text that is not a whole int, such as "", "7.5" or too many digits, throws
            // here.
            int input = Integer.parseInt(dest.subSequence(0, dStart) + source.subSequence(start, end).toString() + dest.subSequence(dEnd, dest.length()));
            if (isInRange(minValue, maxValue, input))
                return null;
        } catch (NumberFormatException ignored) {
        }
        // Returning "" swaps the inserted characters for nothing, which refuses an insertion. On a
        // deletion the source is already empty, so a deletion always goes through, even when the
        // rest is blank or out of range.
        return "";
    }
}

/*
 * Restricts typed text to a decimal number with at most 9 integer digits and a set number of
 * decimal digits. Pasted text is checked by matching the whole resulting string against the
 * pattern. Single characters instead pass a series of checks against the current text. Returning
 * the source accepts the edit, and returning an empty string drops it.
 */
package com.brinerix.trader.ui.common.helper;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public final class DecimalInputFilter implements InputFilter {

    private Pattern pattern;
    private int maxIntegerDigits = 20;
    private int maxDecimalDigits = 2;

    public DecimalInputFilter(int digits) {
        pattern = Pattern.compile("[0-9]{0,9}+((\\.[0-9]{0," + digits + "})?)||(\\.)?");
        maxIntegerDigits = 9;
        maxDecimalDigits = digits;
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        String contrastStr = source.toString();
        // Example with digits 2: pasting "234" after "1." gives "1.234", which fails the pattern,
        // so the paste is dropped.
        if (contrastStr.length() > 1) {
            String current = dest == null ? "" : dest.toString();
            String combined = current.substring(0, dstart) + contrastStr + current.substring(dend);
            return pattern.matcher(combined).matches() ? contrastStr : "";
        }

        //输入为空时不允许以小数点开头
        if ((dest == null || dest.length() == 0) && contrastStr.equals(".")) {
            return "";
        }

        if (maxDecimalDigits == 0 && contrastStr.equals(".")) {
            return "";
        }

        if (!pattern.matcher(source).matches()) {
            return "";
        }

        boolean result = true;

        String destStr;
        if (dest == null) {
            destStr = "";
        } else {
            destStr = dest.toString();
        }

        // These checks use the whole current text, not the cursor position. With digits 2, "12.34"
        // rejects a further digit anywhere, while "12." splits into one part, so a digit is still
        // allowed.
        if (destStr.contains(".")) {
            String[] split = destStr.split("\\.");
            if (split.length > 0) {
                String digits = split[0];
                if (digits != null && digits.length() > maxIntegerDigits) {
                    result = false;
                }
            }

            if (split.length > 1) {
                String digits = split[1];
                if (digits != null && digits.length() >= maxDecimalDigits) {
                    result = false;
                }
            }
            if (source.toString().equals(".")) {
                result = false;
            }
        } else {
            if (!contrastStr.equals(".") && destStr.length() >= maxIntegerDigits) {
                result = false;
            }
        }

        if (result) {
            return contrastStr;
        } else {
            return "";
        }
    }

}

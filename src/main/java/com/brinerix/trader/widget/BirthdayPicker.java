/*
 * The bounds are parsed once in the constructor, while show builds a new DatePickerDialog on every
 * call, sets its starting day and applies both bounds to its DatePicker. The picked date is
 * formatted with whatever pattern is set when the user confirms, so setDatePattern still takes
 * effect after show.
 */
package com.brinerix.trader.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date dialog limited to a range given as "yyyy-MM-dd" strings; the chosen date is reported as a
 * string in the set pattern.
 */
public class BirthdayPicker {

    public interface DateSelectListener {
        void onDateSelected(String date);
    }

    public static final class DatePattern {
        public static final String YMD = "yyyy-MM-dd";
    }

    private final Context context;
    private final DateSelectListener listener;
    private final Date minDate;
    private final Date maxDate;
    private String pattern = DatePattern.YMD;

    public BirthdayPicker(Context context, DateSelectListener listener, String minDate, String maxDate) {
        this.context = context;
        this.listener = listener;
        // A null bound, or one not in yyyy-MM-dd form, becomes null and is then never applied to
        // the picker.
        this.minDate = parse(minDate);
        this.maxDate = parse(maxDate);
    }

    public void setDatePattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Opens at the latest allowed date, or today when there is no upper bound.
     */
    public void show() {
        Calendar start = Calendar.getInstance();
        // The start is today unless today lies past maxDate: with an upper bound eighteen years
        // back the dialog opens on that bound, with one in the future it opens on today.
        if (maxDate != null && start.getTime().after(maxDate)) {
            start.setTime(maxDate);
        }
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar chosen = Calendar.getInstance();
                // clear zeroes the time fields, so a pattern that includes a time prints midnight
                // instead of the current time.
                chosen.clear();
                // The dialog's month is zero-based like Calendar's, so it is passed on unchanged.
                chosen.set(year, month, dayOfMonth);
                if (listener != null) {
                    // Locale.US keeps the digits ASCII whatever the device language.
                    listener.onDateSelected(new SimpleDateFormat(pattern, Locale.US).format(chosen.getTime()));
                }
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        if (minDate != null) {
            // Bounds go on the dialog's own DatePicker after it is built; a missing bound leaves
            // that side open.
            dialog.getDatePicker().setMinDate(minDate.getTime());
        }
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getTime());
        }
        dialog.show();
    }

    private static Date parse(String date) {
        if (date == null) {
            return null;
        }
        try {
            // A new formatter per call, in US locale so parsing does not depend on the device
            // language.
            return new SimpleDateFormat(DatePattern.YMD, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}

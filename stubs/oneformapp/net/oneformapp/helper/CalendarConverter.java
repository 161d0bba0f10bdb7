// Stand-in for net.oneformapp.helper.CalendarConverter of the autofill SDK core (no registry serves
// it), written from its callers in com.quatalor: reads profile date strings.
package net.oneformapp.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class CalendarConverter {

    /** The profile's own form first ("07-03-1990"), then ISO and slashed forms. */
    private static final String[] PATTERNS = {"dd-MM-yyyy", "yyyy-MM-dd", "dd/MM/yyyy"};

    private CalendarConverter() {
    }

    /** Null when the string is null or in none of the known forms. */
    public static Calendar fromString(String date) {
        if (date == null) {
            return null;
        }
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setLenient(false);
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(format.parse(date.trim()));
                return calendar;
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }

    /** Like fromString, but an unreadable date is an error. */
    public static Calendar from(String date) {
        Calendar calendar = fromString(date);
        if (calendar == null) {
            throw new IllegalArgumentException("Unreadable date: " + date);
        }
        return calendar;
    }
}

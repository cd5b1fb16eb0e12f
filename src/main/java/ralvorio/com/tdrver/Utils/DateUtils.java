package ralvorio.com.tdrver.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for the chat list, from epoch milliseconds in the device's time zone.
 */
public class DateUtils {

    /**
     * Time of day, e.g. "14:05".
     */
    public static String formatTime(long timeInMillis) {
        // A new formatter is made on each call, because SimpleDateFormat must not be shared
        // between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(new Date(timeInMillis));
    }

    /**
     * Day shown above the first message of a day, e.g. "12/03/2019".
     */
    public static String formatDate(long timeInMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return sdf.format(new Date(timeInMillis));
    }

    /**
     * True when both instants fall on the same calendar day.
     */
    public static boolean hasSameDate(long millisFirst, long millisSecond) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(millisFirst);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(millisSecond);
        // DAY_OF_YEAR alone would match the same day in different years, so YEAR is compared too.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}

package net.syvotro.smartSpawners.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class NumberUtil {

    private static final String[] SUFFIXES = {"", "K", "M", "B", "T", "Q"};
    private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);

    private NumberUtil() {
    }

    /** 1500 -> "1.5K", 2_340_000 -> "2.34M". */
    public static String compact(double value) {
        double abs = Math.abs(value);
        int index = 0;
        // Scaling stops at the last suffix, so 5e18 gives "5000Q". A value that two decimals round
        // up to 1000 takes the next suffix, so 999_999 gives "1M" rather than "1000K".
        while (abs >= 999.995 && index < SUFFIXES.length - 1) {
            abs /= 1000.0;
            index++;
        }
        // The sign is reapplied after scaling. US symbols keep "." as the decimal separator
        // whatever the server locale.
        String number = new DecimalFormat("#.##", SYMBOLS).format(value < 0 ? -abs : abs);
        return number + SUFFIXES[index];
    }

    public static String grouped(long value) {
        return new DecimalFormat("#,##0", SYMBOLS).format(value);
    }

    public static String percent(double value) {
        return new DecimalFormat("0.0", SYMBOLS).format(value);
    }
}

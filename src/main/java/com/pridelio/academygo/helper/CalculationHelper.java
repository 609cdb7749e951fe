/*
 * Formats numbers for display and does simple position arithmetic. Decimal text comes from a
 * US-locale NumberFormat with HALF_UP rounding, with grouping separators removed afterwards. The
 * suffix formatter divides a large value by the nearest power of a thousand from a sorted table.
 * The percent formatter picks the number of decimals by magnitude and hands values of 1000 or more
 * to the suffix formatter.
 */
package com.pridelio.academygo.helper;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class CalculationHelper {

    /**
     * The map is sorted by threshold, so floorEntry returns the largest power of a thousand that
     * is not above a value.
     */
    private static final NavigableMap<Double, String> suffixes = new TreeMap<>();
    static {
        suffixes.put(1_000.0, "k");
        suffixes.put(1_000_000.0, "M");
        suffixes.put(1_000_000_000.0, "G");
        suffixes.put(1_000_000_000_000.0, "T");
        suffixes.put(1_000_000_000_000_000.0, "P");
        suffixes.put(1_000_000_000_000_000_000.0, "E");
    }

    public static String getStringFromDouble(double value, int minFraction){
        // The argument named minFraction is passed on as the maximum, with zero as the minimum, so
        // trailing zeros are dropped: 2.5 with 2 gives "2.5" and 2.456 gives "2.46".
        return getStringFromDouble(value, 0, minFraction);
    }

    public static String getStringFromDouble(double value, int minFraction, int maxFraction) {
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        format.setMinimumFractionDigits(minFraction);
        format.setMaximumFractionDigits(maxFraction);
        format.setRoundingMode(RoundingMode.HALF_UP);
        String formatted = format.format(value);
        // Grouping is undone by removal, so 1234567.8 first formats as "1,234,567.8" and is
        // returned as "1234567.8".
        formatted = formatted.replaceAll(",", "") //remove any comma
                             .replaceAll(" ", ""); //remove any space

        return formatted;
    }

    public static double getCurrentBalance(double quantity, double currentPrice){
        return quantity * currentPrice;
    }

    public static double getProfitPercent(double quantity, double currentPrice, double avgPrice){
        // Both balances are scaled by quantity, so quantity cancels out, except that zero makes it
        // 0/0, which is NaN.
        return getProfitPercent(quantity * currentPrice, quantity * avgPrice);
    }

    /**
     * Returns 100 * (currentBalance - avgPrice) / avgPrice. A balance of 200 with avgPrice
     * 250 gives -20.0. A zero avgPrice gives an infinite or NaN result.
     */
    public static double getProfitPercent(double currentBalance, double avgPrice){
        return ((currentBalance - avgPrice) / avgPrice) * 100;
    }

    /** Converts 1000 to 1k, 1000,000 to 1M, 1000,000,000 to 1G
     */
    public static String getStringValueWithSuffix(Double value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == (double) Long.MIN_VALUE) return getStringValueWithSuffix(1.0);
        if (value < 0)                 return "-" + getStringValueWithSuffix(-value);
        // Below 1000 the raw double text is used, so 999.5 stays "999.5" and 5 becomes "5.0".
        if (value < 1000)              return Double.toString(value); //deal with easy case

        Map.Entry<Double, String> e = suffixes.floorEntry(value);
        Double  divideBy = e.getKey();
        String  suffix   = e.getValue();

        // Trace for 1234567: the floor key is 1,000,000 with "M", truncated is 12.34567, and at
        // most one decimal gives "1.2M".
        double truncated = value / (divideBy / 10); //the number part of the output times 10
        if(truncated < 100){ //that's 2 digits + decimal point sign (#.#)
            double shortened = truncated / 10;
        }

        return getStringFromDouble(truncated / 10, 1) + suffix;
    }

    public static String getPercentStringFormatted(double percent){
        return getPercentStringFormatted(percent, true);
    }

    public static String getPercentStringFormatted(double percent, boolean includeSign){
        // With includeSign the sign is dropped, so -3.2 formats as "3.2"; without it the minus
        // stays in the text.
        double percentValue = includeSign ? Math.abs(percent) : percent;
        if(Math.abs(percentValue) < 1000){
            int percentDecimal;
            // Fewer decimals are used as the magnitude grows: 5.678 gives "5.68", 45.67 gives
            // "45.7" and 456.7 gives "457", while 1500 reaches the suffix branch as "1.5k".
            if(Math.abs(percentValue) < 10) percentDecimal = 2;
            else if(Math.abs(percentValue) < 100) percentDecimal = 1;
            else percentDecimal = 0;

            return getStringFromDouble(percentValue, percentDecimal);
        }
        else return getStringValueWithSuffix(percentValue);
    }

}

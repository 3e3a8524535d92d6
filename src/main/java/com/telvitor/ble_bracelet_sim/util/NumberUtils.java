/*
 * Rounds floating values to r decimal places by formatting them with DecimalFormat and parsing the
 * text back.
 */
package com.telvitor.ble_bracelet_sim.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberUtils {
    /**
     * 四捨六入，保留 r 位小數
     */
    public static float  roundFloat(float f,int r)
    {
        // The pattern is #. followed by r zeros, e.g. r = 2 gives #.00; DecimalFormat rounds
        // half-even by default, so 2.125 gives 2.12 and 2.375 gives 2.38.
        String m="#.";

        for (int i=0;i<r;i++)
        {
            m=m+"0";

        }

        // Locale.US fixes the decimal point so Float.valueOf can parse the text under any default
        // locale; a value below 1 prints without a leading zero, such as .50, which still parses.
        DecimalFormat df = new DecimalFormat(m, new DecimalFormatSymbols(Locale.US));
        return (Float.valueOf(df.format(f)));
    }
    public static Double roundDouble(double f,int r)
    {
        String m="#.";

        for (int i=0;i<r;i++)
        {
            m=m+"0";

        }

        // Follows the same steps as roundFloat but keeps double precision.
        DecimalFormat df = new DecimalFormat(m, new DecimalFormatSymbols(Locale.US));
        return (Double.valueOf(df.format(f)));
    }
}

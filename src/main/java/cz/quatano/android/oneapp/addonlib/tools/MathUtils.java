package cz.quatano.android.oneapp.addonlib.tools;

public class MathUtils {

    /**
     * Rounds with two decimal places
     *
     * @param number value to round
     * @return rounded value
     */
    public static double round2Decimals (double number) {
        // Halves round toward positive infinity: 0.125 gives 0.13 and -0.125 gives -0.12.
        return Math.round(number * 100) / 100d;
    }

    public static double round3Decimals (double number) {
        return Math.round(number * 1000) / 1000d;
    }
}

/*
 * Holds one mutable static debug flag, false until code assigns it.
 */
package cz.beldavik.oneapp.clevertanken;

public class CustomBuildConfig {

    public static boolean DEBUG;
}

package de.lansavia.clevertankenlibrary.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Properties;

/**
 * Some basic common tools.
 */
public class AndroidTools {

    /**
     * Returns a corresponding human readable String name for one of multiple possible values. The values of other arrays are
     * used as identifiers for names with the same index. For example, when obtaining a human readable name for the current lanugage
     * settings. You would provide an array with the locale iso codes like [en, de, it] and those as the values and the same
     * languages by name, like [English, German, Italian] as the names.
     */
    public static String getNameFromValue(String value, String[] names, String[] values) {
        // Linear search where the first match wins, so a duplicated value always maps to the name
        // at its lowest index. names must be at least as long as values.
        for (int i = 0; i < values.length; i++) {

            if (values[i].equals(value)) {
                return names[i];
            }
        }


        // An unknown value ends here instead of returning null. This includes a null value and an
        // empty values array.
        throw new ArrayIndexOutOfBoundsException("illegal value " + value);
    }

    public static String getVersionName(Activity activity) {

        PackageInfo pInfo;
        try {
            // Flags 0 request only the basic package info, which is enough to read versionName.
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        // "??" is returned only when the app's own package name cannot be resolved.
        return "??";
    }

    public static String getVersionNameWithSVNRevision(Activity activity) {
        String versionName = getVersionName(activity);
        String svnRevision = getSVNRevision(activity);
        // Example: version "2.1" with revision "1234" gives "2.1.r1234". A missing asset gives
        // "2.1.r?".
        return versionName + ".r" + svnRevision.toLowerCase();
    }

    public static String getVersionNameWithGitRevision(Activity activity) {
        String versionPrefix = getVersionName(activity);
        String gitRevision = getGitRevision(activity);
        // Example: "2.1" with revision "abc123" gives "2.1.r-abc123". If the asset cannot be read,
        // the revision is null and the result is "2.1.r-null".
        return versionPrefix + ".r-" + gitRevision;
    }

    public static String getSVNRevision(Context context) {
        Properties props = new Properties();
        try {
            InputStream rawResource = context.getAssets().open("svn-info.properties");
            if (rawResource != null) {
                props.load(rawResource);
                rawResource.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Falls back to "?" when the asset or its "revision" key is missing.
        return props.getProperty("revision", "?");
    }

    public static String getGitRevision(Context context) {
        try {
            BufferedReader br = null;
            br = new BufferedReader(new InputStreamReader(context.getAssets().open("git-revision.info")));
            // Only the first line of the asset is used. An empty asset yields null.
            String revision = br.readLine();
            br.close();
            return revision;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This function reads a file from the given path and converts it to a string.
     *
     * @param path The path of the file to be read.
     * @return The string contained in the file.
     * @throws IOException The according exception if an error occurs.
     */
    static public String readFileAsString(String path) throws java.io.IOException {

        File theFile = new File(path);
        byte[] buffer = new byte[(int) theFile.length()];
        FileInputStream f = new FileInputStream(path);
        try {
            f.read(buffer);
        } finally {
            f.close();
        }

        // new String(byte[]) decodes with the platform default charset, whereas readStreamAsString
        // always decodes as UTF-8.
        return new String(buffer);
    }

    static public String readStreamAsString(InputStream in) throws java.io.IOException {
        StringWriter sw = new StringWriter();
        char[] buffer = new char[1024];

        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(in, "UTF-8"));
            int n;
            while ((n = reader.read(buffer, 0, buffer.length)) != -1) {
                sw.write(buffer, 0, n);
                System.out.print("n=" + n);
            }
        } finally {
            // The stream is closed even when reading fails, so callers must not reuse it
            // afterwards.
            in.close();
        }
        return sw.toString();
    }

}

/*
 * Static helpers for app code: translating a value into its name through two parallel arrays,
 * building version strings from the package version name plus a revision read from an asset
 * properties file, and reading a whole file or stream into a String. The methods hold no state and
 * can be called from any class.
 */
package cz.beldavik.oneapp.clevertanken.ct.tools;

import android.app.Activity;
import android.content.Context;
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

public class AndroidTools {

    /**
     * names and values are parallel arrays: the name at the index of the first equal value is
     * returned, so values {"a","b"} with names {"A","B"} and value "b" give "B". A value not
     * found, null included, throws ArrayIndexOutOfBoundsException rather than returning null.
     */
    public static String getNameFromValue(String value, String[] names, String[] values) {
        for (int x = 0; x < values.length; x++)
            if (values[x].equals(value))
                return names[x];
        throw new ArrayIndexOutOfBoundsException("illegal value " + value);
    }

    public static String getVersionName(Activity activity) {
        String string;
        try {
            string = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found yields the placeholder "??" instead of an exception.
            string = "??";
        }
        return string;
    }

    public static String getVersionNameWithSVNRevision(Activity activity) {
        // Joins version and lowercased revision, so version "1.2" with revision "AB12" gives
        // "1.2.rab12".
        return getVersionName(activity) + ".r" + getSVNRevision(activity).toLowerCase();
    }

    public static String getVersionNameWithGitRevision(Activity activity) {
        return getVersionName(activity) + ".r-" + getGitRevision(activity);
    }

    public static String getGitRevision(Context context) {
        return "";
    }

    public static String getSVNRevision(Context context) {
        Properties properties = new Properties();
        try {
            // A missing or unreadable asset is caught and only printed, leaving the properties
            // empty so the "?" default is returned.
            InputStream inputStream = context.getAssets().open("svn-info.properties");
            if (inputStream != null) {
                properties.load(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties.getProperty("revision", "?");
    }

    public static String readFileAsString(String filePath) throws IOException {
        File fl = new File(filePath);
        // The buffer is sized from the file length cast to int, and the bytes are decoded with the
        // platform default charset.
        byte[] buffer = new byte[(int) fl.length()];
        FileInputStream fin = new FileInputStream(filePath);
        fin.read(buffer);
        fin.close();
        return new String(buffer);
    }

    public static String readStreamAsString(InputStream in)
            throws IOException {
        StringWriter writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            // The stream is decoded as UTF-8 and copied in chunks of up to 1024 chars; the finally
            // block closes the input stream whether reading succeeds or throws.
            Reader reader = new BufferedReader(
                    new InputStreamReader(in, "UTF-8"));
            int n;
            while((n = reader.read(buffer, 0, buffer.length)) != -1) {
                writer.write(buffer, 0, n);
                System.out.print("n="+n);
            }
        } finally {
            in.close();
        }
        return writer.toString();
    }
}

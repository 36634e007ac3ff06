/*
 * Tests the crash report and its sender. A report saved to the sender's crash folder is read back
 * from its file with the same URL-encoded form, and the decoded text contains the package name,
 * the log and the description. A report sent to the replacement crash service shows up under the
 * given app id. An empty log and a file in another format are refused with the exceptions the
 * tests expect.
 */
package cz.quatano.misc.hockeyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacements.CrashReportReplacement;
import replacements.Servers;

@RunWith(RobolectricTestRunner.class)
public class CustomCrashReportTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void unsentReportIsSavedToTheCrashFolderAndReadBack() throws Exception {
        CustomCrashReport report = new CustomCrashReport(mContext, "boom at line 7", "pressed start", "user-1", null);
        CustomCrashSender sender = new CustomCrashSender();

        // The crash folder must hold no other report files beforehand for the single-file check
        // below to pass.
        sender.saveReport(mContext, report);

        File[] saved = sender.getCustomCrashFolder(mContext).listFiles();
        assertEquals(1, saved.length);
        // Reading the file back must reproduce the original report's URL-encoded form exactly.
        String encoded = new CustomCrashReport(saved[0]).getUrlEncoded();
        assertEquals(report.getUrlEncoded(), encoded);
        String decoded = URLDecoder.decode(encoded, "UTF-8");
        assertTrue(decoded.contains("Package: " + mContext.getPackageName()));
        assertTrue(decoded.contains("boom at line 7"));
        assertTrue(decoded.contains("pressed start"));
    }

    @Test
    public void reportIsSentToTheCrashService() throws Exception {
        // Starts the replacement servers; the sent report is then found among those recorded for
        // "crash-app", in its raw field.
        Servers.start();
        CustomCrashReport report = new CustomCrashReport(mContext, "boom at line 9", null, null, null);

        assertTrue(new CustomCrashSender().sendReport(mContext, report, "crash-app"));

        assertTrue(CrashReportReplacement.reportsOf("crash-app").get(0).get("raw").contains("boom at line 9"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyLogIsRefused() {
        new CustomCrashReport(mContext, "", null, null, null);
    }

    @Test(expected = IOException.class)
    public void fileOfAnotherFormatIsRefused() throws Exception {
        // Plain text without the report's format; constructing a report from it must throw
        // IOException.
        File file = new File(mContext.getCacheDir(), "not_a_report");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("hello");
        }
        new CustomCrashReport(file);
    }
}

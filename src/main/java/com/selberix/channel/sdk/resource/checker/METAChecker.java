/*
 * Reports whether an APK carries v1 (JAR) signature files by scanning its zip entries for names
 * under "META-INF". It looks for one name ending in .SF and one ending in .RSA, .EC or .DSA. Both
 * kinds must be present for the check to pass; otherwise a -11 result is returned. The jar is
 * closed in a finally block whatever the outcome.
 */
package com.selberix.channel.sdk.resource.checker;

import com.selberix.channel.sdk.ChannelContext;
import com.selberix.channel.sdk.Checker;
import com.selberix.channel.sdk.Result;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class METAChecker implements Checker {

    private static final String V1_START_FLAG = "META-INF";
    private static final String V1_END_FLAG_SF = ".SF";
    private static final String V1_END_FLAG_RSA = ".RSA";
    private static final String V1_END_FLAG_EC = ".EC";
    private static final String V1_END_FLAG_DSA = ".DSA";


    public Result check(String apkFile, ChannelContext context) {
        context.getTrace().append("-> check meta ->");
        Result result = new Result();
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(apkFile);
            boolean hasMETASF = false;
            boolean hasMETASig = false;

            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }

                // This is a prefix match only, so entries in any path starting with META-INF
                // count. The suffix tests below are case-sensitive.
                if (!entry.getName().startsWith(V1_START_FLAG)) {
                    continue;
                }

                if (entry.getName().endsWith(V1_END_FLAG_SF)) {
                    hasMETASF = true;
                }

                if (entry.getName().endsWith(V1_END_FLAG_RSA) || entry.getName().endsWith(V1_END_FLAG_EC) || entry.getName().endsWith(V1_END_FLAG_DSA)) {
                    hasMETASig = true;
                }
            }
            // Example: META-INF/CERT.SF plus META-INF/CERT.RSA passes, while an archive with only
            // META-INF/MANIFEST.MF sets neither flag and returns -11.
            if (!hasMETASF || (!hasMETASig)) {
                return new Result(-11, "not has meta");
            }
            // Both flags are true here, since the guard above returned otherwise.
            result.getResult().setCheck(hasMETASF && hasMETASig);
            return result;
        } catch (FileNotFoundException e) {
            return Result.notFound(apkFile, e);
        } catch (SecurityException e) {
            return Result.notAccess(apkFile, e);
        } catch (Exception e) {
            return Result.unknown(apkFile, e);
        } finally {
            if (jarFile != null) {
                try {
                    // Close failures are ignored, so they cannot replace the result already being
                    // returned.
                    jarFile.close();
                } catch (IOException e) {
                }
            }
        }
    }
}

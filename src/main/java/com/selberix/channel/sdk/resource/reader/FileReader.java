/*
 * Pulls a single channel value from a config entry inside the APK. It uses the first non-directory
 * entry whose name starts with FILE_START, ends with FILE_END and has a non-null first line. That
 * line is passed through M9security.decode and split on "=". When exactly two parts result, the
 * second is passed back through M9security.encode and stored under key "c". Only the first line of
 * that entry is read.
 */
package com.selberix.channel.sdk.resource.reader;

import com.selberix.channel.sdk.ChannelContext;
import com.selberix.channel.sdk.ChannelReader;
import com.selberix.channel.sdk.Result;
import com.selberix.channel.sdk.deps.M9security;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class FileReader implements ChannelReader {

    public static final String FILE_START = "assets/UCGameConfig";
    public static final String FILE_END = ".ini";

    public Result read(String apk, ChannelContext context) {
        context.getTrace().append("-> read file ->");
        Result result = new Result();
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(apk);

            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }

                if (!entry.getName().startsWith(FILE_START)) {
                    continue;
                }

                if (!entry.getName().endsWith(FILE_END)) {
                    continue;
                }
                InputStream inputStream = jarFile.getInputStream(entry);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String singleLine = bufferedReader.readLine();
                // An entry whose first line is null is skipped, and the scan moves on to the next
                // matching entry.
                if (singleLine != null) {
                    Map<String, String> data = new HashMap<String, String>();
                    String decode= M9security.decode(singleLine);
                    if (null != decode&&!"".equals(decode)) {

                     String[] kv =   decode.split("=");
                        // Example: a decoded "k=v" yields two parts and stores encode("v") under
                        // "c". A decoded "k=v=w" gives three parts and leaves the map empty,
                        // though the empty map is still set as the value.
                        if (kv != null && kv.length == 2) {
                            data.put("c", M9security.encode(kv[1]));
                        }
                    }
                    result.getResult().setVal(data);
                    // The scan stops at the first entry that had a line, even if nothing was
                    // stored.
                    break;
                }
            }

            return result;
        } catch (FileNotFoundException e) {
            return Result.notFound(apk, e);
        } catch (SecurityException e) {
            return Result.notAccess(apk, e);
        } catch (Exception e) {
            return Result.unknown(apk, e);
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    // When closing fails, returning here replaces whatever result the try or catch
                    // produced with an unknown-error result.
                    return Result.unknown(apk, e);
                }
            }
        }
    }
}

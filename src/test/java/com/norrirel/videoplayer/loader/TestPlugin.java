/*
 * Writes a zip with a single service entry that names the player factory class, creating the
 * parent directories first, and returns the same file.
 */
package com.norrirel.videoplayer.loader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A player plugin file as the loader reads it: a zip naming the plugin's factory class. */
public final class TestPlugin {
    private TestPlugin() {
    }

    public static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("META-INF/services/java.lang.Object"));
            // The entry body is one class name ending in a newline, encoded as UTF-8.
            zip.write("com.norrirel.videoplayer.impl.VideoPlayerFactory\n".getBytes("UTF-8"));
        }
        return file;
    }
}

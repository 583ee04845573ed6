// Stand-in for AliVFS's com.taobao.alivfssdk.cache.AVFSCache (not served by any registry): a
// module's objects, each kept as a Java-serialised file named by its key. The SQLite store of the
// SDK is the same file store here.
package com.taobao.alivfssdk.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AVFSCache {
    private final Store store;

    AVFSCache(File dir) {
        store = new Store(dir);
    }

    public Store getFileCache() {
        return store;
    }

    public Store getSQLiteCache() {
        return store;
    }

    public static final class Store {
        private final File dir;

        Store(File dir) {
            this.dir = dir;
        }

        private File file(String key) {
            return new File(dir, String.valueOf(key));
        }

        public synchronized Object objectForKey(String key) {
            File file = file(key);
            if (!file.isFile()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return in.readObject();
            } catch (Exception e) {
                return null;
            }
        }

        public synchronized boolean setObjectForKey(String key, Object value) {
            if (!(value instanceof Serializable) || !dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
                out.writeObject(value);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        public synchronized boolean removeObjectForKey(String key) {
            return file(key).delete();
        }

        public synchronized boolean removeAllObject() {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            return true;
        }
    }
}

/*
 * Scans a versions root for subdirectories whose names are digits only and skips any that hold a
 * version.lock file. It builds a VersionInfo2 for each remaining directory and returns them newest
 * first. Incomplete versions are deleted from disk in every mode, while complete ones are kept
 * only when they match the mode's dex-readiness filter.
 */
package alnevik.afu.core.version;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import alnevik.afu.core.utils.FileUtils;

public class VersionScanner {
    public static final int MODE_ALL = 0;
    public static final int MODE_DEX_READY = 1;
    public static final int MODE_DEX_NOT_READY = 2;

    public static List<VersionInfo2> listVersions(File versionsDir){
        return listVersions(versionsDir, MODE_ALL);
    }

    public static List<VersionInfo2> listVersions(File versionsDir, int mode){
        List<VersionInfo2> list = new ArrayList<VersionInfo2>();
        if(versionsDir.exists()){
            File[] children = versionsDir.listFiles();
            if(null != children){
                VersionInfo2 info;
                for(File child : children){
                    if(child.isDirectory()){
                        String name = child.getName();
                        if(TextUtils.isDigitsOnly(name)){
                            File lockFile = new File(child, "version.lock");
                            if(!lockFile.exists()){
                                // For example, directory 12 becomes local version 12.
                                int version = Integer.parseInt(name);
                                info = new VersionInfo2(version, child);
                                if(info.isComplete()){
                                    // A mode other than the three constants adds nothing, but
                                    // incomplete directories are still deleted.
                                    if(MODE_ALL == mode){
                                        list.add(info);
                                    }else if(MODE_DEX_READY == mode && info.isDexReady()){
                                        list.add(info);
                                    }else if(MODE_DEX_NOT_READY == mode && !info.isDexReady()){
                                        list.add(info);
                                    }
                                }else{
                                    FileUtils.deleteRecursively(child);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (list.size() > 1) {
            // VersionInfo2 sorts by descending local version, so index 0 is the newest.
            Collections.sort(list);
        }
        return list;
    }
}

/*
 * Resolves app-specific directories and creates them if missing. External storage is preferred
 * when it is mounted and writable; otherwise the internal files directory is used.
 * createTemporarySubFolder nests a named folder under the "tmp" folder that createCacheFolder
 * returns.
 */
package com.r2.diablo.arch.mpass.base.utils

import android.content.Context
import android.os.Environment
import java.io.File

object SdcardUtil {

  @JvmStatic
  fun createTemporarySubFolder(mContext: Context, name: String): File {
    val tmpDir = createTemporaryFolder(mContext)
    val subDir = tmpDir.absolutePath + File.separator + name
    return mkDir(subDir)
  }

  private fun mkDir(path: String): File {
    val dir = File(path)
    if (!dir.exists()) {
      // The mkdirs result is ignored, so the returned File may not exist.
      dir.mkdirs()
    }
    return dir
  }

  fun createCacheFolder(mContext: Context, name: String): File {
    var cacheDirPath: String? = null
    if (isExternalStorageAvailable()) {
      // Any exception, or a null or unwritable directory, leaves cacheDirPath null and falls
      // through to internal storage.
      try {
        val dir = mContext.getExternalFilesDir(null)
        if (dir != null) {
          if (dir.canWrite()) {
            cacheDirPath = dir.absolutePath + File.separator + name
          }
        }
      } catch (e: Exception) {
      }

    }
    if (cacheDirPath == null) {
      val dir = mContext.getFilesDir()
      cacheDirPath = dir.absolutePath + File.separator + name
    }
    return mkDir(cacheDirPath)
  }


  fun createTemporaryFolder(mContext: Context): File {
    return createCacheFolder(mContext, "tmp")
  }

  fun getExternalCacheDir(ctx: Context): File? {
    if (!isExternalStorageAvailable()) {
      return null
    } else {
      var dir = ctx.externalCacheDir
      if (dir == null) {
        // When the system returns null, a fixed external path is tried. It is returned only if it
        // exists after mkdirs.
        dir = File("/sdcard/Android/data/" + ctx.packageName + "/cache/")
        dir.mkdirs()
      }
      if (dir.exists()) {
        return dir
      }
    }
    return null
  }

  fun getExternalFilesDir(ctx: Context, typeString: String): File? {
    if (!isExternalStorageAvailable()) {
      return null
    } else {
      var dir = ctx.getExternalFilesDir(typeString)
      if (dir == null) {
        dir = File("/sdcard/Android/data/" + ctx.packageName + "/files/" + typeString)
        dir.mkdirs()
      }
      if (dir.exists()) {
        return dir
      }
    }
    return null
  }

  fun isExternalStorageAvailable(): Boolean {
    return try {
      // Any exception while reading the state counts as unavailable.
      Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    } catch (e: Exception) {
      false
    }

  }
}

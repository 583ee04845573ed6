/*
 * Copies bundled files from the assets materialLib folder into the app's private files directory.
 * It also reports where the home background video lives and whether a usable copy exists.
 * copyMaterialFilesFromAssets checks isMaterialVideoValid first, so it copies only while the
 * target video is missing or empty, and later calls return early. Every path method starts from
 * the application filesDir taken from DiablobaseApp, so the copy target and the checked path
 * always agree.
 */
package com.r2.diablo.arch.biz.materia

import android.content.Context

import com.r2.diablo.arch.library.base.log.L
import com.r2.diablo.arch.library.base.util.FileUtil
import com.r2.diablo.base.DiablobaseApp

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream

/**
 * 素材管理
 */
class MaterialManager {

    companion object {
        // 素材库目录名
        private const val PATH_MATERIAL_LIB = "materialLib/"
        //首页背景视频
        private const val BG_HOME_VIDEO = "bg_home_video.mp4"
    }

    /**
     * 从 assets/materialLib/ 目录下复制素材文件到指定目录
     */
    fun copyMaterialFilesFromAssets() {
        // Only the video is checked, so other asset files are not copied again once a non-empty
        // video copy exists.
        if (isMaterialVideoValid()) {
            L.d("xxx#视频素材已在指定位置")
            return
        }

        val context: Context = DiablobaseApp.getInstance().application
        val assetManager = context.assets
        try {
            // list gives names relative to the folder, and each file is written flat into filesDir
            // under the same name, overwriting any existing file.
            val fileNames = assetManager.list(PATH_MATERIAL_LIB)
            if (fileNames != null) {
                for (fileName in fileNames) {
                    var fos: FileOutputStream? = null
                    var bis: BufferedInputStream? = null
                    try {
                        val name = context.filesDir
                        L.d("xxx#copyFile $PATH_MATERIAL_LIB$fileName  -> $name")
                        fos = FileOutputStream(File(name, fileName))
                        bis = BufferedInputStream(assetManager.open(PATH_MATERIAL_LIB + fileName))
                        val buffer = ByteArray(4096)
                        var len = 0
                        // Reads 4096-byte chunks until read returns -1 at end of stream. A failure
                        // on one file is logged, its streams are closed, and the loop moves to the
                        // next file.
                        while (bis.read(buffer).also { len = it } > 0) {
                            fos.write(buffer, 0, len)
                        }
                    } catch (e: Exception) {
                        L.e(e)
                    } finally {
                        FileUtil.closeCloseable(fos)
                        FileUtil.closeCloseable(bis)
                    }
                }
            }
        } catch (e: Exception) {
            L.e(e)
        }
    }

    /**
     * 获取素材文件夹路径
     */
    fun getMaterialRootFilePath(): String {
        val context:Context = DiablobaseApp.getInstance().application
        val filesDir = context.filesDir.absolutePath
        return filesDir
    }



    /**
     * 首页视频路径
     */
    fun getMaterialVideoPath(): String {
        val context: Context = DiablobaseApp.getInstance().application
        val filesDir = context.filesDir
        return "${filesDir.absolutePath}/$BG_HOME_VIDEO"
    }

    /**
     * Any regular file of nonzero length passes, so an interrupted copy that wrote some bytes
     * still counts as valid.
     */
    fun isMaterialVideoValid(): Boolean {
        val file = File(getMaterialVideoPath())
        return file.exists() && file.isFile && file.length() > 0
    }

    fun isMaterialVideoValidInAssets(): Boolean {
        val context = DiablobaseApp.getInstance().application
        val assetManager = context.assets
        // Returns true only if the video name appears directly inside materialLib, without looking
        // in subfolders.
        val fileNames = assetManager.list(PATH_MATERIAL_LIB)!!
        var result = false
        for (item in fileNames) {
            if (item == BG_HOME_VIDEO) {
                result = true
                break
            }
        }
        return result
    }
}

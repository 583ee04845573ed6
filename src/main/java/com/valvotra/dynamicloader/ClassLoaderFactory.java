/*
 * Builds a class loader for the dex or APK file at dexPath. On API 21 and later it creates the
 * directories and returns a standard DexClassLoader. Below that it returns an ApkPathClassLoader,
 * which starts as a PathClassLoader with an empty dex path and then adds the file by reflecting
 * into its private path list. addDexPath picks whichever internal method the running API level
 * provides. expandFieldArray appends the new entries after the existing ones in the list's arrays.
 */
package com.valvotra.dynamicloader;

import android.os.Build;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class ClassLoaderFactory {

    public static ClassLoader newInstance(ClassLoader parent, String dexPath, String optimizedDirectory, String librarySearchPath) throws Throwable {
        if (Build.VERSION.SDK_INT >= 21) {
            // mkdirs leaves an existing directory untouched, and its return value is not checked.
            new File(optimizedDirectory).mkdirs();
            new File(librarySearchPath).mkdirs();
            return new DexClassLoader(dexPath, optimizedDirectory, librarySearchPath, parent);
        } else {
            return new ApkPathClassLoader(dexPath, optimizedDirectory, librarySearchPath, parent);
        }
    }


    /**
     * The constructor is private, so instances come only from newInstance, which uses this class
     * only below API 21.
     */
    public static class ApkPathClassLoader extends PathClassLoader {

        private final Object mDexList;
        private final File mOptimizedDir;

        private ApkPathClassLoader(String dexPath, String optimizedDir, String librarySearchPath, ClassLoader parent) throws Throwable {
            // An empty dex path gives an empty element list; the real file is added only after
            // pathList has been read.
            super("", librarySearchPath, parent);

            mOptimizedDir = new File(optimizedDir);
            mOptimizedDir.mkdirs();
            // pathList is BaseDexClassLoader's private list of dex elements; it is kept in
            // mDexList and used as the target of every later reflective call.
            Field pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
            pathListField.setAccessible(true);
            mDexList = pathListField.get(this);

            addDexPathInternal(dexPath);
        }

        private void addDexPathInternal(String dexPath) throws Throwable {
            addDexPath(dexPath, mOptimizedDir);
        }

        private void addDexPath(String dexPath, File optimizedDirectory) throws Throwable {
            // On API 24 and later, the list's own addDexPath method is called directly.
            if (Build.VERSION.SDK_INT >= 24) {
                /*Android 7.0*/
                Method addDexPathMethod = mDexList.getClass().getDeclaredMethod("addDexPath", String.class, File.class);
                addDexPathMethod.setAccessible(true);
                addDexPathMethod.invoke(mDexList, dexPath, optimizedDirectory);
            } else if (Build.VERSION.SDK_INT >= 21) {
                Method makeDexElementsMethod;
                // The method name and parameter types differ by level: makePathElements(List,
                // File, List) from API 23, and makeDexElements(ArrayList, File, ArrayList) on API
                // 21 and 22.
                if (Build.VERSION.SDK_INT >= 23) {
                    makeDexElementsMethod = mDexList.getClass().getDeclaredMethod("makePathElements",
                            List.class, File.class, List.class);
                } else {
                    makeDexElementsMethod = mDexList.getClass().getDeclaredMethod("makeDexElements",
                            ArrayList.class, File.class, ArrayList.class);
                }
                makeDexElementsMethod.setAccessible(true);

                // Load errors are collected in this list rather than thrown; when any occur, they
                // are appended to dexElementsSuppressedExceptions so the loader keeps them.
                ArrayList<IOException> suppressedExceptions = new ArrayList<>();
                ArrayList<File> files = new ArrayList<>();
                File dexFile = new File(dexPath);
                files.add(dexFile);
                Object[] dexElements = (Object[]) makeDexElementsMethod.invoke(mDexList, files, optimizedDirectory,
                        suppressedExceptions);
                expandFieldArray(mDexList, "dexElements", dexElements);
                if (suppressedExceptions.size() > 0) {
                    IOException[] suppressedExceptionsArr = suppressedExceptions.toArray(new IOException[suppressedExceptions.size()]);
                    expandFieldArray(mDexList, "dexElementsSuppressedExceptions", suppressedExceptionsArr);
                }
            } else if (Build.VERSION.SDK_INT >= 14) {
                // On API 14 to 20, the DexFile is loaded directly and a single Element is built by
                // hand, with arguments chosen to match the constructor found at runtime.
                Method loadDexFileMethod = mDexList.getClass().getDeclaredMethod("loadDexFile", File.class, File.class);
                loadDexFileMethod.setAccessible(true);
                File dexFile = new File(dexPath);
                DexFile impl = (DexFile) loadDexFileMethod.invoke(mDexList, dexFile, optimizedDirectory);
                Class<?> elementClass = Class.forName(mDexList.getClass().getName() + "$Element");
                // Takes the first declared constructor; its parameter count and types decide which
                // arguments are passed below.
                Constructor<?> constructor = elementClass.getDeclaredConstructors()[0];
                constructor.setAccessible(true);
                Class<?>[] types = constructor.getParameterTypes();
                Object element;
                // Four parameters: (file, false, zip argument, DexFile), where the zip argument is
                // null for a bare .dex path and the file itself otherwise.
                if (types.length == 4) {
                    element = constructor.newInstance(dexFile, false,
                            dexPath.endsWith(".dex") ? null : dexFile,
                            impl);
                } else {
                    // Three parameters: if one of them is a ZipFile, the file is opened as a
                    // ZipFile, otherwise the File is passed; a .dex path passes null in both
                    // cases.
                    Boolean isZip = false;
                    for (Class<?> type : types) {
                        if (type == ZipFile.class) {
                            isZip = true;
                            break;
                        }
                    }
                    if (isZip) {
                        element = constructor.newInstance(dexFile,
                                dexPath.endsWith(".dex") ? null : new ZipFile(dexFile),
                                impl);
                    } else {
                        element = constructor.newInstance(dexFile,
                                dexPath.endsWith(".dex") ? null : dexFile,
                                impl);
                    }
                }
                Object[] dexElements = (Object[]) Array.newInstance(elementClass, 1);
                dexElements[0] = element;
                expandFieldArray(mDexList, "dexElements", dexElements);
            } else {
                // Below API 14 no internal layout is handled, so construction fails here.
                throw new IllegalArgumentException("Only support api >= 14, current is " + Build.VERSION.SDK_INT);
            }

        }

        /**
         * Appends extraElements after the current contents of an array field. For example, 2
         * existing elements plus 1 new one give a 3-element array with the new element at index 2,
         * and the existing entries keep their earlier positions. A null field counts as empty.
         */
        private static void expandFieldArray(Object instance, String fieldName,
                                             Object[] extraElements) throws NoSuchFieldException, IllegalAccessException {

            Field jlrField = instance.getClass().getDeclaredField(fieldName);
            jlrField.setAccessible(true);
            Object[] original = (Object[]) jlrField.get(instance);
            int originalLen = original == null ? 0 : original.length;

            // The combined array takes the component type of extraElements, so the existing
            // elements must be assignable to that type.
            Object[] combined = (Object[]) Array.newInstance(
                    extraElements.getClass().getComponentType(), originalLen + extraElements.length);

            // 拼接两个数组
            if (original != null) {
                System.arraycopy(original, 0, combined, 0, originalLen);
            }
            System.arraycopy(extraElements, 0, combined, originalLen, extraElements.length);
            jlrField.set(instance, combined);

        }
    }
}

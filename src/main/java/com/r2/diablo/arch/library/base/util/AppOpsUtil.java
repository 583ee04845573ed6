/*
 * Checks an app-op for this application: it finds the op's int code by constant name on
 * AppOpsManager, then calls checkOpNoThrow by reflection with the app's uid and package name. The
 * op counts as granted only when the result equals MODE_ALLOWED. Any reflective failure is logged
 * and treated as not granted. hasNotificationOps puts these steps together for
 * OP_POST_NOTIFICATION, using the Application from EnvironmentSettings.
 */
package com.r2.diablo.arch.library.base.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.log.L;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AppOpsUtil {
    /**
     * 判断某个权限是否被授予
     *
     * @param context 上下文
     * @param op      AppOpsManager中int常量的名称
     */
    public static boolean checkAppOps(Context context, String op) {
        try {
            Object localObject = context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo localApplicationInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = localApplicationInfo.uid;
            Class localClass = Class.forName("android.app.AppOpsManager");
            // If no field has this name, the call yields 0 and the check goes on with op code 0
            // instead of failing.
            int value = getIntFileValueFromClass(localClass, op);

            // The parameter types must match checkOpNoThrow(int, int, String) exactly, or
            // getMethod will not find the method.
            Class[] arrayOfClass = new Class[3];
            arrayOfClass[0] = Integer.TYPE;
            arrayOfClass[1] = Integer.TYPE;
            arrayOfClass[2] = String.class;
            Object[] arrayOfObject = new Object[3];
            arrayOfObject[0] = value;
            arrayOfObject[1] = uid;
            arrayOfObject[2] = pkg;

            Object result = invokeObjectMethod(localObject, "checkOpNoThrow", arrayOfClass, arrayOfObject);
            // A null result from a failed invoke means not allowed, and so does every mode other
            // than MODE_ALLOWED.
            return (result == null) ? false : ((Integer) result).intValue() == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            L.w(e);
        }
        return false;
    }


    /**
     * 从类中查找指定的常量
     *
     * @param c         指定的类
     * @param fieldName 指定的常量
     * @return 如果查找成功,返回常量值,否则返回0
     */
    public static int getIntFileValueFromClass(Class c, String fieldName) {
        try {
            Field field = c.getDeclaredField(fieldName);
            field.setAccessible(true);
            // Passing the Class object as the target works because reading a static field ignores
            // the object argument.
            int value = (int) field.getInt(c);
            return value;
        } catch (Exception e) {
            L.w(e);
        }
        return 0;
    }

    public static boolean hasAppOps(Context context) {
        return context.getSystemService(Context.APP_OPS_SERVICE) != null;
    }

    /**
     * OP_POST_NOTIFICATION
     */
    public static boolean hasNotificationOps() {
        Context context = EnvironmentSettings.getInstance().getApplication();
        // hasAppOps runs first, so checkAppOps is skipped when the service is not available.
        return hasAppOps(context) && checkAppOps(context, "OP_POST_NOTIFICATION");
    }

    /**
     * 调用指定类中的指定函数
     *
     * @param paramObject      指定的类
     * @param paramString      指定的函数
     * @param paramArrayOfClass 指定函数的参数类型
     * @param paramArrayOfObject 指定函数的参数值
     * @return 如果调用成功,返回值为函数返回值,否则返回null
     */
    public static Object invokeObjectMethod(Object paramObject, String paramString,
                                            Class[] paramArrayOfClass,
                                            Object[] paramArrayOfObject)
    {
        Object localObject = null;
        try {
            // getMethod only finds public methods, inherited ones included, so a non-public method
            // name fails here and returns null.
            Method localMethod = paramObject.getClass().getMethod(paramString, paramArrayOfClass);
            localMethod.setAccessible(true);
            localObject = localMethod.invoke(paramObject, paramArrayOfObject );
        } catch (Exception localException) {
            L.w(localException);
        }
        return localObject;
    }
}

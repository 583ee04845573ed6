/*
 * Rewrites resource IDs held inside a Notification so they resolve against a different Resources,
 * and swaps in a given ApplicationInfo. fixNotification handles the public version, the extras,
 * the small icon and the RemoteViews and Icon fields declared on Notification; fixRemoteViews
 * patches the layout ID and walks nested views and the action list; fixAction and fixIcon patch
 * individual IDs. Each ID goes through translateResId, which falls back to the original on
 * failure. processedObjects, consulted through inspect, keeps an ID from being translated twice
 * when the same object is reached again.
 */
package alnevik.afu.core.utils;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import alnevik.afu.core.log.AfuLog;

public class RemoteResourceFixer {

    private final Context context;
    private final Resources resources;
    private final ApplicationInfo applicationInfo;
    /**
     * Weak keys let processed objects be garbage-collected, and values stay null, which
     * containsKey still handles; WeakHashMap compares keys with equals, not identity.
     */
    private final Map<Object, Void> processedObjects = Collections.synchronizedMap(new WeakHashMap<Object, Void>());

    public RemoteResourceFixer(Context context, Resources appResources, ApplicationInfo appInfo) {
        this.context = context;
        this.resources = appResources;
        this.applicationInfo = appInfo;
    }

    /**
     * True only on the first call for a given object, which it then records.
     */
    private boolean inspect(Object obj) {
        boolean process = !processedObjects.containsKey(obj);
        if (process) {
            processedObjects.put(obj, null);
        }
        return process;
    }

    private void fixAction(Object action) {
        if (action == null)
            return;
        if (inspect(action)) {
            try {
                // Scans the declared fields of the base RemoteViews$Action class and of the
                // concrete action class only; fields of intermediate superclasses are not visited.
                final Class<?> clsAction = Class.forName("android.widget.RemoteViews$Action");
                final Field[] fieldActions = clsAction.getDeclaredFields();
                final Field[] fieldValues = action.getClass().getDeclaredFields();
                final List<Field> fields = new ArrayList<Field>();

                fields.addAll(Arrays.asList(fieldActions));
                fields.addAll(Arrays.asList(fieldValues));

                for (Field field : fields) {
                    if (field == null)
                        continue;
                    final String name = field.getName();
                    if (field.getType() == RemoteViews.class)
                        continue;
                    // Only fields named viewId or emptyViewId are rewritten, and they are read and
                    // written as int.
                    if (!("viewId".equals(name) || "emptyViewId".equals(name)))
                        continue;
                    field.setAccessible(true);
                    // 修复ID
                    field.set(action, translateResId(field.getInt(action)));
                }

                // For reflective setter actions, the value argument of setImageResource or
                // setLabelFor is itself an ID, so it is translated too; a non-Integer value fails
                // the cast and is caught below.
                if (action.getClass().getName().contains("ReflectionAction")) {
                    // 修复特殊参数
                    final Field fieldMethodName = action.getClass().getDeclaredField("methodName");
                    fieldMethodName.setAccessible(true);
                    final String methodName = (String) fieldMethodName.get(action);
                    if ("setImageResource".equals(methodName) || "setLabelFor".equals(methodName)) {
                        final Field fieldValue = action.getClass().getDeclaredField("value");
                        fieldValue.setAccessible(true);
                        fieldValue.set(action, translateResId((Integer) fieldValue.get(action)));
                    }
                }
            } catch (Throwable e) {
                AfuLog.warn(e);
            }
        }
    }

    /**
     * Icon exists from API 23, and only resource-type icons carry an ID to translate; bitmap or
     * URI icons are left alone.
     */
    private void fixIcon(Notification notify, Field field) {
        final int api = Build.VERSION.SDK_INT;
        if (api < Build.VERSION_CODES.M)return;
        try {
            field.setAccessible(true);
            final Icon icon1 = (Icon) field.get(notify);
            if (icon1 == null)return;
            if (!inspect(icon1)) {
                return;
            }
            int type = (Integer) Icon.class.getDeclaredMethod("getType").invoke(icon1);
            if (type != Icon.TYPE_RESOURCE)return;
            int icon1Id = (Integer) Icon.class.getDeclaredMethod("getResId").invoke(icon1);
            int targetIc = translateResId(icon1Id);
            // From API 28 a new Icon built from the translated ID replaces the field, and marking
            // it keeps it from being translated again; earlier versions write the ID straight into
            // the existing Icon's mInt1 field.
            if (api >= Build.VERSION_CODES.P) {
                final Icon fixedIcon = Icon.createWithResource(context, targetIc);
                if (inspect(fixedIcon)) {
                    field.set(notify, fixedIcon);
                }
            } else {
                Field icon1IdField = Icon.class.getDeclaredField("mInt1");
                icon1IdField.setAccessible(true);
                icon1IdField.set(icon1, targetIc);
            }
        } catch (Throwable e) {
            AfuLog.warn(e);
        }
    }

    private void fixRemoteViews(RemoteViews views) {
        if (views == null)
            return;
        try {
            // The layout ID is translated once per views object, but the field walk below runs on
            // every call; repeated actions are still skipped by fixAction's own check.
            if (inspect(views)) {
                final Field fieldLayoutId = RemoteViews.class.getDeclaredField("mLayoutId");
                fieldLayoutId.setAccessible(true);

                fieldLayoutId.set(views, translateResId(fieldLayoutId.getInt(views)));
            }

            final Field[] fields = RemoteViews.class.getDeclaredFields();
            for (Field field : fields) {
                if (field == null)
                    continue;
                final String name = field.getName();
                // Every RemoteViews reached gets the given ApplicationInfo.
                if ("mApplication".equals(name)) {
                    field.setAccessible(true);
                    field.set(views, applicationInfo);
                } else if (field.getType() == RemoteViews.class) {
                    field.setAccessible(true);
                    fixRemoteViews((RemoteViews) field.get(views));
                } else if ("mActions".equals(name)) {
                    field.setAccessible(true);
                    final List<?> list = (List<?>) field.get(views);
                    if (list != null) {
                        for (Object item : list) {
                            fixAction(item);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            AfuLog.warn(e);
        }
    }

    /**
     * Looks the ID up by name in the context's resources and resolves it in the given Resources
     * under the context's package name; on failure the original ID comes back, while IDs of 0 or
     * less become 0.
     */
    private int translateResId(int id) {
        return ResourceIdUtils.translateResIdSafe(id, context.getResources(), resources, context.getPackageName(), id);
    }

    public void fixNotification(Notification notify) {
        if (notify == null)
            return;
        final int api = Build.VERSION.SDK_INT;
        // Recurses into the public version first; a null publicVersion ends the recursion at the
        // null check.
        if (api >= 21) {
            fixNotification(notify.publicVersion);
        }

        if (api >= Build.VERSION_CODES.KITKAT) {
            // The ApplicationInfo in extras is replaced only if one is already present.
            final ApplicationInfo value = notify.extras.getParcelable("android.rebuild.applicationInfo");
            if (value != null) {
                notify.extras.putParcelable("android.rebuild.applicationInfo", applicationInfo);
            }
        }

        if (inspect(notify)) {
            // 修复图标
            notify.icon = translateResId(notify.icon);
        }

        try {
            // Only fields declared on Notification itself are scanned, and Icon fields are handled
            // only from API 23.
            final Field[] fields = Notification.class.getDeclaredFields();

            for (Field field : fields) {
                if (field == null)
                    continue;
                if (field.getType() == RemoteViews.class) {
                    field.setAccessible(true);
                    fixRemoteViews((RemoteViews) field.get(notify));
                } else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&field.getType() == Icon.class) {
                    fixIcon(notify, field);
                }
            }
        } catch (Throwable e) {
            AfuLog.warn(e);
        }
    }
}

/*
 * Turns a PushMsg into a system notification and reports whether it could be shown.
 * showNotification chooses a style from showStyle and imageUrl. Styles 2 to 4 with an image go
 * through an asynchronous load whose callback picks the layout, and a failed load falls back to
 * style 1. Every style starts from NotificationBuilderCompat.createDefault, attaches click and
 * delete PendingIntents, and posts through notify. notify also sends a display or display-failure
 * stat to PushStat. The notification id and both request codes come from the msgId hash, so a
 * repeated msgId replaces the earlier notification and its intents.
 */
package com.r2.diablo.arch.mpass.launcher.task.agoo;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.r2.diablo.arch.library.base.util.UrlUtil;
import com.r2.diablo.arch.component.imageloader.LoadImageCallback;
import com.r2.diablo.arch.component.imageloader.Options;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.arch.library.base.util.AppOpsUtil;
import com.r2.diablo.arch.library.base.util.ViewUtils;
import com.r2.diablo.arch.mpass.launcher.R;
import com.r2.diablo.arch.mpass.launcher.task.agoo.push.pojo.PushMsg;
import com.r2.diablo.arch.mpass.launcher.task.agoo.push.stat.PushStat;
import com.r2.diablo.base.image.DiablobaseImage;

public class PushMsgNotify {
    private static final String NOTIFICATIONS_TYPE = "notifications_type";
    private static final String NOTIFICATIONS_ID = "notifications_id";
    private static final String NOTIFICATIONS_TARGETLOCATION = "notifications_targert_location";

    /**
     * msgId must be non-null. Different ids whose hashes collide would also overwrite each other.
     */
    private static int getNotifyId(PushMsg pushMsg) {
        return pushMsg.msgId.hashCode();
    }

    private static int getSmallIcon() {
        return R.drawable.app_icon;
    }

    /**
     * Style 1 uses the system layout. Styles 2 and 4 use the style2 custom layout with title,
     * summary and an optional image. Style 3 uses a custom layout with title and image.
     */
    public static final int SHOW_STYLE_1 = 1;
    public static final int SHOW_STYLE_2 = 2;
    public static final int SHOW_STYLE_3 = 3;
    public static final int SHOW_STYLE_4 = 4;

    public static void showNotification(final PushMsg pushMsg) {
        if (pushMsg == null) {
            return;
        }
        //是否要加载图片
        boolean isLoadImage = !TextUtils.isEmpty(pushMsg.imageUrl) && (pushMsg.showStyle == SHOW_STYLE_2 || pushMsg.showStyle == SHOW_STYLE_3 || pushMsg
                .showStyle == SHOW_STYLE_4);
        if (isLoadImage) {
            loadNotificationImage(pushMsg);
        } else {
            if (pushMsg.showStyle == SHOW_STYLE_2 && TextUtils.isEmpty(pushMsg.imageUrl)) {
                showNotificationStyle2(pushMsg, null);
            } else {
                showNotificationStyle1(pushMsg);
            }
        }
    }

    private static void loadNotificationImage(final PushMsg pushMsg) {
        Application application = EnvironmentSettings.getInstance().getApplication();
        // The decoded image is bounded by the size_64 by size_48 dimension resources.
        int imageWidth = application.getResources().getDimensionPixelSize(R.dimen.size_64);
        int imageHeight = application.getResources().getDimensionPixelSize(R.dimen.size_48);
        DiablobaseImage.getInstance().loadImage(pushMsg.imageUrl, new Options()
                        .limitSize(imageWidth, imageHeight)
                        .setLoadImageCallback(new LoadImageCallback() {
                            @Override
                            public void onLoadingStarted(String s) {

                            }

                            @Override
                            public void onLoadingFailed(String s, Throwable throwable) {
                                //显示样式1
                                showNotificationStyle1(pushMsg);
                            }

                            @Override
                            public void onLoadingComplete(String s, Bitmap bitmap) {
                                // A null bitmap is treated the same as a failed load.
                                if (bitmap == null) {
                                    //显示样式1
                                    showNotificationStyle1(pushMsg);
                                    return;
                                }
                                // Only styles 2, 3 and 4 reach this callback, because
                                // showNotification gates on them. Style 4 reuses the style 2
                                // layout.
                                if (pushMsg.showStyle == SHOW_STYLE_2 || pushMsg.showStyle == SHOW_STYLE_4) {
                                    showNotificationStyle2(pushMsg, bitmap);
                                } else if (pushMsg.showStyle == SHOW_STYLE_3) {
                                    showNotificationStyle3(pushMsg, bitmap);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s) {

                            }
                        })
        );
    }


    private static void showNotificationStyle1(PushMsg pushMsg) {
        // Any exception is logged here, so a malformed message does not escape the push path.
        try {
            Application application = EnvironmentSettings.getInstance().getApplication();

            // DEFAULT_ALL turns on sound, vibration and lights. PRIORITY_MAX applies on versions
            // where the channel importance is not used. Auto-cancel removes the notification when
            // it is tapped.
            NotificationCompat.Builder notification =
                    NotificationBuilderCompat.createDefault()
                            .setContentIntent(getNotifyLaunchPendingIntent(application, pushMsg))
                            .setDeleteIntent(getNotifyDeletePendingIntent(application, pushMsg))
                            .setSmallIcon(getSmallIcon())
                            .setColor(Color.parseColor("#ff7000"))
                            .setLargeIcon(
                                    BitmapFactory.decodeResource(application.getResources(), R.drawable.app_icon))
                            .setTicker(pushMsg.title)
                            .setContentTitle(Html.fromHtml(pushMsg.title))
                            .setContentText(Html.fromHtml(pushMsg.summary))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setAutoCancel(true);

            notify(pushMsg, notification.build());
        } catch (Exception e) {
            L.e(e);
        }
    }


    private static void showNotificationStyle2(PushMsg pushMsg, Bitmap bitmap) {
        try {
            Application application = EnvironmentSettings.getInstance().getApplication();

            NotificationCompat.Builder notification =
                    NotificationBuilderCompat.createDefault()
                            .setContentIntent(getNotifyLaunchPendingIntent(application, pushMsg))
                            .setDeleteIntent(getNotifyDeletePendingIntent(application, pushMsg))
                            .setSmallIcon(getSmallIcon())
                            .setTicker(pushMsg.title)
                            .setContentTitle(Html.fromHtml(pushMsg.title))
                            .setContentText(Html.fromHtml(pushMsg.summary))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setAutoCancel(true);
            // The custom view replaces the default content. Text colors are set explicitly because
            // the root background is forced to white.
            RemoteViews rv = new RemoteViews(application.getPackageName(), R.layout.pushmsg_notify_style2);
            setNotificationContentViewBackgroundColor(rv);
            setNotificationContentViewTitleTextColor(rv);
            setNotificationContentViewContentTextColor(rv);
            rv.setTextViewText(R.id.tv_notify_title, Html.fromHtml(pushMsg.title));
            rv.setTextViewText(R.id.tv_notify_msg, Html.fromHtml(pushMsg.summary));
            // The bitmap is null for style 2 without a url, and the image view then keeps its
            // layout default.
            if (bitmap != null) {
                rv.setImageViewBitmap(R.id.iv_notify_image, bitmap);
            }
            notification.setContent(rv);

            notify(pushMsg, notification.build());
        } catch (Exception e) {
            L.e(e);
        }
    }

    private static void showNotificationStyle3(PushMsg pushMsg, Bitmap bitmap) {
        try {
            Application application = EnvironmentSettings.getInstance().getApplication();

            NotificationCompat.Builder notification =
                    NotificationBuilderCompat.createDefault()
                            .setContentIntent(getNotifyLaunchPendingIntent(application, pushMsg))
                            .setDeleteIntent(getNotifyDeletePendingIntent(application, pushMsg))
                            .setSmallIcon(getSmallIcon())
                            .setTicker(pushMsg.title)
                            .setContentTitle(Html.fromHtml(pushMsg.title))
                            .setContentText(Html.fromHtml(pushMsg.summary))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setAutoCancel(true);
            RemoteViews rv = new RemoteViews(application.getPackageName(), R.layout.pushmsg_notify_style3);
            setNotificationContentViewBackgroundColor(rv);
            setNotificationContentViewTitleTextColor(rv);
            setNotificationContentViewContentTextColor(rv);
            rv.setTextViewText(R.id.tv_notify_title, Html.fromHtml(pushMsg.title));
            // This layout only sets the title. The summary still appears as the builder's content
            // text.
            rv.setImageViewBitmap(R.id.iv_notify_image, bitmap);
            notification.setContent(rv);
            notify(pushMsg, notification.build());
        } catch (Exception e) {
            L.e(e);
        }
    }


    private static void setNotificationContentViewBackgroundColor(RemoteViews rv) {
        if (rv == null) {
            return;
        }
        try {
            // setInt calls setBackgroundResource on the root view inside the notification process.
            rv.setInt(R.id.lay_root, "setBackgroundResource", R.color.white);
        } catch (Exception e) {
            L.e(e);
        }
    }

    private static void setNotificationContentViewTitleTextColor(RemoteViews rv) {
        if (rv == null) {
            return;
        }
        try {
            rv.setTextColor(R.id.tv_notify_title, EnvironmentSettings.getInstance().getApplication().getResources().getColor(R.color.color_333333));
        } catch (Exception e) {
            L.e(e);
        }
    }

    private static void setNotificationContentViewContentTextColor(RemoteViews rv) {
        if (rv == null) {
            return;
        }
        try {
            rv.setTextColor(R.id.tv_notify_msg, EnvironmentSettings.getInstance().getApplication().getResources().getColor(R.color.color_666666));
        } catch (Exception e) {
            L.e(e);
        }
    }


    private static boolean notify(PushMsg pushMsg, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) EnvironmentSettings.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted first, and only then is the notification permission checked.
        // The stat therefore records whether the user could actually see it.
        notificationManager.notify(getNotifyId(pushMsg), notification);
        if (AppOpsUtil.hasNotificationOps()) {
            PushStat.statDisplay(pushMsg.buildStatMap());
            return true;
        } else {
            PushStat.statDisplayFail(pushMsg.buildStatMap(), "reason_no_permission");
            return false;
        }

    }

    /**
     * 通知被删除意图
     */
    private static PendingIntent getNotifyDeletePendingIntent(Context context, PushMsg pushMsg) {
        // Dismissing the notification broadcasts the cancel_by_user action, with the stat map, to
        // NotificationBroadcastReceiver. The per-message request code keeps each message's extras
        // separate.
        Intent i = new Intent(context, NotificationBroadcastReceiver.class);
        i.setAction("yzb.agoo.NotificationBroadcastReceiver.cancel_by_user");
        i.putExtra("msg_stat_map", pushMsg.buildStatMap());
        PendingIntent pi = PendingIntent.getBroadcast(context, getNotifyId(pushMsg), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return pi;
    }

    /**
     * 通知栏点击意图
     */
    private static PendingIntent getNotifyLaunchPendingIntent(final Context context, PushMsg pushMsg) {
        // Rewrites pushMsg.targetLocation in place, so these parameters persist on the message.
        // pullUpFrom ends as tzl, pullUpSource defaults to msgId, and exts is added URL-encoded as
        // pullUpExts.
        pushMsg.targetLocation = UrlUtil.addParam(pushMsg.targetLocation, "pullUpFrom", "tzl");
        String pullUpFrom = UrlUtil.getParam(pushMsg.targetLocation, "pullUpFrom");
        // If the URL still carries a pullUpFrom other than tzl, it is overwritten with tzl.
        if (!TextUtils.isEmpty(pullUpFrom) && !"tzl".equals(pullUpFrom)) {
            pushMsg.targetLocation = UrlUtil.updateParam(pushMsg.targetLocation, "pullUpFrom",
                    "tzl");
        }
        String pullUpSource = UrlUtil.getParam(pushMsg.targetLocation, "pullUpSource");
        if (TextUtils.isEmpty(pullUpSource)) {
            pushMsg.targetLocation = UrlUtil.addParam(pushMsg.targetLocation, "pullUpSource",
                    pushMsg.msgId);
        }
        if (!TextUtils.isEmpty(pushMsg.exts)) {
            pushMsg.targetLocation = UrlUtil.addParam(pushMsg.targetLocation, "pullUpExts",
                    Uri.encode(pushMsg.exts));
        }
        // The stat map entries are also appended to the URL as query parameters before the intent
        // is built.
        Intent intent = NotificationIntentHelper.createLaunchIntent(pushMsg.targetLocation, pushMsg.buildStatMap());
        PendingIntent pendingIntent = NotificationIntentHelper.from(intent, getNotifyId(pushMsg));
        return pendingIntent;
    }


    private static Bitmap cropToRoundBitmap(Bitmap sourceBitmap) {
        try {
            float cornerSize = ViewUtils.dpToPx(EnvironmentSettings.getInstance().getApplication(), 5.0F);
            // Draws the source through a clamped BitmapShader into a same-size ARGB_8888 bitmap as
            // a rectangle with 5dp rounded corners, leaving the corners transparent.
            Bitmap target = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(target);

            Paint paint = new Paint();
            Shader mShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(mShader);
            paint.setAntiAlias(true);

            RectF rect = new RectF(0, 0, target.getWidth(), target.getHeight());

            canvas.drawRoundRect(rect, cornerSize, cornerSize, paint);

            return target;
        } catch (Throwable t) {
            // Any Throwable, including running out of memory, is logged, and null is returned.
            L.e(t);
            return null;
        }
    }


}

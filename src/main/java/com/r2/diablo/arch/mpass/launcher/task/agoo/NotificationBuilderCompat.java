package com.r2.diablo.arch.mpass.launcher.task.agoo;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;

import java.util.List;

/**
 * 对NotificationCompat.Builder创建的兼容，以解决Notification渠道问题
 * <p>
 * 对下载通知，添加了CHANNEL_ID_DOWNLOAD，该管道不可更改通知属性配置
 */
public final class NotificationBuilderCompat {

  public static final String CHANNEL_ID_NOTIFICATION = "JY_NOTIFICATION";
  public static final String CHANNEL_ID_DOWNLOAD     = "JY_DOWNLOAD";

  public static final String CHANNEL_NAME_NOTIFICATION = "系统消息";
  public static final String CHANNEL_NAME_DOWNLOAD     = "下载通知";


  /**
   * Returns a builder bound to a channel. When canEditChannelSetting is true and the app already
   * has a channel other than the download one on API 26+, the first such channel is used and
   * channelId, channelName and importance are ignored. Otherwise the requested channel is created
   * if it is missing.
   */
  public static NotificationCompat.Builder create(
      String channelId, String channelName, int importance, boolean canEditChannelSetting) {
    Application app = EnvironmentSettings.getInstance().getApplication();

    NotificationBuilderCompat compat = new NotificationBuilderCompat();

    NotificationCompat.Builder builder;
    if (canEditChannelSetting) {
      // 对原有类型进行兼容，用户可设置通知配置，若从系统获取渠道存在，使用系统渠道
      String defaultChannelId = compat.getDefaultChannel();
      if (TextUtils.isEmpty(defaultChannelId)) {
        builder = new NotificationCompat.Builder(app, channelId);
        // The editable flag comes from the id: only CHANNEL_ID_DOWNLOAD is created silent, and
        // every other id keeps the system sound and vibration.
        compat.createNotificationChannel(
            channelId, channelName, importance, !TextUtils.equals(channelId, CHANNEL_ID_DOWNLOAD));
      } else {
        builder = new NotificationCompat.Builder(app, defaultChannelId);
      }
    } else {
      // 对不可修改的渠道，使用默认配置
      builder = new NotificationCompat.Builder(app, channelId);
      // Passing canEditChannelSetting false alone does not make a channel silent. A non-download
      // id still gets an editable channel.
      compat.createNotificationChannel(
          channelId, channelName, importance, !TextUtils.equals(channelId, CHANNEL_ID_DOWNLOAD));
    }

    return builder;
  }

  public static NotificationCompat.Builder createDefault() {
    return create(CHANNEL_ID_NOTIFICATION, CHANNEL_NAME_NOTIFICATION, IMPORTANCE_HIGH, true);
  }

  public static NotificationCompat.Builder createDefault(int importance) {
    return create(CHANNEL_ID_NOTIFICATION, CHANNEL_NAME_NOTIFICATION, importance, true);
  }

  public static NotificationCompat.Builder createDownload() {
    return create(CHANNEL_ID_DOWNLOAD, CHANNEL_NAME_DOWNLOAD, IMPORTANCE_DEFAULT, false);
  }

  /**
   * Notification does not appear if the importance level
   * (as supplied by
   * {@link android.app.NotificationChannel#getImportance()}
   * is {@link android.app.NotificationManager#IMPORTANCE_NONE}.
   */
  public static final int IMPORTANCE_NONE    = 0;
  /**
   * Notification appears in shade but does not play sound or peek on screen.
   * Does not visually intrude on the user while the user is using an app.
   */
  public static final int IMPORTANCE_MIN     = 1;
  /**
   * Notification appears in shade but does not play sound or peek on screen.
   * Might visually intrude on the user while the user is using an app.
   */
  public static final int IMPORTANCE_LOW     = 2;
  /**
   * Notification appears in shade, plays a sound, but does not visually intrude on the user while
   * the user is using an app.
   */
  public static final int IMPORTANCE_DEFAULT = 3;
  /**
   * Notification appears in shade, plays a sound, and visually intrudes on the user while the user
   * is using an app.
   */
  public static final int IMPORTANCE_HIGH    = 4; // means heads-up

  private final NotificationManager mNotificationManager;

  private NotificationBuilderCompat() {
    mNotificationManager = (NotificationManager) EnvironmentSettings.getInstance()
        .getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * No-op below API 26. An existing channel is kept as it is. The exception is a non-editable
   * channel that has sound or vibration: it is deleted and recreated silent, because Android does
   * not let an app change these on an existing channel. A failed delete is ignored, and creation
   * with the same id still follows.
   */
  public void createNotificationChannel(String channelId, String channelName, int importance, boolean canEditChannelSetting) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

    NotificationChannel channel = mNotificationManager.getNotificationChannel(channelId);
    // 不可编辑的渠道若已设置声音或振动，删除后重建
    if (channel != null && !canEditChannelSetting) {
      boolean canModify =
          channel.getSound() != null ||
              channel.shouldVibrate();
      if (canModify) {
        try {
          mNotificationManager.deleteNotificationChannel(channel.getId());
        } catch (Exception e) {
        }
        channel = null;
      }
    }

    if (channel == null) {
      channel = new NotificationChannel(channelId, channelName, importance);
      // Sound, lights and vibration can only be set before the channel is registered.
      if (!canEditChannelSetting) {
        channel.setSound(null, null);
        channel.enableLights(false);
        channel.enableVibration(false);
      }
      channel.setImportance(importance);
      mNotificationManager.createNotificationChannel(channel);
    }
  }

  /**
   * Returns the id of the first channel the app has registered other than the silent download
   * channel. Returns null below API 26 or when the app has no other channel.
   */
  public String getDefaultChannel() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return null;
    }
    List<NotificationChannel> channels = mNotificationManager.getNotificationChannels();
    if (channels != null) {
      for (NotificationChannel channel : channels) {
        if (!CHANNEL_ID_DOWNLOAD.equals(channel.getId())) {
          channel.setImportance(IMPORTANCE_HIGH);
          return channel.getId();
        }
      }
    }
    return null;
  }
}

/*
 * Schedules local notifications as AlarmManager broadcasts, posts notifications on Android
 * notification channels, and opens the notification settings. sendLocalNotification packs an
 * FPNotification into an explicit broadcast Intent for the receiver named by
 * FP_NOTIFICATION_RECEIVER. It sets an alarm whose PendingIntent request code is the notification
 * id. createNotification is the step that builds and posts a visible notification. The static id
 * list is the state shared between scheduling and the cancel methods, which rebuild an equal
 * Intent for each id. Channels are created by init, by a granted permission and by each send, and
 * only on Android 8.0 and later.
 */
package com.obterex.sdk.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.push.listener.NotificationPermissionListener;
import com.obterex.sdk.push.utils.FPPushHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public final class FPPushInternal {
    /**
     * Action of the scheduling Intent. The cancel methods must use the same action, package and
     * component, because a PendingIntent matches only when these and the request code are equal;
     * extras are ignored.
     */
    public static final String LOCAL_NOTIFICATION_ACTION = "com.obterex.local.push.action";

    /**
     * Request code passed to startActivityForResult when a settings page is opened, so the host
     * can recognise the returning result.
     */
    public static final int REQUEST_CODE_NOTIFICATION_PERMISSION = 10001;

    /**
     * Fully qualified receiver class name. The component is built from this string, so renaming or
     * moving that class breaks delivery.
     */
    public static final String FP_NOTIFICATION_RECEIVER = "com.obterex.sdk.push.FPPushReceiver";

    public static final String KEY_NOTIFICATION_DATA = "notification_data";//完整的notification_data
    public static final String KEY_NOTIFICATION_DATA_FROM = "fpush_from";//push来源 local、remote
    public static final String KEY_NOTIFICATION_DATA_TITLE = "fpush_title";//推送的标题
    public static final String KEY_NOTIFICATION_DATA_DATA = "custom_data";//用户自定义data
    public static final String KEY_NOTIFICATION_DATA_LOCALE = "local";//本地推送
    public static final String KEY_NOTIFICATION_DATA_REMOTE = "remote";//远程push

    /**
     * Listener from openNotificationSetting, held statically so it outlives the call; each call
     * replaces the previous one.
     */
    static NotificationPermissionListener mNotificationPermissionListener;

    /**
     * Ids of the scheduled alarms, read back at init from the list saved on pause, so a new
     * process can still cancel them. The cancel methods rebuild a matching PendingIntent from
     * each id.
     */
    static ArrayList<Integer> list = new ArrayList<Integer>();

    /**
     * Run this before cancelling so that ids saved by an earlier process are loaded. It replaces
     * the in-memory list, so ids added before init are dropped from it.
     */
    public static void init() {
        list = FPPushHelper.getList(FunSdk.getAppContext());
        // FPPushHelper.getSoundsList supplies the sound names that each become a channel id.
        initChannel(FPPushHelper.getSoundsList());
    }

    public static void onRequestPermissionsResult(final int requestCode, String[] permissions, final int[] grantResults) {
        // Only grantResults[0] is read. An empty array or a denial leaves the channels untouched.
        // A grant re-runs initChannel, which skips channels that already exist.
        if (requestCode == PushConfig.POST_NOTIFICATIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initChannel(FPPushHelper.getSoundsList());
            }

        }


    }

    /**
     * On Android 8.0 and later, creates the shared group and one high-importance channel per sound
     * name. The channel's id, name and raw sound resource all share that name, so "bell" plays
     * res/raw/bell. It then makes sure the default channel exists. Below 8.0 it does nothing.
     */
    private static void initChannel(String[] initChannels) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) FunSdk.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannelGroup channelGroup = new NotificationChannelGroup("game_push_def_group", "fcm_push_group");

            if (notificationManager != null) {
                notificationManager.createNotificationChannelGroup(channelGroup);
                if (initChannels != null && initChannels.length > 0) {
                    for (String channelId : initChannels) {
                        // A channel's sound cannot be changed once the channel exists, so only
                        // missing channels are created.
                        if (notificationManager.getNotificationChannel(channelId) == null) {
                            NotificationChannel mChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
                            mChannel.setGroup("game_push_def_group");
                            mChannel.enableLights(true);
                            mChannel.enableVibration(true);
                            // The package name comes from FunSdk.getActivity(), so this step needs
                            // a current activity.
                            mChannel.setSound(Uri.parse("android.resource://" + FunSdk.getActivity().getPackageName() + "/raw/" + channelId), null);
                            notificationManager.createNotificationChannel(mChannel);
                            FunLog.d("initChannel " + Uri.parse("android.resource://" + FunSdk.getActivity().getPackageName() + "/raw/" + channelId).toString());
                        }
                    }
                }

                FunLog.d("initChannel success");
            }

            // Runs even when notificationManager is null; createBaseChannel does its own null
            // check.
            createBaseChannel();
        }
    }

    /**
     * Creates the fallback channel game_push_def_channel and its group only when that channel is
     * missing, so repeated calls do nothing further.
     */
    private static void createBaseChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) FunSdk.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

            //创建通道组
            if (notificationManager != null && notificationManager.getNotificationChannel("game_push_def_channel") == null) {
                NotificationChannelGroup channelGroup = new NotificationChannelGroup("game_push_def_group", "fcm_push_group");
                notificationManager.createNotificationChannelGroup(channelGroup);

                NotificationChannel mChannel = new NotificationChannel("game_push_def_channel", "fcm_push", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setGroup("game_push_def_group");
                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    /**
     * Schedules rather than posts: the data travels as Intent extras to the receiver. The alarm's
     * request code is notification.id, so sending again with an id that is already pending
     * replaces its extras (FLAG_UPDATE_CURRENT) and its alarm.
     */
    public static void sendLocalNotification(Context context, FPNotification notification) {
        createBaseChannel();//创建通知栏，8.0以上

        Intent intent = new Intent(LOCAL_NOTIFICATION_ACTION);
        intent.setPackage(context.getPackageName());

        intent.putExtra("package", context.getApplicationInfo().packageName);

        intent.putExtra("id", notification.id);
        intent.putExtra("title", notification.title);
        intent.putExtra("sub_title", notification.subTitle);
        intent.putExtra("message", notification.message);
        // notification_data holds the title, the custom data parsed as a JSON object, and the
        // source "local", serialized to a string. If building it throws, an empty object is sent,
        // so the key is always present.
        JSONObject jData = new JSONObject();
        try {
            jData.put(KEY_NOTIFICATION_DATA_TITLE, notification.title);
            jData.put(KEY_NOTIFICATION_DATA_DATA, FunJson.toJObject(notification.data));
            jData.put(KEY_NOTIFICATION_DATA_FROM, KEY_NOTIFICATION_DATA_LOCALE);
            intent.putExtra(KEY_NOTIFICATION_DATA, jData.toString());
        } catch (Exception e) {
            FunLog.w("FPPushInternal sendLocalNotification failed", e);
            intent.putExtra(KEY_NOTIFICATION_DATA, new JSONObject().toString());
        }

        intent.putExtra("imageUrl", notification.imageUrl);
        intent.putExtra("repeat", notification.repeat);
        intent.putExtra("delaySeconds", notification.delaySeconds);
        intent.putExtra("intervalSeconds", notification.intervalSeconds);

        // The explicit component makes the broadcast reach this receiver even though implicit
        // broadcasts to manifest receivers are restricted on newer Android versions.
        intent.setComponent(new ComponentName(context.getApplicationInfo().packageName, FP_NOTIFICATION_RECEIVER));


        try {
            // A name with exactly one dot loses its extension, so "bell.mp3" becomes "bell" and
            // matches the raw resource and channel id. Names such as "bell" or "a.b.mp3" pass
            // unchanged.
            if (notification.soundName != null) {
                if (notification.soundName.split("\\.").length == 2) {
                    intent.putExtra("soundName", notification.soundName.split("\\.")[0]);
                } else {
                    intent.putExtra("soundName", notification.soundName);
                }
            }
        } catch (Exception e) {
            FunLog.w("sendLocalNotification soundName null");
        }


        // The trigger time is now plus delaySeconds; a zero or negative delay fires right away.
        Calendar time = Calendar.getInstance();
        if (notification.delaySeconds > 0) {
            time.add(Calendar.SECOND, notification.delaySeconds);
        }

        AlarmManager alertManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Recorded so the cancel methods can rebuild this PendingIntent later.
        list.add(notification.id);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, notification.id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (alertManager != null) {
            if (notification.repeat) {
                // The interval is widened to long before multiplying, so 3600 seconds gives
                // 3,600,000 ms and large intervals do not overflow int.
                alertManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), (long) notification.intervalSeconds * 1000, alarmIntent);
            } else {
                try {
                    FunLog.i("sendLocalNotification time:" + time.getTimeInMillis());
                    alertManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), alarmIntent);
                } catch (Exception e) {
                    FunLog.e("sendLocalNotification error:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Removes notifications already shown in the tray and leaves scheduled alarms alone;
     * cancelAllNotifications is the method that stops alarms.
     */
    public static void clearAllNotifications(Activity activity) {
        FunLog.i("[FPNotification] cancelAllNotification");
        NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }


    /**
     * Reports whether the user allows notifications for the app as a whole, not for a single
     * channel.
     */
    public static boolean isNotificationEnabled(Context context) {
        boolean areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        FunLog.i("[FPNotification] isNotificationEnabled:{0}", areNotificationsEnabled);
        return areNotificationsEnabled;
    }

    /**
     * On 8.0 and later, opens the app's notification settings page. Below 8.0 the Intent gets no
     * action or target, so starting it throws and the catch opens the app details page instead.
     */
    public static void openNotificationSetting(Activity activity, NotificationPermissionListener mNotificationPermissionListener) {
        FPPushInternal.mNotificationPermissionListener = mNotificationPermissionListener;
        Intent intent = new Intent();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.getApplicationInfo().uid);
            } else {
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            }

            activity.startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_PERMISSION);
        } catch (Exception e) {
            FunLog.e("openNotificationSetting err", e);
            // The fallback reuses the same Intent, so the extras put above are sent along with the
            // details-page action.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_PERMISSION);
        }
    }

    /**
     * Base builder that uses the package name as its channel id and the app icon for both icons.
     * createNotification later overrides the small icon and the channel.
     */
    static NotificationCompat.Builder getNotificationBuilder(Context context) {
        NotificationCompat.Builder nBuilder = null;
        nBuilder = new NotificationCompat.Builder(context, context.getPackageName())
                .setSmallIcon(context.getApplicationInfo().icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= 26) {
            nBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        } else {
            nBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        return nBuilder;
    }

    /**
     * Posts a notification right away. The small icon is the drawable named PushConfig.FPUSH_ICON,
     * else the app icon. The accent color comes from the color named PushConfig.FPUSH_COLOR when
     * present. The channel is chosen by sound name. When imageUrl is set, a big picture is added
     * after the image downloads. Exceptions are logged, not thrown.
     */
    static void createNotification(Context context, PendingIntent contentIntent, String title, String subTitle, String message, String soundName, String imageUrl) {
        try {
            int smallIconId = context.getResources().getIdentifier(PushConfig.FPUSH_ICON, "drawable", context.getPackageName());
            FunLog.i("createNotification smallIconId = " + smallIconId);
            // getIdentifier returns 0 for a missing resource, so 0 means the custom icon is
            // absent.
            if (smallIconId == 0) {
                smallIconId = context.getApplicationInfo().icon;
            }
            int defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

            int color = context.getResources().getIdentifier(PushConfig.FPUSH_COLOR, "color", context.getPackageName());
            if (color != 0) {
                // The resource id is replaced by the resolved ARGB value. If that value is 0, the
                // color is treated as missing.
                color = context.getResources().getColor(color);
            }

            //如果8.0以上，下面设置声音无效

            //sound
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (soundName != null && !soundName.equalsIgnoreCase("")) {
                defaultSoundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName);

            }
            FunLog.i("createNotification defaultSoundUri = " + soundName);
            FunLog.i("createNotification defaultSoundUri = " + defaultSoundUri);

            final NotificationCompat.Builder nBuilder = getNotificationBuilder(context);
            nBuilder.setContentIntent(contentIntent)
                    .setSmallIcon(smallIconId)
                    .setDefaults(defaults);
            if (color != 0) {
                nBuilder.setColor(color);
            }
            nBuilder.setContentTitle(TextUtils.isEmpty(title) ? "" : title)
                    .setContentText(TextUtils.isEmpty(message) ? "" : message);
            if (!TextUtils.isEmpty(subTitle)) {
                nBuilder.setSubText(subTitle);
            }


            final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // From 8.0 on, the sound comes from the channel. The channel named soundName is used
            // when it exists, for example "bell" created by initChannel; otherwise the default
            // channel is used. Before 8.0 the sound URI is set on the builder instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationManager notificationManager = (NotificationManager) FunSdk.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

                if (!TextUtils.isEmpty(soundName) && notificationManager != null && notificationManager.getNotificationChannel(soundName) != null) {
                    nBuilder.setChannelId(soundName);//提前对音乐通道进行初始化
                    FunLog.i("createNotification setChannelId = " + soundName);


                } else {
                    nBuilder.setChannelId("game_push_def_channel");
                }
                nBuilder.setGroup("game_push_def_group");
            } else {
                nBuilder.setSound(defaultSoundUri);//默认声音
            }

            FunLog.i("createNotification imageUrl = " + imageUrl);
            if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                // The cache file name carries the current time, so separate downloads do not share
                // a file.
                File imgFile = new File(context.getCacheDir(), "push_" + System.currentTimeMillis());

                // Posting happens in the download callback, so an image notification appears only
                // after ImgLoader calls back. The callback decodes the file it receives.
                ImgLoader.download(imageUrl, imgFile, (file, error) -> {
                    nBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(BitmapFactory.decodeFile(file.getAbsolutePath())));
                    // The id is the current time cast to int, so each post gets a new id and does
                    // not replace an earlier notification.
                    int id = (int) System.currentTimeMillis();
                    if (nm != null) {
                        nm.notify(id, nBuilder.build());
                    }
                    wakeUpAndUnlock(context);
                });

            } else {
                Notification notification = nBuilder.build();
                if (nm != null) {
                    nm.notify((int) System.currentTimeMillis(), notification);
                }
                wakeUpAndUnlock(context);
            }

        } catch (Exception e) {
            FunLog.w("FPPushInternal createNotification failed", e);
        }
    }

    /**
     * Acquires a dim screen wake lock with ACQUIRE_CAUSES_WAKEUP, which turns the screen on at
     * acquire time, then releases it.
     */
    private static void wakeUpAndUnlock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            PowerManager.WakeLock wl = pm.newWakeLock
                    (PowerManager.SCREEN_DIM_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            //点亮屏幕
            wl.acquire(1000 * 60L);
            //释放
            wl.release();
        }
    }

    /**
     * Cancels every scheduled alarm in list by rebuilding the PendingIntent for each id from an
     * Intent equal to the scheduling one. Notifications already posted stay; clearAllNotifications
     * removes those.
     */
    public static void cancelAllNotifications(Context context) {
        FunLog.i("[FPNotification] clearAllNotificationAlarm");
        Intent intent = new Intent(LOCAL_NOTIFICATION_ACTION);
        intent.setPackage(context.getPackageName());
        intent.setComponent(new ComponentName(context.getApplicationInfo().packageName, FP_NOTIFICATION_RECEIVER));
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mAlarmManager != null) {
            // A null list is reloaded from the saved copy before use.
            if (list == null) {
                list = FPPushHelper.getList(context);
            }
            int len = list.size();
            for (int i = 0; i < len; i++) {
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), list.get(i), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                mAlarmManager.cancel(alarmIntent);
            }
            // The list is cleared only when AlarmManager was available, so the ids are kept if it
            // was not.
            list.clear();
        }
    }

    public static void cancelNotification(Context context, int id) {
        FunLog.i("[FPNotification] cancelNotification notificationId=" + id);
        Intent intent = new Intent(LOCAL_NOTIFICATION_ACTION);
        intent.setPackage(context.getPackageName());
        intent.setComponent(new ComponentName(context.getApplicationInfo().packageName, FP_NOTIFICATION_RECEIVER));
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mAlarmManager != null) {
            if (list == null) {
                list = FPPushHelper.getList(context);
            }
            // Only tracked ids are cancelled; an unknown id only logs a warning.
            if (list.contains(id)) {
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                mAlarmManager.cancel(alarmIntent);
                // Integer.valueOf makes this remove(Object), which deletes the id value;
                // remove(int) would delete by index instead.
                list.remove(Integer.valueOf(id));
            } else {
                FunLog.w("Not register notification: " + id);
            }

        }
    }

}

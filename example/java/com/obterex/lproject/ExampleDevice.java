package com.obterex.lproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.milavia.sdk.base.widget.toast.FunToastView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * What the player and the phone do in an example run, as calls to the pseudo-module "device":
 * background (the player leaves the game), wait {seconds} (time passes, alarms go off), tap (the
 * latest notification), fcm {data} (Firebase delivers a data message to the app's messaging
 * service), screen (what the phone shows: notifications, alarms set, the last permission request,
 * the last screen the SDK started), click {"text"} (the player taps what shows that text in the
 * SDK's views, the top one first), type {"hint", "text" or "code"} (types into the field showing
 * that hint; "code": the code the stand-in last sent to that address, as the player reads it),
 * page (the player agrees on the web page on screen, e.g. a sign-in page: the redirect its server
 * answers goes to the web view).
 */
public final class ExampleDevice {

    private ExampleDevice() {
    }

    /**
     * Before the game starts: the game's launcher activity is known, as its manifest would declare
     * it.
     */
    public static void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(app, ExampleActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    public static void act(ActivityController<ExampleActivity> game, String func, JSONObject params) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        switch (func) {
            case "background":
                game.pause().stop();
                break;
            case "wait":
                waitFor(alarms, params.optLong("seconds", 1));
                break;
            case "tap": {
                List<Notification> shown = shadowOf(nm).getAllNotifications();
                if (shown.isEmpty()) {
                    System.out.println("device: no notification to tap");
                    break;
                }
                Intent intent = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
                game.newIntent(intent).restart().resume();
                break;
            }
            case "fcm": {
                Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
                ResolveInfo service = app.getPackageManager().resolveService(intent, 0);
                Bundle extras = new Bundle();
                for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                    String key = it.next();
                    extras.putString(key, params.get(key).toString());
                }
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(service.serviceInfo.name);
                Robolectric.buildService(cls, intent.putExtras(extras)).create().startCommand(0, 1);
                break;
            }
            case "screen": {
                for (Notification n : shadowOf(nm).getAllNotifications()) {
                    System.out.println("screen: notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + "\" \"" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\" channel " + n.getChannelId());
                }
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    System.out.println("screen: alarm " + shadowOf(alarm.operation).getRequestCode() + " in "
                            + Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000.0) + " s, every " + alarm.getIntervalMs() / 1000 + " s");
                }
                ShadowActivity activity = shadowOf(game.get());
                ShadowActivity.PermissionsRequest asked = activity.getLastRequestedPermission();
                if (asked != null) {
                    System.out.println("screen: permission request " + String.join(",", asked.requestedPermissions) + " code " + asked.requestCode);
                }
                ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
                if (started != null) {
                    System.out.println("screen: started " + started.intent.getAction() + " " + started.intent.getExtras() + " code " + started.requestCode);
                }
                break;
            }
            case "page":
                followPage(game, "http://127.0.0.1:" + StubServer.port());
                break;
            case "click": {
                View view = find(topView(game), params.getString("text"), false);
                while (view != null && !view.hasOnClickListeners()) {
                    view = view.getParent() instanceof View ? (View) view.getParent() : null;
                }
                if (view == null) {
                    System.out.println("device: nothing to click shows \"" + params.getString("text") + "\"");
                } else {
                    view.performClick();
                }
                break;
            }
            case "type": {
                View field = find(topView(game), params.getString("hint"), true);
                String text = params.has("code") ? stubs.UserCenterStub.codeSentTo(params.getString("code")) : params.getString("text");
                if (field == null) {
                    System.out.println("device: no field \"" + params.getString("hint") + "\"");
                } else {
                    ((TextView) field).setText(text);
                }
                break;
            }
            default:
                System.out.println("device: no such action " + func);
        }
    }

    /**
     * The view on top of the game, which the player sees and touches (a toast lets touches through).
     */
    private static View topView(ActivityController<ExampleActivity> game) {
        ViewGroup content = game.get().findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i > 0; i--) {
            if (!(content.getChildAt(i) instanceof FunToastView)) return content.getChildAt(i);
        }
        return content;
    }

    /**
     * The shown text view (or, with hint, field) with that text or hint, the views drawn last (on
     * top) first.
     */
    private static View find(View view, String text, boolean hint) {
        if (view.getVisibility() != View.VISIBLE) return null;
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = find(((ViewGroup) view).getChildAt(i), text, hint);
            if (found != null) return found;
        }
        CharSequence shown = !(view instanceof TextView) ? null : hint ? ((TextView) view).getHint() : ((TextView) view).getText();
        return shown != null && text.equals(shown.toString()) && (!hint || view instanceof EditText) ? view : null;
    }

    /**
     * The player agrees on the web page on screen (a sign-in page): the redirect its server (the
     * stand-in at serverUrl) answers goes to the web view, as the page would send it.
     */
    public static void followPage(ActivityController<ExampleActivity> game, String serverUrl) throws Exception {
        WebView web = ExampleRun.findWebView(game.get().findViewById(android.R.id.content));
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        if (url == null) {
            System.out.println("device: no page on screen");
            return;
        }
        HttpURLConnection page = (HttpURLConnection) new URL(url.replace("http://127.0.0.1:18080", serverUrl)).openConnection();
        page.setInstanceFollowRedirects(false);
        String location = page.getHeaderField("Location");
        System.out.println("device: page " + page.getResponseCode() + (location == null ? "" : " to " + location));
        if (location != null) shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
    }

    /**
     * The alarms due within the next seconds (by the wall clock the SDK sets them by) go off, in
     * order; a repeating one is set again for its next time.
     */
    public static void waitFor(ShadowAlarmManager alarms, long seconds) {
        long until = System.currentTimeMillis() + seconds * 1000;
        for (int fired = 0; fired < 100; fired++) {
            ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
            if (next == null || next.getTriggerAtMs() > until) break;
            alarms.fireAlarm(next);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

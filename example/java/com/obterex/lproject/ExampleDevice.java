package com.obterex.lproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.tool.activity.PictureActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterex.sdk.account.view.widget.FPCheckBox;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StubServer;
import stubs.UserCenterStub;

/**
 * What the player and the phone do in an example run, as calls to the pseudo-module "device":
 * background (the player leaves the game), wait {seconds} (time passes: alarms go off, the clock moves on), tap (the
 * latest notification), fcm {data} (Firebase delivers a data message to the app's messaging
 * service), screen (what the phone shows: notifications, alarms set, the last permission request,
 * the last screen the SDK started), fold / unfold (the screen; see {@link #fold}); on the SDK's views
 * over the game and the dialog on top: look (the texts, fields, pages and numbered tappable images
 * of each, an image with the name of the picture it shows), type {field (a field's hint, else the
 * first field), text, or code_for: the last code the stand-in sent to that address}, click {text}
 * (the tappable view, or the link in a text, showing that text) or click {image: N or the
 * picture's name}, back (the back key); settings {name: value} changes the stand-ins' settings for
 * the rest of the run; page (the player agrees on the web page on screen, e.g. a sign-in page:
 * the redirect its server answers goes to the web view) or page {link} (taps the page's link
 * showing that text).
 * <p>
 * It also stands in for the apps that the SDK's picture screen (PictureActivity) starts for a
 * result, answered by {@link #step()}: the document picker (it picks PICTURE_FILE, made by the run,
 * by a content URI), the camera (it writes a picture) and the cropper (it scales the picture to
 * outputX x outputY in place), the user's taps on the permission dialogs; and for the home screen,
 * a web browser and the settings. No other app (QQ, say) is installed. System property
 * example.device: "ok" (default), "cancel" (each app is cancelled) or "deny" (permissions are
 * denied).
 */
public final class ExampleDevice {

    /**
     * The stand-in server of the run.
     */
    public static StubServer server;

    private static final String CROP = "com.android.camera.action.CROP";
    // the apps: the first three answer through their activity result
    private static final List<String> APPS = Arrays.asList(Intent.ACTION_OPEN_DOCUMENT, MediaStore.ACTION_IMAGE_CAPTURE, CROP,
            PackageManager.ACTION_REQUEST_PERMISSIONS, Intent.ACTION_MAIN, Intent.ACTION_VIEW,
            Settings.ACTION_APP_NOTIFICATION_SETTINGS, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    /** The picture the picker picks; calls may name it too. */
    public static final File PICTURE_FILE = new File(System.getProperty("java.io.tmpdir"), "fpx-example-picture.png");
    /** The document URI the picker answers with, reading PICTURE_FILE. */
    public static final Uri PICTURE = Uri.parse("content://com.obterex.lproject.documents/picture.png");

    private static final List<ActivityController<PictureActivity>> screens = new ArrayList<>();
    private static final List<Object> answered = new ArrayList<>();
    private static final Map<String, Bitmap> PICTURES = new HashMap<>();

    private ExampleDevice() {
    }

    public static String mode() {
        return System.getProperty("example.device", "ok");
    }

    /**
     * Before the game starts: the game's launcher activity is known, as its manifest would declare
     * it; the apps above are installed (starting anything else fails) and the picture is made.
     */
    public static void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(app, ExampleActivity.class);
        IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, launch);
        screens.clear();
        answered.clear();
        shadowOf(app).checkActivities(true);
        // Google's sign-in screen (its stand-in) comes with Play services
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, SignInActivity.class));
        for (String action : APPS) {
            ComponentName component = new ComponentName(action.equals(PackageManager.ACTION_REQUEST_PERMISSIONS)
                    ? app.getPackageManager().getPermissionControllerPackageName() : "com.obterex.lproject.device", action);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(action);
            if (action.equals(Intent.ACTION_MAIN)) filter.addCategory(Intent.CATEGORY_HOME);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addCategory(Intent.CATEGORY_OPENABLE);
            if (action.equals(Intent.ACTION_OPEN_DOCUMENT) || action.equals(CROP)) filter.addDataType("*/*");
            if (action.equals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) filter.addDataScheme("package");
            if (action.equals(Intent.ACTION_VIEW)) {
                filter.addCategory(Intent.CATEGORY_BROWSABLE);
                filter.addDataScheme("http");
                filter.addDataScheme("https");
            }
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        File picture = PICTURE_FILE;
        File made = File.createTempFile("fpx-example-picture", ".png");
        try (OutputStream out = new FileOutputStream(made)) {
            bitmap(400, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // whole at once: other runs may be reading it
        Files.move(made.toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(PICTURE, () -> {
            try {
                return new FileInputStream(picture);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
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
                Thread.sleep(params.optLong("seconds", 1) * 1000);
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
                followPage(game, "http://127.0.0.1:" + StubServer.port(), params.optString("link", null));
                break;
            case "fold":
            case "unfold":
                fold("fold".equals(func));
                break;
            case "look": {
                int[] images = new int[1];
                for (View root : roots(game)) look(root, images);
                break;
            }
            case "type": {
                EditText field = find(roots(game), EditText.class,
                        v -> !params.has("field") || String.valueOf(v.getHint()).toLowerCase().contains(params.optString("field").toLowerCase()));
                if (field == null) {
                    System.out.println("device: no field " + params.optString("field"));
                    break;
                }
                field.requestFocus();
                field.setText(params.has("code_for") ? UserCenterStub.codeFor(server, params.optString("code_for")) : params.optString("text"));
                break;
            }
            case "click": {
                Object image = params.opt("image");
                int[] n = {image instanceof Integer ? (Integer) image : -1};
                boolean clickedRow = false;
                View target = params.has("image")
                        ? find(roots(game), ImageView.class, v -> tappable(v) && (image instanceof String ? image.equals(picture(v)) : n[0]-- == 0))
                        : find(roots(game), TextView.class, v -> !(v instanceof EditText)
                        && v.getText().toString().trim().equalsIgnoreCase(params.optString("text").trim()) && handled(v));
                if (target == null && !params.has("image") && clickLink(roots(game), params.optString("text"))) break;
                while (target != null && !target.hasOnClickListeners() && target.getParent() instanceof View) {
                    View over = over(target);
                    if (over != null) { // a tap area laid over it
                        target = over;
                        break;
                    }
                    if (target.getParent() instanceof AbsListView) { // a row of a list
                        AbsListView list = (AbsListView) target.getParent();
                        int position = list.getPositionForView(target);
                        list.performItemClick(target, position, list.getItemIdAtPosition(position));
                        clickedRow = true;
                        break;
                    }
                    target = (View) target.getParent();
                }
                if (clickedRow) break;
                if (target == null || !target.isShown()) {
                    System.out.println("device: nothing to click for " + params);
                    break;
                }
                target.performClick();
                break;
            }
            case "settings": // the stand-ins' settings change (a server comes back): "" clears one
                for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (params.optString(key).isEmpty()) System.clearProperty(key);
                    else System.setProperty(key, params.optString(key));
                }
                break;
            case "back": // the game takes the key the SDK leaves: it closes
                game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                System.out.println("device: back key " + (game.get().isFinishing() ? "reached the game, which closes" : "taken by the SDK"));
                break;
            default:
                System.out.println("device: no such action " + func);
        }
    }

    /**
     * Whether a tap on the view does something: it or a view around it within its SDK view has a
     * click listener or is a list's row (a title does not, the same text on a button does; the SDK
     * view itself only swallows taps).
     */
    private static boolean handled(View view) {
        for (View v = view; v.getParent() instanceof View && ((View) v.getParent()).getId() != android.R.id.content; v = (View) v.getParent()) {
            if (v.hasOnClickListeners() || v.getParent() instanceof AbsListView || over(v) != null) return true;
        }
        return false;
    }

    /**
     * A view with a click listener laid over this one by its parent (a clear tap area over a text
     * and its arrow), or null.
     */
    private static View over(View view) {
        if (!(view.getParent() instanceof ViewGroup)) return null;
        ViewGroup parent = (ViewGroup) view.getParent();
        Rect under = new Rect();
        view.getHitRect(under);
        for (int i = parent.indexOfChild(view) + 1; i < parent.getChildCount(); i++) {
            View top = parent.getChildAt(i);
            Rect area = new Rect();
            top.getHitRect(area);
            if (top.hasOnClickListeners() && top.isShown() && area.contains(under)) return top;
        }
        return null;
    }

    /**
     * Taps the link showing the text inside a text (a document's name in the privacy popup).
     */
    private static boolean clickLink(List<View> roots, String text) {
        TextView shown = find(roots, TextView.class, v -> v.getText() instanceof Spanned && link((Spanned) v.getText(), text) != null);
        if (shown == null) return false;
        link((Spanned) shown.getText(), text).onClick(shown);
        return true;
    }

    private static ClickableSpan link(Spanned spanned, String text) {
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (text.contentEquals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)))) return span;
        }
        return null;
    }

    /**
     * The name of the picture the image shows, that of its file in the SDK views' assets without
     * "fp__" and ".png" (login_type_guest, checked_false, close), or null.
     */
    private static String picture(ImageView image) {
        if (!(image.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        try {
            for (String folder : new String[]{"fp_res", "fp_platform", "privacy_policy"}) {
                for (String file : assets.list(folder)) {
                    if (!file.endsWith(".png")) continue;
                    Bitmap picture = PICTURES.computeIfAbsent(folder + "/" + file, path -> {
                        try (InputStream in = assets.open(path)) {
                            return BitmapFactory.decodeStream(in);
                        } catch (IOException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                    if (picture.getWidth() != shown.getWidth() || picture.getHeight() != shown.getHeight()) { // loaded at a size
                        picture = Bitmap.createScaledBitmap(picture, shown.getWidth(), shown.getHeight(), true);
                    }
                    if (shown.sameAs(picture)) return file.replace("fp__", "").replace(".png", "");
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    private static boolean tappable(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) return view.isShown();
            if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 1) return false;
        }
        return false;
    }

    /**
     * Prints what a player sees of the views: texts, fields (hint and text), checkboxes' images
     * and the tappable images, numbered as click {image N} takes them.
     */
    private static void look(View view, int[] images) {
        if (!view.isShown()) return;
        if (view instanceof EditText) {
            System.out.println("screen: field [" + ((EditText) view).getHint() + "] \"" + ((EditText) view).getText() + "\"");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("screen: text \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof WebView) {
            System.out.println("screen: page " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ImageView && tappable(view)) {
            String picture = picture((ImageView) view);
            System.out.println("screen: image " + images[0]++ + (picture == null ? "" : " " + picture) + (view.getParent() instanceof FPCheckBox
                    ? " (checkbox, " + (((FPCheckBox) view.getParent()).getChecked() ? "ticked)" : "not ticked)") : ""));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            look(child((ViewGroup) view, i), images);
        }
    }

    /**
     * The i-th child; over the game (android.R.id.content) the topmost view comes first.
     */
    private static View child(ViewGroup group, int i) {
        return group.getChildAt(group.getId() == android.R.id.content ? group.getChildCount() - 1 - i : i);
    }

    /**
     * Where the player looks: the dialog shown last (in a window of its own), the popup shown last
     * (a drop-down list, a tip) over the game's window.
     */
    private static List<View> roots(ActivityController<ExampleActivity> game) {
        List<View> roots = new java.util.ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) roots.add(popup.getContentView());
        roots.add(game.get().findViewById(android.R.id.content));
        return roots;
    }

    private static <T extends View> T find(List<View> roots, Class<T> type, java.util.function.Predicate<T> test) {
        for (View root : roots) {
            T found = find(root, type, test);
            if (found != null) return found;
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type, java.util.function.Predicate<T> test) {
        if (type.isInstance(view) && view.isShown() && test.test(type.cast(view))) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(child((ViewGroup) view, i), type, test);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The player agrees on the web page on screen (a sign-in page), or taps its link showing the
     * text link (null for none): the page (the stand-in at serverUrl) is fetched, and the link and
     * the redirect its server answers go to the web view, as the page would send them.
     */
    public static void followPage(ActivityController<ExampleActivity> game, String serverUrl, String link) throws Exception {
        WebView web = ExampleRun.findWebView(game.get().findViewById(android.R.id.content));
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        if (url == null) {
            System.out.println("device: no page on screen");
            return;
        }
        if (link != null) {
            String html;
            try (InputStream in = new URL(url.replace("http://127.0.0.1:18080", serverUrl)).openStream()) {
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher a = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(link) + "</a>").matcher(html);
            if (!a.find()) {
                System.out.println("device: no link " + link + " on the page");
                return;
            }
            url = a.group(1).replace("&amp;", "&");
            if (shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) return;
        }
        HttpURLConnection page = (HttpURLConnection) new URL(url.replace("http://127.0.0.1:18080", serverUrl)).openConnection();
        page.setInstanceFollowRedirects(false);
        String location = page.getHeaderField("Location");
        System.out.println("device: page " + page.getResponseCode() + (location == null ? "" : " to " + location));
        page.disconnect();
        if (location == null && link != null) {
            web.loadUrl(url);
        } else if (location != null && !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location)) {
            web.loadUrl(location);
        }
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

    /** Opens the screens the game started and answers what they ask for; call it repeatedly. */
    public static void step() throws Exception {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (isPictureScreen(started)) {
                screens.add(Robolectric.buildActivity(PictureActivity.class, started).setup());
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing() && !answered.contains(dialog)) {
            answered.add(dialog);
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        for (ActivityController<PictureActivity> screen : new ArrayList<>(screens)) {
            Activity activity = screen.get();
            if (activity.isFinishing()) {
                screens.remove(screen);
                screen.pause().stop().destroy();
                continue;
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null && !answered.contains(asked)) {
                answered.add(asked);
                boolean grant = "ok".equals(mode());
                if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] results = new int[asked.requestedPermissions.length];
                Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            }
            // the started-for-result queue is shared: only the picture screen's own entries are taken
            ShadowActivity.IntentForResult request;
            while ((request = shadowOf(activity).peekNextStartedActivityForResult()) != null
                    && (APPS.subList(0, 4).contains(request.intent.getAction()) || isPictureScreen(request.intent))) {
                shadowOf(activity).getNextStartedActivityForResult();
                if (APPS.subList(0, 3).contains(request.intent.getAction())) {
                    shadowOf(activity).receiveResult(request.intent, "cancel".equals(mode()) ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer(request.intent));
                }
            }
        }
    }

    /**
     * Folds (smallest width 400dp) or unfolds (700dp) the screen: the game activity, which handles
     * the change itself, hears the new configuration.
     */
    public static void fold(boolean fold) {
        Activity game = FunSdk.getActivity();
        Configuration config = new Configuration(game.getResources().getConfiguration());
        config.smallestScreenWidthDp = fold ? 400 : 700;
        game.onConfigurationChanged(config);
    }

    private static Intent answer(Intent request) throws Exception {
        if ("cancel".equals(mode())) return null;
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        if (Intent.ACTION_OPEN_DOCUMENT.equals(request.getAction())) {
            return new Intent().setData(PICTURE);
        }
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture;
        if (CROP.equals(request.getAction())) {
            try (InputStream in = resolver.openInputStream(request.getData())) {
                picture = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in),
                        request.getIntExtra("outputX", 0), request.getIntExtra("outputY", 0), true);
            }
        } else {
            picture = bitmap(640, 480);
        }
        try (OutputStream out = resolver.openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent();
    }

    private static Bitmap bitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        return bitmap;
    }

    static boolean isPictureScreen(Intent intent) {
        return intent.getComponent() != null && PictureActivity.class.getName().equals(intent.getComponent().getClassName());
    }
}

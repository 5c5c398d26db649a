package com.obterex.lproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the player sees and does on the SDK's views, as calls to the pseudo-module "ui": show
 * (prints the texts and pages of the views over the game), tap {text} (a button, or a link in a
 * text, showing that text), page {url} (the top web page goes to that address, as its links do:
 * its client sees the URL first), back (the back key).
 */
final class ExampleUi {

    private ExampleUi() {
    }

    static void act(Activity game, String func, JSONObject params) {
        ViewGroup content = game.findViewById(android.R.id.content);
        switch (func) {
            case "show":
                for (int i = 0; i < content.getChildCount(); i++) {
                    View v = content.getChildAt(i);
                    if (!v.isShown()) continue;
                    List<String> texts = new ArrayList<>();
                    List<WebView> pages = new ArrayList<>();
                    collect(v, texts, pages);
                    System.out.println("screen: " + v.getClass().getSimpleName() + " " + texts);
                    for (WebView page : pages) {
                        System.out.println("screen: page " + shadowOf(page).getLastLoadedUrl());
                    }
                }
                break;
            case "tap":
                if (!tap(content, params.optString("text"))) {
                    System.out.println("ui: nothing shows \"" + params.optString("text") + "\"");
                }
                break;
            case "page": {
                List<WebView> pages = new ArrayList<>();
                collect(content, new ArrayList<>(), pages);
                if (pages.isEmpty()) {
                    System.out.println("ui: no page shows");
                    break;
                }
                WebView page = pages.get(pages.size() - 1);
                String url = params.optString("url");
                if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url)) {
                    page.loadUrl(url);
                }
                break;
            }
            case "back":
                game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            default:
                System.out.println("ui: no such action " + func);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void collect(View v, List<String> texts, List<WebView> pages) {
        if (!v.isShown()) return;
        if (v instanceof WebView) {
            pages.add((WebView) v);
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts, pages);
            }
        }
    }

    /** The topmost view showing the text is tapped. */
    private static boolean tap(View v, String text) {
        if (!v.isShown()) return false;
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        if (!(v instanceof TextView)) return false;
        CharSequence shown = ((TextView) v).getText();
        if (text.contentEquals(shown)) {
            return v.performClick();
        }
        if (shown instanceof Spanned) {
            Spanned spanned = (Spanned) shown;
            for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                if (text.contentEquals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)))) {
                    span.onClick(v);
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * Turns JavaScript alert, confirm and prompt calls into native dialogs, and sorts each scroll
 * change into reaching the page end, sitting at the top or plain scrolling, reporting it to one
 * optional listener.
 */
package com.obterex.sdk.webView.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.widget.fun_view.FunWebView;

public class FunH5WebView extends FunWebView {
    /**
     * Null means scroll changes are only passed to the superclass.
     */
    private FunH5WebView.OnScrollChangeListener mOnScrollChangeListener;

    public FunH5WebView(Context context) {
        super(context);
        // The chrome client is set once here; replacing it elsewhere would drop these dialogs.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(getContext())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            result.confirm();
                        })
                        .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            result.cancel();
                        })
                        .setCancelable(false).show();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Confirm reuses the alert dialog, so OK yields true and Cancel yields false in
                // the page.
                return onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Padding is in raw pixels, not density-scaled.
                layout.setPaddingRelative(30, 30, 30, 30);
                TextView text = new TextView(context);
                text.setText(message);
                layout.addView(text, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                EditText edit = new EditText(context);
                edit.setFocusable(true);
                edit.setText(defaultValue);
                layout.addView(edit, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(layout);
                builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    String defText = null;
                    if (edit.getText() != null) {
                        defText = edit.getText().toString();
                    }
                    result.confirm(defText);
                });
                builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    result.cancel();
                });
                builder.setCancelable(false);
                builder.show();
                return true;
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, no end, top or scroll classification is done.
        if (mOnScrollChangeListener == null) return;
        // Content height times scale gives pixels: content 1000 at scale 2 is 2000, and a 1200 px
        // view at scrollY 770 reaches 1970, within 40, so onPageEnd fires. End is checked before
        // top, so a page shorter than the view reports an end even at scrollY 0.
        if (Math.abs(getContentHeight() * getScale() - (getHeight() + getScrollY())) < 40) { // 几乎在底部了,差40的偏移量
            mOnScrollChangeListener.onPageEnd(l, t, oldl, oldt);
        } else if (getScrollY() == 0) {
            mOnScrollChangeListener.onPageTop(l, t, oldl, oldt);
        } else {
            mOnScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setScrollChangeListener(FunH5WebView.OnScrollChangeListener mOnScrollChangeListener) {
        this.mOnScrollChangeListener = mOnScrollChangeListener;
    }

    /**
     * Each scroll change calls exactly one of these three methods.
     */
    public interface OnScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}

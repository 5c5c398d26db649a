/*
 * Sets the text and then lowers the text size one pixel at a time, starting from the view's
 * current size, until a measurement fits. Each measurement uses a copy of the view's paint and the
 * space inside the compound padding. The size found is applied in pixels. Single-line mode
 * compares the text width and the font height; multi-line mode wraps the text with a StaticLayout
 * that uses the view's line spacing and font-padding settings.
 */
package com.milavia.sdk.base.utils;

import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Sets a text and shrinks the text size until it fits in width x height. A width or height that
 * is not positive (not measured yet, MATCH_PARENT, WRAP_CONTENT) is not a limit.
 */
public final class FunTvUtil {

	private static final float MIN_TEXT_SIZE_PX = 1f;

	private FunTvUtil() { }

	/**
	 * One line.
	 */
	public static void autoFitText(TextView tv, String text, int width, int height) {
		autoFitText(tv, text, (float) width, (float) height);
	}

	public static void autoFitText(TextView tv, String text, float width, float height) {
		fit(tv, text, width, height, false);
	}

	/**
	 * Several lines, wrapped at the width.
	 */
	public static void autoFitMoreLine(TextView tv, String text, int width, int height) {
		autoFitMoreLine(tv, text, (float) width, (float) height);
	}

	public static void autoFitMoreLine(TextView tv, String text, float width, float height) {
		fit(tv, text, width, height, true);
	}

	private static void fit(TextView tv, String text, float width, float height, boolean multiLine) {
		tv.setText(text);
		// Empty text, or no limit in either direction, means there is nothing to fit; the text has
		// still been set.
		if (TextUtils.isEmpty(text) || (width <= 0 && height <= 0)) return;
		// Compound padding includes the space taken by drawables, so a width of 100 with 10 px
		// padding on each side leaves 80 px for the text.
		float maxW = width - tv.getCompoundPaddingLeft() - tv.getCompoundPaddingRight();
		float maxH = height - tv.getCompoundPaddingTop() - tv.getCompoundPaddingBottom();
		// Trial sizes go on this copy so the view's own paint is unchanged until the final
		// setTextSize.
		TextPaint paint = new TextPaint(tv.getPaint());
		float size = tv.getTextSize();
		// The loop ends on the first size that fits, or on the first size at or below 1 px, which
		// is kept even if it does not fit. For example, starting at 24 with 21 as the first
		// fitting size takes three steps.
		while (size > MIN_TEXT_SIZE_PX && !fits(tv, paint, text, size, width > 0 ? maxW : -1,
				height > 0 ? maxH : -1, multiLine)) {
			size -= 1f;
		}
		// getTextSize returns pixels, so the result is set in COMPLEX_UNIT_PX. It is skipped when
		// the size did not change.
		if (size != tv.getTextSize()) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	// maxW or maxH < 0: no limit
	@SuppressWarnings("deprecation")
	private static boolean fits(TextView tv, TextPaint paint, String text, float size, float maxW,
								float maxH, boolean multiLine) {
		paint.setTextSize(size);
		// Without a width limit there is nothing to wrap against, so multi-line mode falls back to
		// the single-line checks.
		if (!multiLine || maxW < 0) {
			Paint.FontMetrics fm = paint.getFontMetrics();
			return (maxW < 0 || paint.measureText(text) <= maxW)
					&& (maxH < 0 || fm.descent - fm.ascent <= maxH);
		}
		// A width under one pixel cannot hold a line, so it never fits and shrinking continues
		// down to the floor.
		if (maxW < 1) return false;
		int w = (int) maxW;
		StaticLayout layout;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, w)
					.setLineSpacing(tv.getLineSpacingExtra(), tv.getLineSpacingMultiplier())
					.setIncludePad(tv.getIncludeFontPadding())
					.build();
		} else {
			layout = new StaticLayout(text, paint, w, Layout.Alignment.ALIGN_NORMAL,
					tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding());
		}
		return maxH < 0 || layout.getHeight() <= maxH;
	}
}

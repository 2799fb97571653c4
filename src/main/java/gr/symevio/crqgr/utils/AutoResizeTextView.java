/*
 * Fits a TextView's text into its box. On each layout pass the text is measured with a
 * StaticLayout at decreasing sizes, and the first size whose height fits is applied. The size last
 * set through setTextSize is the ceiling. AutoResizeTextButton uses the same routine.
 */
package gr.symevio.crqgr.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks, from the size last set, until it fits the view.
 */
public class AutoResizeTextView extends TextView {

	/**
	 * Lower bound in pixels. The loop stops here even if the text is still taller than the view.
	 */
	private static final float MIN_TEXT_SIZE = 8;
	private float baseTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseTextSize = getTextSize();
	}

	public void setFixedText(String text) {
		setText(text);
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		baseTextSize = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Layout is where the size is chosen, so every text change must trigger one.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		float size = fittingTextSize(this, baseTextSize);
		if (size != getTextSize()) {
			// Goes through super so the fitted size does not replace baseTextSize. Otherwise every
			// pass would start from the last shrunk size and the text could never grow back.
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	/**
	 * The largest size, from baseTextSize down in steps of one pixel, at which the view's text fits
	 * its inner height; the current size while the view has no size yet.
	 */
	static float fittingTextSize(TextView view, float baseTextSize) {
		int width = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
		int height = view.getHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom();
		if (width <= 0 || height <= 0) {
			return view.getTextSize();
		}
		// Works on a copy of the paint, so trying sizes does not change what the view draws.
		TextPaint paint = new TextPaint(view.getPaint());
		float size = baseTextSize;
		paint.setTextSize(size);
		// Each step builds a new layout at the inner width. Example: with a base of 20 px and text
		// that first fits at 16 px, the loop tries 20, 19, 18, 17 and 16, then returns 16.
		while (size > MIN_TEXT_SIZE && new StaticLayout(view.getText(), paint, width,
				Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true).getHeight() > height) {
			size--;
			paint.setTextSize(size);
		}
		return size;
	}
}

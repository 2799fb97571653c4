/*
 * A button that shrinks its text to fit its box on every layout pass, using the fitting routine of
 * AutoResizeTextView. It also pairs the text it shows with a separate value string that answer
 * checks can read.
 */
package gr.symevio.crqgr.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * An answer button whose text shrinks to fit, and which keeps a value apart from the text it shows.
 */
public class AutoResizeTextButton extends Button {

	/**
	 * The size the fit starts from. Only setTextSize updates it, so shrinking done in onLayout
	 * never lowers this ceiling.
	 */
	private float baseTextSize;
	private String buttonValue;

	public AutoResizeTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseTextSize = getTextSize();
	}

	public void setButtonText(String text, String value) {
		setText(text);
		buttonValue = value;
	}

	public String getButtonValue() {
		return buttonValue;
	}

	/**
	 * Changes only the shown text; the value stays.
	 */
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
		// A new text may need a different size, so a new layout pass is requested to refit it.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		float size = AutoResizeTextView.fittingTextSize(this, baseTextSize);
		if (size != getTextSize()) {
			// Calls super directly, so baseTextSize keeps the size the caller asked for rather
			// than the shrunk one.
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}

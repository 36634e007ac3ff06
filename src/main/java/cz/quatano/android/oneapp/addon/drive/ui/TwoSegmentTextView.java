/*
 * Composite view that inflates a layout with two text views, a value and a caption, into itself
 * and fills them from XML attributes or from setters. Every constructor calls init, which looks up
 * both text views, so the setters and getters can use them from then on. The getters return the
 * current text as a String, or null when the TextView reports no text.
 */
package cz.quatano.android.oneapp.addon.drive.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;

/**
 * Shows value with caption.
 */
public class TwoSegmentTextView extends RelativeLayout {

	TextView mValue;
	TextView mCaption;

	public TwoSegmentTextView(Context context) {
		super(context);
		init(null);
	}

	public TwoSegmentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public TwoSegmentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TwoSegmentTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	private void init(@Nullable AttributeSet attrs) {
		// Inflating with this as the parent attaches the layout's views as children, so the
		// findViewById calls below search those children.
		inflate(getContext(), R.layout.drive_view_two_segment_text_view, this);
		mValue = (TextView) findViewById(R.id.txt_value);
		mCaption = (TextView) findViewById(R.id.txt_caption);

		// Only the XML constructors pass attributes; the plain constructor passes null and keeps
		// the layout's own text and sizes.
		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SegmentTextView);

			if (typedArray != null) {
				String value = typedArray.getString(R.styleable.SegmentTextView_value);
				if (value != null) {
					mValue.setText(value);
				}

				String caption = typedArray.getString(R.styleable.SegmentTextView_caption);
				if (caption != null) {
					mCaption.setText(caption);
				}

				// A default of -1 marks the attribute as absent. A set size, e.g. 24 px, is
				// already converted to pixels, so it is applied with COMPLEX_UNIT_PX to avoid
				// being scaled a second time.
				float valueSize = typedArray.getDimensionPixelSize(R.styleable.SegmentTextView_text_size, -1);
				if (valueSize != -1) {
					mValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
				}

				float captionSize = typedArray.getDimensionPixelSize(R.styleable.SegmentTextView_text_size_caption, -1);
				if (captionSize != -1) {
					mCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, captionSize);
				}

				// Recycling returns the array for reuse, so it must come after every read above.
				typedArray.recycle();
			}
		}
	}

	public void setValueText(String text) {
		mValue.setText(text);
	}

	public void setValueText(Spanned text) {
		mValue.setText(text);
	}

	@Nullable
	public String getValueText() {
		final CharSequence text = mValue.getText();
		return text != null ? text.toString() : null;
	}

	@Nullable
	public String getCaptionText() {
		final CharSequence text = mCaption.getText();
		return text != null ? text.toString() : null;
	}

	public void setCaptionText(String text) {
		mCaption.setText(text);
	}
}

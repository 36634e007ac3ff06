/*
 * Composite view that inflates a value, unit and caption layout into itself and lets callers set
 * or read each part as text. Optional SegmentTextView XML attributes supply the starting texts and
 * the pixel sizes of the value and caption during construction; the unit size comes only from the
 * layout. Afterwards all changes go through the setters.
 */
package cz.quatano.android.oneapp.addon.drive.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;

public class ThreeSegmentTextView extends RelativeLayout {

    /**
     * Looked up once in init, which every constructor runs, so these are set before any setter or
     * getter can be called.
     */
    TextView mValue;
    TextView mUnit;
    TextView mCaption;

    public ThreeSegmentTextView(Context context) {
        super(context);
        // Passing null skips the attribute block, leaving the inflated layout's own texts and
        // sizes.
        init(null);
    }

    public ThreeSegmentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ThreeSegmentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThreeSegmentTextView(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        // Using this view as the inflate root adds the children to it, so the findViewById calls
        // below resolve against this view.
        inflate(getContext(), R.layout.drive_view_three_segment_text_view, this);

        mValue = (TextView) findViewById(R.id.txt_value);
        mUnit = (TextView) findViewById(R.id.txt_unit);
        mCaption = (TextView) findViewById(R.id.txt_caption);

        // Set attributes given in XML
        if (null != attrs) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.SegmentTextView);
            if (null != arr) {

                // A null result means the attribute was not given, so the text from the layout is
                // kept.
                String value = arr.getString(R.styleable.SegmentTextView_value);
                if (null != value)
                    mValue.setText(value);

                String unit = arr.getString(R.styleable.SegmentTextView_unit);
                if (null != unit)
                    mUnit.setText(unit);

                String caption = arr.getString(R.styleable.SegmentTextView_caption);
                if (null != caption)
                    mCaption.setText(caption);

                // -1 marks an absent attribute; an explicit size is set in pixels so the resolved
                // dimension is not scaled a second time.
                float size = arr.getDimensionPixelSize(R.styleable.SegmentTextView_text_size, -1);
                if (-1.0f != size)
                    mValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

                size = arr.getDimensionPixelSize(R.styleable.SegmentTextView_text_size_caption, -1);
                if (-1.0f != size)
                    mCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                // Recycled last, since the array must not be read after recycling.
                arr.recycle();
            }
        }
    }

    public void setValueText(String text){
        mValue.setText(text);
    }

    @Nullable
    public String getValueText() {
        CharSequence value = mValue.getText();
        // Returns the plain string form of what the view shows, or null if the text view returns
        // null.
        return value != null ? value.toString() : null;
    }
    
    public void setValueText(CharSequence text){
        mValue.setText(text);
    }

    public void setUnitText(String text){
        mUnit.setText(text);
    }

    @Nullable
    public String getUnitText() {
        CharSequence unit = mUnit.getText();
        return unit != null ? unit.toString() : null;
    }
    
    public void setUnitText(CharSequence text){
        mUnit.setText(text);
    }

    public void setCaptionText(String text) {
        mCaption.setText(text);
    }
    @Nullable
    public String getCaptionText() {
        CharSequence captionText = mCaption.getText();
        return captionText != null ? captionText.toString() : null;
    }
    /**
     * Overload for non-String text such as styled sequences; a String argument resolves to the
     * String overload instead.
     */
    public void setCaptionText(CharSequence text){
        mCaption.setText(text);
    }
}

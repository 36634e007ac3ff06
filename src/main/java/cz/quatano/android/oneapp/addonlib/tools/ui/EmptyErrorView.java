package cz.quatano.android.oneapp.addonlib.tools.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.addonlib.R;

/**
 * Common view for empty, error or information view.
 *
 * Shows image and texts about errors or when view is empty.
 */

public class EmptyErrorView extends FrameLayout {

    /**
     * Image view for drawable.
     */
    private ImageView mImageView;

    /**
     * Title view for text data.
     */
    private TextView mTitle;

    /**
     * Message view for description.
     */
    private TextView mMessage;

    /**
     * Every constructor ends in init(), so the child views exist before any setter can be called.
     */
    public EmptyErrorView(Context context) {
        super(context);
        init(null);
    }

    public EmptyErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmptyErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * This constructor is only usable on API 21 and later. The others cover older devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EmptyErrorView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    /**
     * Helper for inflating of layout and retrieve data used for view
     * construction.
     *
     * @param attrs attribute set with custom attributes.
     */
    private void init(@Nullable AttributeSet attrs) {
        // The layout is attached to this FrameLayout, so the findViewById calls below work only
        // after this line.
        LayoutInflater.from(getContext()).inflate(R.layout.app_include_empty,
                this);

        // The layout must contain these three IDs. Otherwise the fields are null and the setters
        // throw.
        mImageView = (ImageView) findViewById(R.id.image);
        mTitle = (TextView) findViewById(R.id.txt_title_error);
        mMessage = (TextView) findViewById(R.id.txt_description_error);

        // check if any custom args were given
        if (attrs != null) {
            // Attribute values only override the layout's defaults. Absent attributes leave the
            // inflated content as it is.
            TypedArray a = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.EmptyErrorView);
            if (a != null) {
                // image drawable
                Drawable icon =
                        a.getDrawable(R.styleable.EmptyErrorView_empty_image);
                // getDrawable and getString return null when an attribute is not set, hence the
                // checks.
                if (icon != null) {
                    mImageView.setImageDrawable(icon);
                }

                // texts
                String title =
                        a.getString(R.styleable.EmptyErrorView_empty_title);
                if (title != null) {
                    mTitle.setText(title);
                }

                String message =
                        a.getString(R.styleable.EmptyErrorView_empty_message);
                if (message != null) {
                    mMessage.setText(message);
                }
                // The TypedArray is recycled only after all reads are done, and it must not be
                // used afterwards.
                a.recycle();
            }
        }
    }

    /**
     * Sets drawable icon of view.
     *
     * @param icon icon to be displayed by image view.
     */
    public void setImageDrawable(Drawable icon) {
        // Passing null clears the image.
        mImageView.setImageDrawable(icon);
    }

    /**
     * Gets used icon by image view.
     *
     * @return drawable resource used by image view. Can be null.
     */
    public Drawable getImageDrawable() {
        // Returns whatever the ImageView holds, including a drawable set by the layout.
        return mImageView.getDrawable();
    }

    /**
     * Set title of message in view.
     *
     * @param title any string to be shown in view.
     */
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    /**
     * Gets used text by title.
     *
     * @return string resource used by title text view.
     */
    public CharSequence getTitle() {
        return mTitle.getText();
    }

    /**
     * Set message description in view.
     *
     * @param message any string to be shown in view.
     */
    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    /**
     * Gets used text by message description.
     *
     * @return string resource used by message description.
     */
    public CharSequence getMessage() {
        return mMessage.getText();
    }
}

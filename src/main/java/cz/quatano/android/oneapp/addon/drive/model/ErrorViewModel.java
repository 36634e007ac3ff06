/*
 * Holds an image, title and message for an error view, with value-based equality and hashing over
 * all three.
 */
package cz.quatano.android.oneapp.addon.drive.model;

import android.graphics.drawable.Drawable;

public class ErrorViewModel {
    private Drawable mImage;
    private CharSequence mTitle;
    private CharSequence mMessage;

    /**
     * Title and message come in as String but are stored and returned as CharSequence.
     */
    public ErrorViewModel(final Drawable image, final String title, final String message) {
        mImage   = image;
        mTitle   = title;
        mMessage = message;
    }

    /**
     * Leaves all three fields null until the setters are called, so the getters return null until
     * then.
     */
    public ErrorViewModel() {
    }

    public Drawable getImage() {
        return mImage;
    }

    public void setImage(final Drawable pImage) {
        mImage = pImage;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(final String pTitle) {
        mTitle = pTitle;
    }

    public CharSequence getMessage() {
        return mMessage;
    }

    public void setMessage(final String pMessage) {
        mMessage = pMessage;
    }

    /**
     * Two models are equal only when they are the same class and each field is either null in both
     * or equal by its own equals; the image is compared with Drawable's equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ErrorViewModel that = (ErrorViewModel) o;

        if (mImage != null ? !mImage.equals(that.mImage) : that.mImage != null) {
            return false;
        }
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) {
            return false;
        }
        return mMessage != null ? mMessage.equals(that.mMessage) : that.mMessage == null;
    }

    /**
     * Combines the three field hashes with the usual 31 multiplier, counting null as 0, so models
     * that are equal hash alike.
     */
    @Override
    public int hashCode() {
        int result = mImage != null ? mImage.hashCode() : 0;
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mMessage != null ? mMessage.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ErrorViewModel{" +
               "mImage=" + mImage +
               ", mTitle=" + mTitle +
               ", mMessage=" + mMessage +
               '}';
    }
}

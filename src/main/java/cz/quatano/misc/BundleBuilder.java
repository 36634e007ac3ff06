/*
 * Fluent wrapper around one Bundle. Each put method stores a value under a key and returns the
 * same builder, so calls can be chained and ended with build. The builder keeps no copy of its
 * own; build hands out the very Bundle it has been filling.
 */
package cz.quatano.misc;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Size;
import android.util.SizeF;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;

public class BundleBuilder {
    /**
     * Created in the constructor and never replaced, so every put and build on one builder works
     * on the same Bundle.
     */
    private Bundle mBundle;


    public BundleBuilder() {
        mBundle = new Bundle();
    }



    /**
     * Returns the live Bundle, not a snapshot. Puts made through the builder after build still
     * change the Bundle already returned, and a second build returns the same object.
     */
    public Bundle build() {
        return mBundle;
    }

    public BundleBuilder putStringArray(@Nullable String key, @Nullable String[] value) {
        // As with every put here, a key already present is overwritten, even when the earlier
        // value had another type.
        mBundle.putStringArray(key, value);
        return this;
    }

    public BundleBuilder putInt(@Nullable String key, int value) {
        mBundle.putInt(key, value);
        return this;
    }

    public BundleBuilder putLong(@Nullable String key, long value) {
        mBundle.putLong(key, value);
        return this;
    }

    public BundleBuilder putDouble(@Nullable String key, double value) {
        mBundle.putDouble(key, value);
        return this;
    }

    public BundleBuilder putString(@Nullable String key, @Nullable String value) {
        mBundle.putString(key, value);
        return this;
    }

    public BundleBuilder putIntArray(@Nullable String key, @Nullable int[] value) {
        mBundle.putIntArray(key, value);
        return this;
    }

    public BundleBuilder putLongArray(@Nullable String key, @Nullable long[] value) {
        mBundle.putLongArray(key, value);
        return this;
    }

    public BundleBuilder putDoubleArray(@Nullable String key, @Nullable double[] value) {
        mBundle.putDoubleArray(key, value);
        return this;
    }

    public BundleBuilder putBoolean(@Nullable String key, boolean value) {
        mBundle.putBoolean(key, value);
        return this;
    }

    public BundleBuilder putByte(@Nullable String key, byte value) {
        mBundle.putByte(key, value);
        return this;
    }

    public BundleBuilder putChar(@Nullable String key, char value) {
        mBundle.putChar(key, value);
        return this;
    }

    public BundleBuilder putShort(@Nullable String key, short value) {
        mBundle.putShort(key, value);
        return this;
    }

    public BundleBuilder putFloat(@Nullable String key, float value) {
        mBundle.putFloat(key, value);
        return this;
    }

    public BundleBuilder putCharSequence(@Nullable String key, @Nullable CharSequence value) {
        mBundle.putCharSequence(key, value);
        return this;
    }

    /**
     * A null value is still stored as a mapping, so the Bundle reports the key as present.
     */
    public BundleBuilder putParcelable(@Nullable String key, @Nullable Parcelable value) {
        mBundle.putParcelable(key, value);
        return this;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BundleBuilder putSize(@Nullable String key, @Nullable Size value) {
        mBundle.putSize(key, value);
        return this;
    }

    /**
     * Same API 21 requirement as putSize, with no runtime check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BundleBuilder putSizeF(@Nullable String key, @Nullable SizeF value) {
        mBundle.putSizeF(key, value);
        return this;
    }

    public BundleBuilder putParcelableArray(@Nullable String key, @Nullable Parcelable[] value) {
        mBundle.putParcelableArray(key, value);
        return this;
    }

    /**
     * The wildcard lets a list of any Parcelable subtype be stored; it is read back with
     * getParcelableArrayList.
     */
    public BundleBuilder putParcelableArrayList(@Nullable String key, @Nullable ArrayList<? extends Parcelable> value) {
        mBundle.putParcelableArrayList(key, value);
        return this;
    }

    /**
     * Stores a SparseArray whose int keys map to Parcelables.
     */
    public BundleBuilder putSparseParcelableArray(@Nullable String key, @Nullable SparseArray<? extends Parcelable> value) {
        mBundle.putSparseParcelableArray(key, value);
        return this;
    }

    public BundleBuilder putIntegerArrayList(@Nullable String key, @Nullable ArrayList<Integer> value) {
        mBundle.putIntegerArrayList(key, value);
        return this;
    }

    public BundleBuilder putStringArrayList(@Nullable String key, @Nullable ArrayList<String> value) {
        mBundle.putStringArrayList(key, value);
        return this;
    }

    public BundleBuilder putCharSequenceArrayList(@Nullable String key, @Nullable ArrayList<CharSequence> value) {
        mBundle.putCharSequenceArrayList(key, value);
        return this;
    }

    public BundleBuilder putSerializable(@Nullable String key, @Nullable Serializable value) {
        mBundle.putSerializable(key, value);
        return this;
    }

    /**
     * Unlike the other puts, this signature carries no nullability annotations; it forwards key
     * and value unchanged.
     */
    public BundleBuilder putBooleanArray(String key, boolean[] value) {
        mBundle.putBooleanArray(key, value);
        return this;
    }

    public BundleBuilder putByteArray(@Nullable String key, @Nullable byte[] value) {
        mBundle.putByteArray(key, value);
        return this;
    }

    public BundleBuilder putShortArray(@Nullable String key, @Nullable short[] value) {
        mBundle.putShortArray(key, value);
        return this;
    }

    public BundleBuilder putCharArray(@Nullable String key, @Nullable char[] value) {
        mBundle.putCharArray(key, value);
        return this;
    }

    public BundleBuilder putFloatArray(@Nullable String key, @Nullable float[] value) {
        mBundle.putFloatArray(key, value);
        return this;
    }

    public BundleBuilder putCharSequenceArray(@Nullable String key, @Nullable CharSequence[] value) {
        mBundle.putCharSequenceArray(key, value);
        return this;
    }

    /**
     * Nests a whole Bundle under one key, so it can be read back as a unit with getBundle.
     */
    public BundleBuilder putBundle(@Nullable String key, @Nullable Bundle value) {
        mBundle.putBundle(key, value);
        return this;
    }

    /**
     * Bundle.putBinder exists from API 18; as with putSize, the annotation adds no runtime check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BundleBuilder putBinder(@Nullable String key, @Nullable IBinder binder) {
        mBundle.putBinder(key, binder);
        return this;
    }

    /**
     * Copies every mapping of the given Bundle into this one; for keys present in both, the value
     * from bundle wins.
     */
    public BundleBuilder putAll(@NonNull Bundle bundle) {
        mBundle.putAll(bundle);
        return this;
    }
}

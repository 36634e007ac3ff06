/*
 * Base of every launcher grid cell: it holds the id and label and leaves the kind to getType.
 * Equality and hashing rest on the id alone, so cells rebuilt for the same source match each
 * other.
 */
package com.solrafen.mlmediaplayer.mediabrowser;

/**
 * A media source shown in the launcher grid. Providers are equal when their ids are; the type
 * orders the grid (active first, empty last).
 */
public abstract class ProviderView {

    public static final int TYPE_ACTIVE = 0;
    public static final int TYPE_INACTIVE = 1;
    public static final int TYPE_TO_DOWNLOAD = 2;
    public static final int TYPE_EMPTY = 3;

    private final String mId;
    private final String mLabel;

    protected ProviderView(final String id, final String label) {
        mId = id;
        mLabel = label;
    }

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * Returns one of the TYPE_ constants; each subclass returns a fixed value.
     */
    public abstract int getType();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so cells of different kinds never equal each
        // other even when their ids match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return mId != null ? mId.equals(((ProviderView) o).mId) : ((ProviderView) o).mId == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null id hashes to 0, and equal ids give equal hashes.
        return mId != null ? mId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "id='" + mId + '\'' +
                ", label='" + mLabel + '\'' +
                '}';
    }
}

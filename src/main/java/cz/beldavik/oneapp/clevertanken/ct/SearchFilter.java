/*
 * Holds the parameters of one fuel-station search (fuel type, radius, outdated setting, result
 * limit, fixed place and search method) and can be copied or passed through a Parcel.
 * setSuchmethode remembers the method it replaces, which callers read through
 * getPreviousSuchmethode to step back from a temporary method. equals and hashCode compare the
 * search parameters but leave out the timestamp and the previous method, and copy also drops the
 * previous method.
 */
package cz.beldavik.oneapp.clevertanken.ct;

import android.os.Parcel;
import android.os.Parcelable;

import cz.beldavik.oneapp.clevertanken.ct.tools.Logger;

import de.lansavia.clevertankenlibrary.models.enums.Spritsorte;
import de.lansavia.clevertankenlibrary.models.enums.SuchMethode;

public class SearchFilter implements Parcelable
{

    private static final String TAG = "SearchFilter";

    /**
     * -1 until setTime stores a timestamp in milliseconds.
     */
    private long mTime = -1;
    /**
     * An int order value for the fuel type, kept apart from mCurrentSpritsorte; the two are set
     * independently and both default to Diesel.
     */
    private int mSpritsorte = Spritsorte.Diesel.getOrder();
    private int mRadius = 0;
    private int mVeralteteAnzeigen = 0;
    private int mLimit = 0;
    private String mFestgelegterOrt = "";
    private Spritsorte mCurrentSpritsorte;
    private SuchMethode mSuchmethode;
    private SuchMethode mPreviousSuchmethode;

    {
        mCurrentSpritsorte = Spritsorte.Diesel;
        mSuchmethode = SuchMethode.AKTUELLER_STANDORT;
        mPreviousSuchmethode = null;
    }

    public SearchFilter()
    {
        // Nothing else to do
    }

    public int getSpritsorte()
    {
        return mSpritsorte;
    }

    public void setSpritsorte(int pSpritsorte)
    {
        this.mSpritsorte = pSpritsorte;
    }

    public int getRadius()
    {
        return mRadius;
    }

    public void setRadius(int pRadius)
    {
        this.mRadius = pRadius;
    }

    public int getVeralteteAnzeigen()
    {
        return mVeralteteAnzeigen;
    }

    public void setVeralteteAnzeigen(int pZahl)
    {
        this.mVeralteteAnzeigen = pZahl;
    }

    public int getLimit()
    {
        return mLimit;
    }

    public void setLimit(int pLimit)
    {
        this.mLimit = pLimit;
    }

    public String getFestgelegterOrt()
    {
        return mFestgelegterOrt;
    }

    public void setFestgelegterOrt(String pFestgelegterOrt)
    {
        this.mFestgelegterOrt = pFestgelegterOrt;
    }

    public Spritsorte getCurrentSpritsorte()
    {
        return mCurrentSpritsorte;
    }

    public void setCurrentSpritsorte(Spritsorte pCurrentSpritsorte)
    {
        this.mCurrentSpritsorte = pCurrentSpritsorte;
    }

    public SuchMethode getSuchmethode()
    {
        return mSuchmethode;
    }

    public void setSuchmethode(SuchMethode pSuchmethode)
    {
        // A null argument is ignored, so the method can never be cleared through this setter.
        if (pSuchmethode == null)
        {
            return;
        }
        Logger.d(TAG, "Suchmethode: " + pSuchmethode.toString());
        // Only a real change shifts the old method into mPreviousSuchmethode. Example:
        // AKTUELLER_STANDORT followed by setSuchmethode(FAVORITEN) gives previous
        // AKTUELLER_STANDORT; setting FAVORITEN again leaves that previous value intact.
        if (pSuchmethode != this.mSuchmethode)
        {
            this.mPreviousSuchmethode = this.mSuchmethode;
            this.mSuchmethode = pSuchmethode;
        }
    }

    public SuchMethode getPreviousSuchmethode()
    {
        return mPreviousSuchmethode;
    }

    public long getTime()
    {
        return mTime;
    }

    public void setTime(long pTime)
    {
        mTime = pTime;
    }

    public void setTime()
    {
        mTime = System.currentTimeMillis();
    }


    /**
     * Compares the search parameters only, so two filters that differ just in mTime or the
     * previous method are equal, which matches hashCode below.
     */
    @Override
    public boolean equals(Object pO)
    {
        if (this == pO)
        {
            return true;
        }
        if ((pO == null) || (getClass() != pO.getClass()))
        {
            return false;
        }

        SearchFilter that = (SearchFilter) pO;

        if (mSpritsorte != that.mSpritsorte)
        {
            return false;
        }
        if (mRadius != that.mRadius)
        {
            return false;
        }
        if (mVeralteteAnzeigen != that.mVeralteteAnzeigen)
        {
            return false;
        }
        if (mLimit != that.mLimit)
        {
            return false;
        }
        if (mFestgelegterOrt != null ? !mFestgelegterOrt.equals(that.mFestgelegterOrt) : that.mFestgelegterOrt != null)
        {
            return false;
        }
        if (mCurrentSpritsorte != that.mCurrentSpritsorte)
        {
            return false;
        }
        return mSuchmethode == that.mSuchmethode;

    }

    @Override
    public int hashCode()
    {
        // Combines the same fields as equals with the factor 31, using 0 for null references.
        int result = mSpritsorte;
        result = (31 * result) + mRadius;
        result = (31 * result) + mVeralteteAnzeigen;
        result = (31 * result) + mLimit;
        result = (31 * result) + (mFestgelegterOrt != null ? mFestgelegterOrt.hashCode() : 0);
        result = (31 * result) + (mCurrentSpritsorte != null ? mCurrentSpritsorte.hashCode() : 0);
        result = (31 * result) + (mSuchmethode != null ? mSuchmethode.hashCode() : 0);
        return result;
    }

    /**
     * Creates a copy of this filter without the previous search method.
     *
     * @return the copy
     */
    public SearchFilter copy()
    {
        // The new object gets a null previous method from the instance initializer, and the place
        // string is the same immutable String reference.
        SearchFilter copy = new SearchFilter();

        copy.mTime = mTime;
        copy.mSuchmethode = mSuchmethode;
        copy.mCurrentSpritsorte = mCurrentSpritsorte;
        copy.mFestgelegterOrt = mFestgelegterOrt;
        copy.mLimit = mLimit;
        copy.mRadius = mRadius;
        copy.mVeralteteAnzeigen = mVeralteteAnzeigen;
        copy.mSpritsorte = mSpritsorte;

        return copy;
    }

    /**
     * Parcelable code.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pDest, int flags)
    {
        // Field order here must match the Parcel constructor exactly, since values are read back
        // by position.
        pDest.writeLong(mTime);
        pDest.writeInt(mSpritsorte);
        pDest.writeInt(mRadius);
        pDest.writeInt(mVeralteteAnzeigen);
        pDest.writeInt(mLimit);
        pDest.writeString(mFestgelegterOrt);
        // Bypass because objects are not Parcelable
        pDest.writeInt(mCurrentSpritsorte == null ? -1 : mCurrentSpritsorte.ordinal());
        // Enums are written as their ordinal with -1 for null, so reading back depends on the enum
        // declaration order being the same on both sides.
        pDest.writeInt(mSuchmethode == null ? -1 : mSuchmethode.ordinal());
        pDest.writeInt(mPreviousSuchmethode != null ? mPreviousSuchmethode.ordinal() : -1);
    }

    protected SearchFilter(Parcel pIn)
    {
        mTime = pIn.readLong();
        mSpritsorte = pIn.readInt();
        mRadius = pIn.readInt();
        mVeralteteAnzeigen = pIn.readInt();
        mLimit = pIn.readInt();
        mFestgelegterOrt = pIn.readString();
        // Bypass because objects are not Parcelable
        int tmpMCurrentSpritsorte = pIn.readInt();
        // -1 maps back to null; any other value indexes values(), the inverse of ordinal() in
        // writeToParcel.
        mCurrentSpritsorte = tmpMCurrentSpritsorte == -1 ? null : Spritsorte.values()[tmpMCurrentSpritsorte];
        int tmpMSuchmethode = pIn.readInt();
        mSuchmethode = tmpMSuchmethode == -1 ? null : SuchMethode.values()[tmpMSuchmethode];
        int tmpMPreviousSuchmethode = pIn.readInt();
        mPreviousSuchmethode = tmpMPreviousSuchmethode == -1 ? null : SuchMethode.values()[tmpMPreviousSuchmethode];
    }

    /**
     * Used by the Android framework to rebuild filters, and arrays of them, from a Parcel.
     */
    public static final Creator<SearchFilter> CREATOR = new Creator<SearchFilter>()
    {
        @Override
        public SearchFilter createFromParcel(Parcel pIn)
        {
            return new SearchFilter(pIn);
        }

        @Override
        public SearchFilter[] newArray(int pSize)
        {
            return new SearchFilter[pSize];
        }
    };
}

/*
 * Models an hours response as a tree: HourResponse wraps one Hours, Hours holds a list of
 * TimeFrame, and each TimeFrame pairs a list of integer days with a list of Open intervals whose
 * start and end are plain strings. Every class in the tree is Serializable, and HourResponse moves
 * through a Parcel by Java-serializing the whole Hours tree as one value. TimeFrame and Open also
 * implement Parcelable field by field for use on their own, which gives a different layout, so
 * data must be read back the same way it was written.
 */
package cz.quatano.android.oneapp.poi.model.entity.foursquare;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HourResponse implements Serializable, Parcelable {
    
    public HourResponse() {
    }
    
    /**
     * Serializable only, not Parcelable: it reaches a Parcel solely through the writeSerializable
     * call in HourResponse.writeToParcel.
     */
    public static class Hours implements Serializable {
        private List<TimeFrame> timeframes;
    
        public List<TimeFrame> getTimeframes() {
            return timeframes;
        }
    
        public void setTimeframes(List<TimeFrame> timeframes) {
            this.timeframes = timeframes;
        }
    }
    
    public static class TimeFrame implements Serializable, Parcelable {
        private List<Integer> days;
        private List<Open>    open;
    
        public List<Integer> getDays() {
            return days;
        }
    
        public void setDays(List<Integer> days) {
            this.days = days;
        }
    
        public List<Open> getOpen() {
            return open;
        }
    
        public void setOpen(List<Open> open) {
            this.open = open;
        }
    
        public TimeFrame() {
        }
        
        @Override
        public int describeContents() {
            return 0;
        }
    
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Days first, then open; the Parcel constructor reads in this same order, so changing
            // one side alone mismatches the reads.
            dest.writeList(days);
            dest.writeTypedList(open);
        }
    
        protected TimeFrame(Parcel in) {
            days = new ArrayList<>();
            // readList appends into the fresh list created just above, using Integer's class
            // loader to rebuild each element.
            in.readList(days, Integer.class.getClassLoader());
            // Pairs with writeTypedList and builds each element through Open.CREATOR.
            open = in.createTypedArrayList(Open.CREATOR);
        }
    
        public static final Parcelable.Creator<TimeFrame> CREATOR = new Parcelable.Creator<TimeFrame>() {
            @Override
            public TimeFrame createFromParcel(Parcel source) {
                return new TimeFrame(source);
            }
    
            @Override
            public TimeFrame[] newArray(int size) {
                return new TimeFrame[size];
            }
        };
    
    }
    
    public static class Open implements Serializable, Parcelable {
        private String end;
        private String start;
    
        public String getEnd() {
            return end;
        }
    
        public void setEnd(String end) {
            this.end = end;
        }
    
        public String getStart() {
            return start;
        }
    
        public void setStart(String start) {
            this.start = start;
        }
    
        public Open() {
        }
    
        @Override
        public int describeContents() {
            return 0;
        }
    
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // end is written before start and read back in that same order; swapping either side
            // alone would exchange the two times.
            dest.writeString(this.end);
            dest.writeString(this.start);
        }
    
        protected Open(Parcel in) {
            this.end = in.readString();
            this.start = in.readString();
        }
    
        public static final Creator<Open> CREATOR = new Creator<Open>() {
            @Override
            public Open createFromParcel(Parcel source) {
                return new Open(source);
            }
    
            @Override
            public Open[] newArray(int size) {
                return new Open[size];
            }
        };
    }
    
    private Hours hours;
    
    public Hours getHours() {
        return hours;
    }
    
    public void setHours(Hours hours) {
        this.hours = hours;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Java-serializes the whole Hours tree, so every object reachable from it, each TimeFrame
        // and Open included, must stay Serializable or writing fails.
        dest.writeSerializable(this.hours);
    }
    
    protected HourResponse(Parcel in) {
        // The cast matches what writeToParcel above stored; any other serialized value here would
        // fail the cast.
        this.hours = (Hours) in.readSerializable();
    }
    
    public static final Creator<HourResponse> CREATOR = new Creator<HourResponse>() {
        @Override
        public HourResponse createFromParcel(Parcel source) {
            return new HourResponse(source);
        }
        
        @Override
        public HourResponse[] newArray(int size) {
            return new HourResponse[size];
        }
    };
}

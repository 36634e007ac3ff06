/*
 * Carries the choices for one logbook export: the output format code, the overview or detail view
 * code, the car, whether a service started the export, the time range and whether photos are
 * included. As a Parcelable it can cross Android component boundaries. The parcel constructor
 * reads the fields in exactly the order writeToParcel writes them.
 */
package cz.quatano.android.oneapp.addon.logbook.app.export.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import cz.quatano.android.oneapp.addonlib.tools.content.model.CarEntity;

public class ExportLogbookCriteriaFilter implements Parcelable {

    /**
     * These format codes are ints separate from ELogbookExportFormat and cover three formats, with
     * no code for ZIP.
     */
    public static final int EXPORT_TO_XML = 0;
    public static final int EXPORT_TO_CSV = 1;
    public static final int EXPORT_TO_PDF = 2;

    public static final int EXPORT_TYPE_OVERVIEW = 0;
    public static final int EXPORT_TYPE_DETAIL = 1;


    /**
     * exportType holds one of the EXPORT_TO codes and exportView one of the EXPORT_TYPE codes;
     * neither is checked, so any int passes through.
     */
    private int exportType;
    private int exportView;
    private CarEntity carEntity;
    private boolean exportFromService = false;

    private long startTime;
    private long endTime;
    private boolean mPhotos;

    public ExportLogbookCriteriaFilter(int exportType, int exportView, @NonNull CarEntity carEntity,
            boolean exportFromOBService, long startTime, long endTime, boolean photos) {
        this.exportType = exportType;
        this.exportView = exportView;
        this.carEntity = carEntity;
        this.exportFromService = exportFromOBService;
        this.startTime = startTime;
        this.endTime = endTime;
        this.mPhotos = photos;
    }

    protected ExportLogbookCriteriaFilter(Parcel in) {
        exportType = in.readInt();
        exportView = in.readInt();
        carEntity = in.readParcelable(CarEntity.class.getClassLoader());
        // Booleans travel as single bytes, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        exportFromService = in.readByte() != 0;
        startTime = in.readLong();
        endTime = in.readLong();
        mPhotos = in.readByte() != 0;
    }

    public static final Creator<ExportLogbookCriteriaFilter> CREATOR = new Creator<ExportLogbookCriteriaFilter>() {
        @Override
        public ExportLogbookCriteriaFilter createFromParcel(Parcel in) {
            return new ExportLogbookCriteriaFilter(in);
        }

        @Override
        public ExportLogbookCriteriaFilter[] newArray(int size) {
            return new ExportLogbookCriteriaFilter[size];
        }
    };

    public int getExportType() {
        return exportType;
    }

    public int getExportView() {
        return exportView;
    }

    public CarEntity getCarEntity() {
        return carEntity;
    }

    public boolean isExportFromService() {
        return exportFromService;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isPhotos() {
        return mPhotos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(exportType);
        dest.writeInt(exportView);
        // If these writes are reordered without the same change in the parcel constructor, every
        // field that follows is read wrongly.
        dest.writeParcelable(carEntity, flags);
        dest.writeByte((byte) (exportFromService ? 1 : 0));
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeByte((byte) (mPhotos ? 1 : 0));
    }
}

/*
 * Shows a ride's detail list, where each RideItem class has its own view holder. getItemViewType
 * maps an item's class to a TYPE_* constant, onCreateViewHolder builds the holder for that
 * constant, and onBindViewHolder checks both the item and holder classes before casting and
 * binding. Adding an item class needs a new constant plus matching branches in all three methods.
 */
package cz.quatano.android.oneapp.addon.drive.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cz.quatano.android.oneapp.addon.drive.holder.BaseHolder;
import cz.quatano.android.oneapp.addon.drive.holder.ride.DividerViewHolder;
import cz.quatano.android.oneapp.addon.drive.holder.ride.RideHeaderViewHolder;
import cz.quatano.android.oneapp.addon.drive.holder.ride.RideMaxTelemetryViewHolder;
import cz.quatano.android.oneapp.addon.drive.holder.ride.RideTelemetryDoubleViewHolder;
import cz.quatano.android.oneapp.addon.drive.holder.ride.TitleValueViewHolder;
import cz.quatano.android.oneapp.addon.drive.holder.ride.TitleViewHolder;
import cz.quatano.android.oneapp.addon.drive.holder.ride.TwoTextViewHolder;
import cz.quatano.android.oneapp.addon.drive.model.ride.Divider;
import cz.quatano.android.oneapp.addon.drive.model.ride.RideHeader;
import cz.quatano.android.oneapp.addon.drive.model.ride.RideItem;
import cz.quatano.android.oneapp.addon.drive.model.ride.RideMaxTelemetry;
import cz.quatano.android.oneapp.addon.drive.model.ride.RideTelemetryDouble;
import cz.quatano.android.oneapp.addon.drive.model.ride.Title;
import cz.quatano.android.oneapp.addon.drive.model.ride.TitleValue;
import cz.quatano.android.oneapp.addon.drive.model.ride.TwoTextItem;

import java.util.List;

public class BaseRideAdapter extends RecyclerView.Adapter<BaseHolder> {
    /**
     * Stored as passed to setItems; null means an empty list.
     */
    protected List<RideItem> mItems;

    /**
     * View type ids; each must map to the same holder in onCreateViewHolder as the item class
     * given it in getItemViewType.
     */
    protected static final int TYPE_RIDE_HEADER = 0;
    protected static final int TYPE_RIDE_TELEMETRY = 1;
    protected static final int TYPE_TITLE = 2;
    protected static final int TYPE_MAX_TELEMETRY = 3;
    protected static final int TYPE_DIVIDER = 4;
    protected static final int TYPE_TWO_TEXT = 5;
    protected static final int TYPE_TITLE_VALUE = 6;


    @Override
    public BaseHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        // TYPE_DIVIDER and any unlisted type both fall to the default and get a divider holder.
        switch ( viewType ) {
            case TYPE_RIDE_HEADER:
                return new RideHeaderViewHolder( parent );
            case TYPE_RIDE_TELEMETRY:
                return new RideTelemetryDoubleViewHolder( parent );
            case TYPE_TITLE:
                return new TitleViewHolder( parent );
            case TYPE_MAX_TELEMETRY:
                return new RideMaxTelemetryViewHolder( parent );
            case TYPE_TWO_TEXT:
                return new TwoTextViewHolder( parent );
            case TYPE_TITLE_VALUE:
                return new TitleValueViewHolder( parent );
            default:
                 return new DividerViewHolder( parent );
        }
    }

    @Override
    public void onBindViewHolder( BaseHolder holder, int position ) {
        final RideItem item = mItems.get( position );
        // Binding happens only when item and holder classes agree; for an item of any other class
        // no branch matches and the divider holder is left unbound.
        if ( item instanceof RideHeader && holder instanceof RideHeaderViewHolder ) {
            ( (RideHeaderViewHolder) holder ).bind( (RideHeader) item );

        } else if ( item instanceof RideTelemetryDouble && holder instanceof RideTelemetryDoubleViewHolder ) {
            ( (RideTelemetryDoubleViewHolder) holder ).bind( (RideTelemetryDouble) item );

        } else if ( item instanceof Title && holder instanceof TitleViewHolder ) {
            ( (TitleViewHolder) holder ).bind( (Title) item );

        } else if ( item instanceof RideMaxTelemetry && holder instanceof RideMaxTelemetryViewHolder ) {
            ( (RideMaxTelemetryViewHolder) holder ).bind( (RideMaxTelemetry) item );

        } else if ( item instanceof Divider && holder instanceof DividerViewHolder ) {
            ( (DividerViewHolder) holder ).bind( (Divider) item );

        } else if ( item instanceof TwoTextItem && holder instanceof TwoTextViewHolder ) {
            ( (TwoTextViewHolder) holder ).bind( (TwoTextItem) item );
        } else if(item instanceof  TitleValue && holder instanceof TitleValueViewHolder){
            ((TitleValueViewHolder)holder).bind((TitleValue) item);
        }
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public int getItemViewType( int position ) {
        final RideItem item = mItems.get( position );
        // The checks run top to bottom, so an item matching several of these classes gets the
        // first type that matches.
        if ( item instanceof RideHeader     ) return TYPE_RIDE_HEADER;
        else if ( item instanceof RideTelemetryDouble ) return TYPE_RIDE_TELEMETRY;
        else if ( item instanceof Title     ) return TYPE_TITLE;
        else if ( item instanceof RideMaxTelemetry       ) return TYPE_MAX_TELEMETRY;
        else if ( item instanceof Divider   ) return TYPE_DIVIDER;
        else if ( item instanceof TwoTextItem) return TYPE_TWO_TEXT;
        else if ( item instanceof TitleValue) return TYPE_TITLE_VALUE;
        else return TYPE_DIVIDER;
    }

    /**
     * Replaces the whole list and rebinds every row; no item-level change is reported.
     */
    public void setItems( List<RideItem> items ) {
        mItems = items;
        notifyDataSetChanged();
    }
}

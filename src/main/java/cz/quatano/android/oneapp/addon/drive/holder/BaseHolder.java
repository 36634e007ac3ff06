/*
 * Generic RecyclerView holder base: subclasses bind a model of type D into their views, and the
 * helpers resolve color and string resources through the item view's context.
 */
package cz.quatano.android.oneapp.addon.drive.holder;

import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseHolder<D> extends RecyclerView.ViewHolder{

    public BaseHolder(View view){
        super(view);
    }

    public abstract void bind(D model);

    protected int getColor(@ColorRes int res){
        return ContextCompat.getColor(itemView.getContext(),res);
    }

    protected String getString(@StringRes int res){
        return itemView.getContext().getString(res);
    }

}

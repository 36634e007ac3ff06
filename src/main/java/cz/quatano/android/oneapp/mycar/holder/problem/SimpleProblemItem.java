/*
 * Recycler row that shows only a car problem's title, filling the single text view of the simple
 * problem layout from a CarProblemsModel on each bind.
 */
package cz.quatano.android.oneapp.mycar.holder.problem;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.model.CarProblemsModel;

public class SimpleProblemItem extends RecyclerView.ViewHolder {

    TextView mTxtTitle;

    public SimpleProblemItem(ViewGroup parent) {
        // attachToRoot is false so that RecyclerView attaches the row itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.mycar_app_item_problem_simple, parent, false));
        mTxtTitle = itemView.findViewById(R.id.txt_title);
    }

    public void bind(CarProblemsModel carProblemsModel) {
        mTxtTitle.setText(carProblemsModel.title);
    }
}

/*
 * Plain wrapper, not a RecyclerView holder, around one card view. Bind copies the title,
 * description, bottom image and background from the model. It keeps the model and position in
 * public fields, so callers holding the wrapper can read which card it shows.
 */
package cz.quatano.android.oneapp.addon.drive.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.quatano.android.oneapp.addon.drive.model.ViewPagerCardModel;
import cz.quatano.android.oneapp.lib.R;

public class RecordCardHolder {

    TextView mTxtTitle;

    TextView mTxtDescription;

    ImageView mImgBottom;

    public ViewPagerCardModel model;

    public int position;

    private View view;

    public RecordCardHolder(View view) {
        this.view = view;
        mTxtTitle = (TextView) view.findViewById(R.id.txt_title);
        mTxtDescription = (TextView) view.findViewById(R.id.txt_description);
        mImgBottom = (ImageView) view.findViewById(R.id.img_bottom);
    }

    public void bind(ViewPagerCardModel model, int position) {
        this.model = model;
        mTxtTitle.setText(model.mTitle);
        mTxtDescription.setText(model.mDescription);
        mImgBottom.setImageResource(model.imgResource);

        this.position = position;
        view.setBackgroundResource(model.mBackgroundRes);
    }

    /**
     * Returns the same view passed to the constructor, whose background bind replaces.
     */
    public View getView() {
        return view;
    }

}

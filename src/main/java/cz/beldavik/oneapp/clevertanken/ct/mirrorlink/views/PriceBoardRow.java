package cz.beldavik.oneapp.clevertanken.ct.mirrorlink.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.beldavik.oneapp.clevertanken.R;

import de.lansavia.clevertankenlibrary.models.FuelPrice;
import de.lansavia.clevertankenlibrary.models.enums.Spritsorte;

import java.util.Locale;

/**
 * One row of the detail price board: fuel name on the left, price on the right with its tenth of
 * a cent raised, e.g. "1.45" and "9" for 1.459.
 */
public class PriceBoardRow extends LinearLayout {

    private TextView mTvName;
    private TextView mTvPreis;
    private TextView mTvPreisZehntel;

    public PriceBoardRow(Context context) {
        super(context);
        init(context);
    }

    public PriceBoardRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int color = ContextCompat.getColor(context, R.color.mirrorlink_font_primary);

        mTvName = new TextView(context);
        mTvName.setTextColor(color);
        mTvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        addView(mTvName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mTvPreis = new TextView(context);
        mTvPreis.setTextColor(color);
        mTvPreis.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        addView(mTvPreis, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTvPreisZehntel = new TextView(context);
        mTvPreisZehntel.setTextColor(color);
        mTvPreisZehntel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTvPreisZehntel.setGravity(Gravity.TOP);
        addView(mTvPreisZehntel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The fuel name is the label of the fuel group, or the name the server sent for a group this
     * app does not know. The price text must parse as a number.
     */
    public void setPrice(FuelPrice price) {
        Spritsorte spritsorte = price.getFuelType().getGroup() != null
                ? Spritsorte.getSpritsorteById(price.getFuelType().getGroup().getId()) : null;
        mTvName.setText(spritsorte != null ? spritsorte.getLabel(getContext()) : price.getFuelType().getName());

        String text = String.format(Locale.US, "%.3f", Float.parseFloat(price.getPrice()));
        mTvPreis.setText(text.substring(0, text.length() - 1));
        mTvPreisZehntel.setText(text.substring(text.length() - 1));
    }
}

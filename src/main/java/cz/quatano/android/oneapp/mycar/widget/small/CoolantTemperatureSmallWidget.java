/*
 * Shows engine coolant temperature in a small widget as one of three words, cold, warm or hot,
 * drawn with a vertical colour gradient that matches the word. Readings from the MIB client are
 * converted to Celsius, and updateValue maps them to a label. getValue hands that label to the
 * base class, and onChildDraw picks the matching gradient before the base draws. Gradients are
 * rebuilt in onChildSizeChanged because they depend on height and text metrics. Connection state
 * switches between the no-connection drawable and the label.
 */
package cz.quatano.android.oneapp.mycar.widget.small;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;

import cz.quatano.android.oneapp.addonlib.mib.ClientState;
import cz.quatano.android.oneapp.addonlib.mib.ClientStateListener;
import cz.quatano.android.oneapp.addonlib.mib.DataListener;
import cz.quatano.android.oneapp.addonlib.mib.MibClient;
import cz.quatano.android.oneapp.addonlib.mib.data.CoolantTemperature;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureState;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.TemperatureUnit;
import cz.quatano.android.oneapp.addonlib.widget.AddonWidgetHost;
import cz.quatano.android.oneapp.lib.R;
import cz.quatano.android.oneapp.mycar.Application;
import cz.quatano.android.oneapp.smallwidget.BaseLevelSmallWidget;
import cz.quatano.android.oneapp.smallwidget.Small2x2Widget;

/**
 * @brief Shows engine coolant temperature as cold, warm or hot.
 */
public class CoolantTemperatureSmallWidget extends BaseLevelSmallWidget implements ClientStateListener, DataListener<CoolantTemperature> {
    /**
     * Colours and labels are resolved in field initializers, which run after the super
     * constructor, so getContext() is already available.
     */
    private final int mColdBottom = ResourcesCompat.getColor(getContext().getResources(), R.color.mycar_cold_bottom, null);
    private final int mColdTop = ResourcesCompat.getColor(getContext().getResources(), R.color.mycar_cold_top, null);
    private final String mColdText = getContext().getString(R.string.mycar_cold);
    private final int mWarmBottom = ResourcesCompat.getColor(getContext().getResources(), R.color.mycar_warm_bottom, null);
    private final int mWarmTop = ResourcesCompat.getColor(getContext().getResources(), R.color.mycar_warm_top, null);
    private final String mWarmText = getContext().getString(R.string.mycar_warm);
    private final int mHotBottom = ResourcesCompat.getColor(getContext().getResources(), R.color.mycar_hot_bottom, null);
    private final int mHotTop = ResourcesCompat.getColor(getContext().getResources(), R.color.mycar_hot_top, null);
    private final String mHotText = getContext().getString(R.string.mycar_hot);
    private final String mMeasureMask;
    /**
     * Null until the first onChildSizeChanged call.
     */
    private LinearGradient mColdShader;
    private LinearGradient mWarmShader;
    private LinearGradient mHotShader;
    /**
     * Always one of the three labels once the constructor has run; getValue returns it.
     */
    private String mValue;
    /**
     * Inclusive upper bounds in Celsius: 89.9 is cold, 90 and 104 are warm, and 104.1 is hot.
     */
    private static final double COLD_END = 89.9;
    private static final double WARM_END = 104.0;

    public CoolantTemperatureSmallWidget(Context context, AddonWidgetHost widgetHost, int instanceId, boolean previewMode) {
        super(context, widgetHost, instanceId, previewMode);
        // The mask has as many 'W' characters as the longest label; labels of 4, 4 and 3
        // characters give "WWWW". getValueMask returns it in place of the label.
        int maskLength = mColdText.length();
        maskLength = Math.max(maskLength, mWarmText.length());
        maskLength = Math.max(maskLength, mHotText.length());

        StringBuilder maskBuilder = new StringBuilder();
        for (int i = 0; i < maskLength; i++) {
            maskBuilder.append("W");
        }

        mMeasureMask = maskBuilder.toString();

        setMin(0);
        setMax(0);
        // Starts on the cold label, so getValue never returns null before data arrives.
        updateValue(0);
    }

    @Override
    protected void onChildSizeChanged(int w, int h, Small2x2Widget.Position position) {
        super.onChildSizeChanged(w, h, position);

        // Each gradient starts at the middle of the height left after reserving 10% (h = 200 gives
        // 90). It spans half the sum of the value paint's ascent and descent, from top colour to
        // bottom colour, and clamps beyond that.
        float minTextWindowWidth = h * 0.1f;
        float middleOverText = (h - minTextWindowWidth) / 2f;
        float units = (mPaintValue.descent() + mPaintValue.ascent()) / 2f;
        mColdShader = new LinearGradient(0, middleOverText, 0, middleOverText - units, mColdTop, mColdBottom, Shader.TileMode.CLAMP);
        mWarmShader = new LinearGradient(0, middleOverText, 0, middleOverText - units, mWarmTop, mWarmBottom, Shader.TileMode.CLAMP);
        mHotShader = new LinearGradient(0, middleOverText, 0, middleOverText - units, mHotTop, mHotBottom, Shader.TileMode.CLAMP);
    }

    @Override
    public void onStateChanged(ClientState state) {
        // The state must be non-null, because its field is read directly.
        switch (state.state) {
            case CONNECTED:
            case CONNECTION_UNSTABLE:
                clearError();
                // After a reconnect the label falls back to cold until a new reading arrives.
                updateValue(0);
                break;
            case CONNECTING:
            case DISCONNECTED:
            case DISCOVERING:
                setError(ContextCompat.getDrawable(getContext(), R.drawable.no_connection));
                break;
            default:
                // do nothing
        }
    }

    @Override
    public void onDataUpdate(@NonNull CoolantTemperature coolantTemperature) {
        // Only valid and initial readings update the label; any other state keeps the current one.
        switch (coolantTemperature.getState()) {
            case valid:
            case initial:
                Double temp = null;
                try {
                    // A failed conversion is swallowed, which leaves temp null and the label
                    // unchanged.
                    temp = TemperatureUnit.convert(coolantTemperature.getTemperature(), coolantTemperature.getUnit(), TemperatureUnit.C);
                } catch (Exception e) {
                    // Just skip
                }
                if (temp != null) {
                    updateValue(temp);
                }
                break;
        }
    }

    private void updateValue(double value) {
        // Example: the mocked 90 °C is above COLD_END, so the label becomes warm.
        if (value <= COLD_END) {
            mValue = mColdText;
        } else if (value <= WARM_END) {
            mValue = mWarmText;
        } else {
            mValue = mHotText;
        }
        // postInvalidate lets this run from the client callback as well as from the UI thread.
        postInvalidate();
    }

    private void setValueColor() {
        if (mValue != null) {
            // Labels are matched by string equality, so if two labels were the same text the
            // earlier check would win.
            if (mValue.equals(mColdText)) {
                mPaintValue.setShader(mColdShader);
                return;
            }
            if (mValue.equals(mWarmText)) {
                mPaintValue.setShader(mWarmShader);
                return;
            }
            if (mValue.equals(mHotText)) {
                mPaintValue.setShader(mHotShader);
                return;
            }
        }

        // Fallback, should never happen
        mPaintValue.setShader(mColdShader);
    }

    @Override
    protected void onChildDraw(Canvas canvas, float w, float h, float min, float max, Small2x2Widget.Position position) {
        // The gradient is applied only when drawing in the FILL position.
        if (position == Small2x2Widget.Position.FILL) {
            setValueColor();
        }
        super.onChildDraw(canvas, w, h, min, max, position);
    }

    @NonNull
    @Override
    protected String getUnit() {
        // No unit is shown; the label stands on its own.
        return "";
    }

    @NonNull
    @Override
    protected String getUnitMask() {
        return "";
    }

    @NonNull
    @Override
    protected String getBottomText() {
        return getContext().getString(R.string.mycar_engine);
    }

    @NonNull
    @Override
    protected String getValue() {
        return mValue;
    }

    @NonNull
    @Override
    protected String getValueMask() {
        return mMeasureMask;
    }

    @Override
    protected void onBecomeVisible(boolean isMocked) {
        if (isMocked) {
            onStateChanged(new ClientState(ClientState.State.CONNECTED));
            onDataUpdate(new CoolantTemperature(90, TemperatureUnit.C, TemperatureState.valid));
        } else {
            MibClient mibDataClient = Application.getInstance().getMibDataClient();
            if (mibDataClient != null) {
                mibDataClient.addClientStateListener(this);
                mibDataClient.addDataListener(this, CoolantTemperature.class);
            }
        }
    }

    @Override
    protected void onBecomeInvisible() {
        MibClient mibDataClient = Application.getInstance().getMibDataClient();
        if (mibDataClient != null) {
            mibDataClient.releaseClientStateListener(this);
            mibDataClient.releaseDataListener(this);
        }
    }
}

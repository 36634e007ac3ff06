package com.solrafen.mlmediaplayer.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solrafen.mlmediaplayer.mediabrowser.model.MediaButtonData;

/**
 * Player control whose icon and action come from a {@link MediaButtonData}. The background image
 * given to {@link #setup(ImageView)} is shown only while the button has something to do.
 */
public class MediaButton extends ImageButton implements View.OnClickListener {

    private ImageView mBackground;
    private MediaButtonData mMediaButtonData = MediaButtonData.createEmptyMediaButtonData();

    public MediaButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public MediaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public MediaButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    public void setup(ImageView background) {
        mBackground = background;
        update();
    }

    public void setMediaButtonData(MediaButtonData data) {
        mMediaButtonData = data != null ? data : MediaButtonData.createEmptyMediaButtonData();
        update();
    }

    public MediaButtonData getMediaButtonData() {
        return mMediaButtonData;
    }

    private void update() {
        if (mMediaButtonData.isEmpty()) {
            setImageDrawable(null);
        } else {
            setImageResource(mMediaButtonData.iconResId);
        }
        setEnabled(mMediaButtonData.enabled);
        setFocusable(mMediaButtonData.enabled);
        // A disabled control is drawn faded, an empty slot not at all.
        setAlpha(mMediaButtonData.enabled ? 1f : 0.4f);
        if (mBackground != null) {
            mBackground.setVisibility(mMediaButtonData.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (mMediaButtonData.enabled && mMediaButtonData.action != null) {
            mMediaButtonData.action.run();
        }
    }
}

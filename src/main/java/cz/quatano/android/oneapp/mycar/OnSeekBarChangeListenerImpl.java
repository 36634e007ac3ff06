package cz.quatano.android.oneapp.mycar;

import android.widget.SeekBar;

/**
 * A no-op base, so subclasses override only the callbacks they need.
 */
public class OnSeekBarChangeListenerImpl implements SeekBar.OnSeekBarChangeListener {

    /** {@inheritDoc} **/
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // intentionally empty method
    }

    /** {@inheritDoc} **/
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // intentionally empty method
    }

    /** {@inheritDoc} **/
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // intentionally empty method
    }
}

package ba.bosnasema.smartschool.widget;

import android.widget.SeekBar;

/**
 * SeekBar.OnSeekBarChangeListener whose methods all do nothing, so callers override only the
 * events they need.
 */
public class OnSeekBarChangeListenerAdapter implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

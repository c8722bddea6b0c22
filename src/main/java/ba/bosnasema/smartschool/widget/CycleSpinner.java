/*
 * Fills a spinner with the cycle names from Utils and reports each selection to a listener as a
 * one-based cycle number.
 */
package ba.bosnasema.smartschool.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.content.AppContext;

public class CycleSpinner {

    public interface OnCycleChangedListener {
        void onCycleChanged(int cycle);
    }

    public static void setUp(Spinner spinner, final OnCycleChangedListener listener) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AppContext.get(), R.layout.item_spinner_toolbar_selected, Utils.getCycles());
        adapter.setDropDownViewResource(R.layout.item_spinner_toolbar);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions start at 0, so position 0 reports cycle 1.
                listener.onCycleChanged(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Preselects the current cycle, turned back into a zero-based position. This runs after
        // the listener is attached, so any selection event it raises reaches the listener.
        spinner.setSelection(Utils.getCurrentCycle() - 1);
    }
}

package ba.bosnasema.smartschool.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import ba.bosnasema.smartschool.R;
import ba.bosnasema.smartschool.common.utils.Utils;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;

import java.util.List;

public class PeriodsSpinner {

    public interface OnPeriodChangedListener {
        void onPeriodChanged(String period);
    }

    /**
     * Fills the spinner with the periods stored at login and reports the selected one, including
     * the first selection the spinner makes once it is laid out. The current period is preselected
     * when the list holds it, otherwise the first one is. With no stored periods nothing is ever
     * reported.
     */
    public static void setUp(Spinner spinner, final OnPeriodChangedListener listener) {
        final List<String> periods = DatabaseManager.getPeriods();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AppContext.get(), R.layout.item_spinner_toolbar_selected, periods);
        adapter.setDropDownViewResource(R.layout.item_spinner_toolbar);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onPeriodChanged(periods.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        int current = periods.indexOf(Utils.getCurrentPeriodString());
        if (current != -1) spinner.setSelection(current);
    }
}

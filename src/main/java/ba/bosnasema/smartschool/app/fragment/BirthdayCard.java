package ba.bosnasema.smartschool.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ba.bosnasema.smartschool.R;

/**
 * Child card of the dashboard wishing the student a happy birthday. It takes no arguments; the
 * dashboard adds it only when UserInfo.isBirthDay() is true.
 */
public class BirthdayCard extends Fragment {

    public BirthdayCard() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.card_birthday, container, false);
    }
}

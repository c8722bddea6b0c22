package ba.bosnasema.smartschool.common.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import ba.bosnasema.smartschool.common.R;
import ba.bosnasema.smartschool.common.content.CommonContext;

public class LimitedAccessActivity extends AppCompatActivity {
    public static final String ARG_DESC = "description";

    /**
     * Static so callers can check it without an instance. It is set by show() and onCreate, and
     * cleared in onDestroy.
     */
    private static boolean isShown = false;

    public static void show(String description) {
        Intent intent = new Intent(CommonContext.get(), LimitedAccessActivity.class);
        // NEW_TASK is required when starting from a non-Activity context. CLEAR_TASK removes the
        // task's other activities, so back cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(ARG_DESC, description);
        CommonContext.get().startActivity(intent);
        // Set right after the launch request, before onCreate has run.
        isShown = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_limited_access);
        // A recreated screen is shown again after the old one's onDestroy cleared the flag.
        isShown = true;

        // if Lollipop or greater, color status and navigation bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.apptheme_primary));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.apptheme_primary));
        }

        TextView descriptionView = (TextView) findViewById(R.id.limited_access_description);

        String description = getIntent().getStringExtra(ARG_DESC);
        // Without a description, the layout's own text stays.
        if (description != null) {
            descriptionView.setText(description);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShown = false;
    }

    public static boolean isShown() {
        return isShown;
    }
}

/*
 * Application subclass that keeps a static reference to itself and, in onCreate, prepares the
 * shared context holders, API clients, notification factory and preference stores before handing
 * over to SugarApp. The order matters: contexts are set first, providers are initialised next, and
 * the record layer gets the current user code from the credentials provider before the superclass
 * onCreate runs. getVersion reads the version name from the package manager through the shared
 * context.
 */
package ba.bosnasema.smartschool.app;

import android.content.pm.PackageManager;

import ba.bosnasema.smartschool.app.notification.NotificationFactory;
import ba.bosnasema.smartschool.common.content.CommonContext;
import ba.bosnasema.smartschool.content.AppContext;
import ba.bosnasema.smartschool.dataprovider.CredentialsProvider;
import ba.bosnasema.smartschool.dataprovider.PreferencesProvider;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolApi;
import ba.bosnasema.smartschool.dataprovider.api.SmartSchoolSsnApi;
import ba.bosnasema.smartschool.models.CustomSugarRecord;
import ba.bosnasema.smartschool.util.DatabaseUtils;

import com.orm.SugarApp;

/**
 * Smart School Mobile Client's application subclass used for global paraperter managment.
 */
public class SmartSchoolApplication extends SugarApp {
    //region Private Members
    private static SmartSchoolApplication sInstance;
    //endregion

    //region Public Members
    public static final String TAG = SmartSchoolApplication.class.getSimpleName();
    //endregion

    //region Application
    @Override
    public void onCreate() {
        // Set first, so getInstance returns this object to anything that runs during the rest of
        // onCreate.
        sInstance = this;

        // Initialize class context parameters
        AppContext.set(this);
        // Both context holders are filled before the initialisers below, which may read them.
        CommonContext.set(this);

        // Initialize Singletons
        SmartSchoolApi.init(this);
        SmartSchoolSsnApi.init(this);
        NotificationFactory.init(this);
        CredentialsProvider.init(this);
        PreferencesProvider.init(this);
        DatabaseUtils.Prefs.init(this);

        // Initialize user specific parameters
        CustomSugarRecord.setCurrentUserCode(CredentialsProvider.getCurrentUserCode());

        // Runs last, so the Sugar ORM setup in SugarApp starts after the current user code has
        // been given to CustomSugarRecord.
        super.onCreate();
    }
    //endregion

    //region Accessors
    public static SmartSchoolApplication getInstance() {
        return sInstance;
    }
    //endregion

    //region Public Methods
    public static String getVersion() {
        // Stays null when the package lookup throws NameNotFoundException, so callers can receive
        // null.
        String version = null;

        try {
            version = AppContext.get().getPackageManager()
                    .getPackageInfo(AppContext.get().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
    //endregion
}

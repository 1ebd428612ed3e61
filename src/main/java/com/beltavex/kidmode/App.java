/*
 * Builds every app-wide service once in onCreate and hands them out through the static instance(),
 * so code without a Context can reach them. Nothing is made lazily: instance() or any getter
 * called before onCreate finishes returns null. ChildLock is built last because it takes the
 * Preferences built first. appVersionCurrent compares the installed version code with one kept in
 * private preferences, and cleanDb drops the database file.
 */
package com.beltavex.kidmode;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.beltavex.kidmode.broker.DataBroker;
import com.beltavex.kidmode.database.BeltavexDatabase;
import com.beltavex.kidmode.features.DeviceInfo;
import com.beltavex.kidmode.features.Market;
import com.beltavex.kidmode.gateway.RESTGateway;
import com.beltavex.kidmode.model.experiment.ExperimentManager;
import com.beltavex.kidmode.util.ChildLock;
import com.beltavex.kidmode.util.Flurry;

/**
 * The application: makes the app's services once and hands them out through App.instance().
 */
public class App extends Application {

    /** Version code of the newest release known to the app; a higher one than ours is an upgrade. */
    public static final String PREFS_KEY_LATEST_VERSION = "PREFS_KEY_LATEST_VERSION";

    /**
     * Set in onCreate and never cleared; the process has a single Application object.
     */
    private static App sInstance;

    private Preferences mPreferences;
    private SessionHandler mSessionHandler;
    private DeviceInfo mDeviceInfo;
    private Market mMarket;
    private Flurry mFlurry;
    private BeltavexDatabase mDatabase;
    private RESTGateway mRESTGateway;
    private DataBroker mDataBroker;
    private ExperimentManager mExperimentManager;
    private ChildLock mChildLock;

    public static App instance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the services are built, so any constructor below that calls
        // App.instance() gets this object rather than null.
        sInstance = this;
        mPreferences = new Preferences(this);
        mSessionHandler = new SessionHandler(this);
        mDeviceInfo = new DeviceInfo(this);
        mMarket = new Market(this);
        mFlurry = new Flurry();
        mDatabase = new BeltavexDatabase(this);
        mRESTGateway = new RESTGateway(this);
        mDataBroker = new DataBroker(this);
        mExperimentManager = new ExperimentManager();
        // Built after mPreferences, which it is given.
        mChildLock = new ChildLock(mPreferences);
    }

    public boolean isDebug() {
        // Reads the debuggable flag of the installed package, so the answer follows the build type
        // rather than a constant.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public Preferences preferences() {
        return mPreferences;
    }

    public SessionHandler getSessionHandler() {
        return mSessionHandler;
    }

    public DeviceInfo deviceInfo() {
        return mDeviceInfo;
    }

    public Market market() {
        return mMarket;
    }

    public Flurry flurry() {
        return mFlurry;
    }

    public BeltavexDatabase getDatabase() {
        return mDatabase;
    }

    public RESTGateway getRESTGateway() {
        return mRESTGateway;
    }

    public DataBroker getDataBroker() {
        return mDataBroker;
    }

    public ExperimentManager experimentManager() {
        return mExperimentManager;
    }

    public ChildLock childLock() {
        return mChildLock;
    }

    /**
     * True unless a newer version code than this one has been recorded.
     */
    public boolean appVersionCurrent() {
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // With nothing stored, the default 0 makes any installed version current; for example,
            // installed 12 with 14 stored gives false.
            return versionCode >= mPreferences.getPrivateValue(PREFS_KEY_LATEST_VERSION, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this case is treated as impossible and
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Deletes the database with everything in it; it is made again, empty, when next used.
     */
    public void cleanDb(boolean async) {
        Runnable clean = new Runnable() {
            @Override
            public void run() {
                // Closed first so no open handle still holds the file; the delete then goes by the
                // database's name.
                mDatabase.close();
                deleteDatabase(mDatabase.getDatabaseName());
            }
        };
        if (async) {
            // On a plain thread the call returns before the file is gone; callers that need it
            // gone should pass false.
            new Thread(clean).start();
        } else {
            clean.run();
        }
    }
}

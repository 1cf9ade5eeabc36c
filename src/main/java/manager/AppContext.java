/*
 * Keeps one process-wide record of the application and its activities, filled by activity
 * lifecycle callbacks once init(Application) registers this instance. Created activities are added
 * to a list and removed when destroyed, and the resumed one is held as topActivity until it
 * pauses. The callbacks only report events after registration, so activities created before init
 * are not in the list.
 */
package manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The application context and the live activities, kept by activity lifecycle callbacks that
 * init(Application) registers.
 */
public final class AppContext implements Application.ActivityLifecycleCallbacks {

    public static final AppContext instance = new AppContext();

    public Application application;
    public Context context;
    /**
     * The resumed activity, null when none is.
     */
    public Activity topActivity;
    /**
     * In creation order; entries are added in onActivityCreated and removed in
     * onActivityDestroyed.
     */
    public final List<Activity> activities = new ArrayList<>();

    public static AppContext getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
        this.context = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Finishes every live activity whose class is not one of keep.
     */
    @SafeVarargs
    public final void finishAllActivities(Class<? extends Activity>... keep) {
        List<Class<? extends Activity>> kept = Arrays.asList(keep);
        // Iterates over a copy, so the live list can change through the callbacks while the loop
        // runs.
        for (Activity activity : new ArrayList<>(activities)) {
            // Matches exact classes, so a subclass of a kept class is still finished; activities
            // already finishing are skipped.
            if (!kept.contains(activity.getClass()) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared only if the pausing activity is still the recorded one, so a resume recorded for
        // another activity is not wiped.
        if (topActivity == activity) {
            topActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}

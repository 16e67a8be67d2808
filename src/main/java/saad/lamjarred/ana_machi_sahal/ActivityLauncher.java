package saad.lamjarred.ana_machi_sahal;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A utility class for launching activities.
 */
public final class ActivityLauncher {
    
    /**
     * Starts the given activity through LifecycleHelper.
     * 
     * @param activity
     *            activity
     * @param intent
     *            intent
     */
    public static void startActivity(Activity activity, Intent intent) {
        // The activity is not started here. The start is wrapped in a PendingActivityStart and
        // handed to LifecycleHelper, with prepare() called first.
        LifecycleHelper.prepare();
        
        LifecycleHelper.run(activity, new PendingActivityStart(activity, intent));
    }
    
    /**
     * Launches the class with the given name from this package using
     * reflection. An Activity subclass is started with an intent; any other
     * class is instantiated and each of its declared methods named
     * <code>runIntent</code> is called with the activity.
     * 
     * @param activity
     *            activity
     * @param activityClassName
     *            class name relative to the package name
     * @param activityName
     *            name shown in the message for an unknown class
     */
    public static void launchActivityByName(Activity activity, String activityClassName,
            String activityName) {
        // getPackageName() is the application package, which need not match this Java package.
        // Example: "pkg" plus "Foo" becomes "pkg.Foo".
        String classFullName = activity.getPackageName() + '.' + activityClassName;
        
        try {
            Class<?> clazz = Class.forName(classFullName);
            
            // in case the given class is an activity, we start it with Intent
            if (Activity.class.isAssignableFrom(clazz)) {
                Intent intent = new Intent(activity, clazz);
                // CLEAR_TOP finishes any activities above an existing instance of the target in
                // the task instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                
                LifecycleHelper.prepare();
                
                LifecycleHelper.run(activity, new PendingActivityStart(activity, intent));
            }
            // in case it is a normal class, we run its runIntent methods
            else {
                // This needs an accessible no-argument constructor. Otherwise
                // InstantiationException or IllegalAccessException is caught below and nothing
                // runs.
                Object object = clazz.newInstance();
                // Declared methods exclude inherited ones and come in no fixed order. Every
                // runIntent overload is invoked, and each must accept the activity as its single
                // argument.
                Method[] methods = clazz.getDeclaredMethods();
                
                for (Method method : methods) {

                    if (method.getName().equals("runIntent")) {
                        // An exception thrown inside runIntent is swallowed, and the remaining
                        // runIntent methods still run.
                        try {
                            method.invoke(object, activity);
                        } catch (InvocationTargetException e) {

                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String message = "Unknown class '" + classFullName + "' for '" + activityName
                    + "' activity.";
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}

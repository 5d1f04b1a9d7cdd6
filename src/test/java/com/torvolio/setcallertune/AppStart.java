/*
 * Starts the app as a launcher would and prints its first screen's visible view tree, one indented
 * line per view. It is meant to be run on its own as a quick look at the UI, not as a check.
 */
package com.torvolio.setcallertune;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: `mvn -B test -Dtest=AppStart` opens the app under Robolectric through the
 * launcher intent that the manifest declares, as a phone's launcher would, and prints the visible
 * views of the first screen (class, id, text or description).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    @Test
    public void start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is found through the package manager, so whichever activity the
        // manifest marks as launcher is the one started.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass fails at once if the launcher class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        System.out.println("Started " + screen.getName() + " through " + launch);
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent)
    {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids are looked up; views without an id have -1, and getResourceEntryName
        // would fail on it.
        String id = view.getId() > 0 ? " @" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String description = view.getContentDescription() != null ? " [" + view.getContentDescription() + "]" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + description);
        // Each level of nesting adds two spaces, so the printed indent shows the tree's depth.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

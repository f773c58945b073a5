/*
 * Installs fake packages, opens listarApps and checks that each one, with or without a launcher
 * entry, gets a row whose label can be tapped. The rows sit in the info container with every other
 * child being a row, and a row's second view is its label. Tapping a label appends its package to
 * the lista setting as a '%'-terminated entry in tap order, and tapping an already listed app
 * neither adds it again nor removes it.
 */
package com.example.codewheel.locksound;

import static com.example.codewheel.locksound.AppTestSupport.app;
import static com.example.codewheel.locksound.AppTestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codewheel.volumelock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListarAppsTest {

    /**
     * Registers a package with a plain label; with launcher set it also gets an activity answering
     * MAIN/LAUNCHER, so the list is tested against apps both with and without one.
     */
    private static void install(String packageName, String label, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.processName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.installPackage(info);
        if (launcher) {
            ComponentName activity = new ComponentName(packageName, packageName + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addActivityIfNotPresent(activity);
            pm.addIntentFilterForActivity(activity, filter);
        }
    }

    @Test
    public void listsEveryAppAndTappedLabelsBuildTheExclusionList() {
        install("com.test.alpha", "Alpha Notes", true);
        install("com.test.beta", "Beta Sync", false);
        install("com.test.gamma", "Gamma Radio", true);

        listarApps activity = Robolectric.buildActivity(listarApps.class).setup().get();

        LinearLayout rows = activity.findViewById(R.id.info);
        List<TextView> labels = new ArrayList<>();
        // Steps by two because only every other child of the info container is a row; child 1 of
        // each row is its label TextView.
        for (int i = 0; i < rows.getChildCount(); i += 2) {
            labels.add((TextView) ((LinearLayout) rows.getChildAt(i)).getChildAt(1));
        }
        List<String> names = new ArrayList<>();
        for (TextView label : labels) {
            names.add(label.getText().toString());
        }
        // Passing the names as the message shows the actual list on failure; other packages may be
        // listed too, hence containsAll.
        assertTrue(names.toString(), names.containsAll(List.of("Alpha Notes", "Beta Sync", "Gamma Radio")));

        // The first tap stores the package plus its '%' terminator and toasts the label.
        labels.get(names.indexOf("Beta Sync")).performClick();
        assertEquals("com.test.beta%", settings().getvalor("lista", ""));
        assertEquals("Beta Sync", ShadowToast.getTextOfLatestToast());
        labels.get(names.indexOf("Gamma Radio")).performClick();
        // After Beta, Gamma, Beta the list is beta%gamma%: the repeated tap changes nothing.
        labels.get(names.indexOf("Beta Sync")).performClick();
        assertEquals("com.test.beta%com.test.gamma%", settings().getvalor("lista", ""));
    }
}

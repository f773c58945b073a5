/*
 * Drives ConfigextraActivity by clicking its controls and checks the effects in the shared
 * lockVolume settings file, the package manager and the started activities. Flags written by one
 * instance are read back by a fresh one, so the checked states come from stored values. Hiding the
 * launcher icon depends on the PROCESS_OUTGOING_CALLS permission: granted, the click disables
 * MainActivity, stores icono=1 and adds one call handler; missing, a request with code 1 comes
 * first and the change shows only after the grant and a resume. The data lock is expected to store
 * nothing and show the no-root toast.
 */
package com.example.codewheel.locksound;

import static com.example.codewheel.locksound.AppTestSupport.app;
import static com.example.codewheel.locksound.AppTestSupport.callHandlers;
import static com.example.codewheel.locksound.AppTestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.widget.CompoundButton;

import com.codewheel.volumelock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigextraActivityTest {

    /**
     * Runs the whole create/start/resume sequence, so the controls are initialised from the
     * settings as they stand at that moment.
     */
    private static ConfigextraActivity open() {
        return Robolectric.buildActivity(ConfigextraActivity.class).setup().get();
    }

    /**
     * CompoundButton.performClick toggles the button before its click listener runs, so isChecked
     * on the returned button is the state the listener saw.
     */
    private static CompoundButton click(ConfigextraActivity activity, int id) {
        CompoundButton button = activity.findViewById(id);
        button.performClick();
        return button;
    }

    /**
     * Reads back the enabled state that the hide-icon control switches for MainActivity's
     * component.
     */
    private static int mainState() {
        return app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), MainActivity.class));
    }

    /**
     * Each click writes one flag; noti starts checked, so its first click unchecks it and stores
     * 0, while the wifi toggle's stored value follows whatever state the click produced.
     */
    @Test
    public void eachControlStoresItsFlag() {
        ConfigextraActivity activity = open();

        click(activity, R.id.checkWifi);
        assertEquals("1", settings().getvalor("lockwifi", ""));
        boolean wifiOn = click(activity, R.id.toggleButtonwifi).isChecked();
        assertEquals(wifiOn ? "1" : "0", settings().getvalor("wifi", ""));
        assertFalse(click(activity, R.id.noti).isChecked());
        assertEquals("0", settings().getvalor("noti", ""));
        click(activity, R.id.mute);
        assertEquals("1", settings().getvalor("mute", ""));
        click(activity, R.id.pantalla);
        assertEquals("1", settings().getvalor("pantalla", ""));

        // A second instance must load the stored flags back into its boxes, noti included as
        // unchecked.
        ConfigextraActivity again = open();
        assertTrue(((CompoundButton) again.findViewById(R.id.checkWifi)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.mute)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.noti)).isChecked());
    }

    @Test
    public void wifiToggleShowsTheLiveWifiState() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi is reported connected before the screen opens, so the toggle is expected to reflect
        // the live connection rather than a stored flag.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        ConfigextraActivity activity = open();

        assertTrue(((CompoundButton) activity.findViewById(R.id.toggleButtonwifi)).isChecked());
    }

    @Test
    public void dataLockShowsNoRootAndStoresNothing() {
        ConfigextraActivity activity = open();

        // The data box must not stay checked; the none default shows that neither lockdata nor
        // data was written.
        assertFalse(click(activity, R.id.checkdata).isChecked());

        assertEquals(activity.getString(R.string.noroot), ShadowToast.getTextOfLatestToast());
        assertEquals("none", settings().getvalor("lockdata", "none"));
        assertEquals("none", settings().getvalor("data", "none"));
    }

    @Test
    public void excluirOpensUsageAccessSettingsThenTheAppList() {
        AppOpsManager ops = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // MODE_DEFAULT means usage access is not granted, so the first click must lead to the
        // system usage access settings and not to the app list.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                AppOpsManager.MODE_DEFAULT);
        ConfigextraActivity activity = open();
        activity.findViewById(R.id.excluir).performClick();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // Once access is MODE_ALLOWED the same button opens listarApps instead.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.excluir).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(listarApps.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void hidingTheIconWithCallPermissionDisablesLauncherAndUncheckingRestoresIt() {
        // With the permission already granted no request is made and the click takes effect at
        // once.
        shadowOf(app()).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS);
        ConfigextraActivity activity = open();
        // The count is taken before the click because it already includes any declared handler;
        // the click must add exactly one.
        int handlers = callHandlers();

        click(activity, R.id.esconderIcono);

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, mainState());
        assertEquals("1", settings().getvalor("icono", ""));
        assertEquals(handlers + 1, callHandlers());

        // Unchecking re-enables the launcher component and stores 0.
        click(activity, R.id.esconderIcono);

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, mainState());
        assertEquals("0", settings().getvalor("icono", ""));
    }

    @Test
    public void hidingTheIconWithoutPermissionAsksForItFirst() {
        ActivityController<ConfigextraActivity> controller = Robolectric.buildActivity(ConfigextraActivity.class).setup();
        ConfigextraActivity activity = controller.get();

        click(activity, R.id.esconderIcono);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Until the answer arrives nothing is stored and the launcher stays enabled; the test
        // answers below with the same code 1.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.PROCESS_OUTGOING_CALLS, request.requestedPermissions[0]);
        assertEquals(activity.getString(R.string.permiso), ShadowToast.getTextOfLatestToast());
        assertEquals("none", settings().getvalor("icono", "none"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, mainState());

        // Simulates the user granting the requested permission.
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The checks run only after this pause/resume, as when the real dialog closes, so they
        // hold whether the change is applied in the result callback or on resume.
        controller.pause().resume(); // the permission dialog closes

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, mainState());
        assertEquals("1", settings().getvalor("icono", ""));
        assertTrue(((CompoundButton) activity.findViewById(R.id.esconderIcono)).isChecked());
        // A fresh instance must show the box checked from icono=1 and leave the launcher disabled.
        assertTrue(((CompoundButton) open().findViewById(R.id.esconderIcono)).isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, mainState());
    }
}

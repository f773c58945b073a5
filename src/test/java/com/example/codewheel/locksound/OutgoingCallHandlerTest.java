/*
 * Sends NEW_OUTGOING_CALL as an ordered broadcast with a stored pin and MainActivity's component
 * disabled, then checks the final result data and the started activities. Dialling the pin must
 * cancel the call, re-enable the component and start MainActivity exactly once, even when hiding
 * the icon has registered a second handler. Any other number keeps its result data and leaves the
 * component disabled.
 */
package com.example.codewheel.locksound;

import static com.example.codewheel.locksound.AppTestSupport.app;
import static com.example.codewheel.locksound.AppTestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.codewheel.volumelock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallHandlerTest {

    private final ComponentName main = new ComponentName(app(), MainActivity.class);
    /**
     * A one-slot array lets the anonymous final receiver hand the result back to the test.
     */
    private final String[] result = new String[1];

    @Before
    public void hideTheIcon() {
        settings().setValor("pin", "2468");
        // Disabled before each test, as when the icon is hidden, so the state after a call shows
        // whether the handler acted.
        app().getPackageManager().setComponentEnabledSetting(main,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /** Dials a number: the ordered NEW_OUTGOING_CALL broadcast, whose final result is the number to call. */
    private void dial(String number) {
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // The final receiver runs after every handler and records the result they leave behind,
        // which is null when one of them cancelled the call; the number is also the initial result
        // data, where the handler reads it.
        app().sendOrderedBroadcast(call, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        // Idling runs the ordered delivery through all receivers before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialledPinOpensTheAppOnceAndCancelsTheCall() {
        shadowOf(app()).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS);
        // Clicking hide-icon with the permission granted registers one more handler, so the call
        // reaches more than one.
        Robolectric.buildActivity(ConfigextraActivity.class).setup().get().findViewById(R.id.esconderIcono).performClick();

        dial("2468");

        // The first handler that matches sets the result to null; the next one then reads null,
        // which no pin equals, so it starts nothing.
        assertNull(result[0]);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(app()).getNextStartedActivity()); // though the registered handler hears it too
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app().getPackageManager().getComponentEnabledSetting(main));
    }

    @Test
    public void otherNumberPassesUntouched() {
        // A number other than the pin must reach the final receiver unchanged and start nothing.
        dial("5550100");

        assertEquals("5550100", result[0]);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app().getPackageManager().getComponentEnabledSetting(main));
    }
}

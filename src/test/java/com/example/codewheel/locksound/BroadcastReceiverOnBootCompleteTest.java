/*
 * Checks what BOOT_COMPLETED leads to by storing the fin and on flags, sending the broadcast and
 * looking at the next activity start: MainActivity is expected with on=1 and fin=0, and nothing
 * with fin=1 and on=0.
 */
package com.example.codewheel.locksound;

import static com.example.codewheel.locksound.AppTestSupport.app;
import static com.example.codewheel.locksound.AppTestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverOnBootCompleteTest {

    /**
     * Both flags are written before the broadcast so the receiver reads them; idling the main
     * looper delivers the queued broadcast before the check, and the result is null when no
     * activity was started.
     */
    private static Intent bootAndNextStart(String fin, String on) {
        settings().setValor("fin", fin);
        settings().setValor("on", on);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void bootRestartsTheAppWhenLockingWasOn() {
        Intent started = bootAndNextStart("0", "1");

        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bootAfterAStopStartsNothing() {
        assertNull(bootAndNextStart("1", "0"));
    }
}

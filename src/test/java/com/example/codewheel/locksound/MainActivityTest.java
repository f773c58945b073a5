/*
 * Covers MainActivity's PIN gate and its locking controls through the dialogs, toasts and settings
 * they produce. With no stored pin the prompt asks for a new PIN, storing a four-digit entry and
 * rejecting a three-digit one with the length error; with a stored pin a wrong entry shows an
 * error dialog whose negative button retries and whose positive button closes the app, and the
 * third failure closes it too. After unlocking, checkbox and seek bar changes go to the settings
 * file and come back on the next launch. Starting needs notification policy access and at least
 * one enabled lock and writes on=1/fin=0, while stopping writes the reverse.
 */
package com.example.codewheel.locksound;

import static com.example.codewheel.locksound.AppTestSupport.app;
import static com.example.codewheel.locksound.AppTestSupport.enterPin;
import static com.example.codewheel.locksound.AppTestSupport.launch;
import static com.example.codewheel.locksound.AppTestSupport.settings;
import static com.example.codewheel.locksound.AppTestSupport.unlockedMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.codewheel.volumelock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The shadow keeps the most recently shown dialog, which after a failed entry is the error
     * dialog rather than the PIN prompt.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String latestMessage() {
        return shadowOf(latestDialog()).getMessage().toString();
    }

    /**
     * Idling after the click lets the button's handler and any dialog it opens run before the next
     * check.
     */
    private static void press(int dialogButton) {
        latestDialog().getButton(dialogButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunStoresPinOfFourDigits() {
        MainActivity activity = launch().get();
        TextView prompt = latestDialog().findViewById(R.id.textPass);
        assertEquals(activity.getString(R.string.passPrimerArranque), prompt.getText().toString());

        enterPin("4321");

        // The entry typed at the first-run prompt becomes the stored pin, and the activity stays
        // open.
        assertEquals("4321", settings().getvalor("pin", ""));
        assertFalse(activity.dialogShowing);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shortFirstRunPinShowsLengthErrorStoresNothingAndRetryKeepsFirstRun() {
        MainActivity activity = launch().get();

        // Three digits are too short for a first-run PIN, so the length error shows and the none
        // default proves nothing was stored.
        enterPin("123");

        assertEquals(activity.getString(R.string.errorLongitud), latestMessage());
        assertEquals("none", settings().getvalor("pin", "none"));
        press(AlertDialog.BUTTON_NEGATIVE); // Retry
        // Retry brings back the first-run prompt, so this entry is stored rather than compared.
        enterPin("5678");
        assertEquals("5678", settings().getvalor("pin", ""));
    }

    @Test
    public void wrongPinShowsErrorAndThirdFailureClosesTheApp() {
        settings().setValor("pin", "1234");
        MainActivity activity = launch().get();

        // The first two wrong entries are each followed by Retry; the third wrong entry finishes
        // the activity, and it counts as a failure even though it is also shorter than four
        // digits.
        enterPin("0000");
        assertEquals(activity.getString(R.string.passerror), latestMessage());
        press(AlertDialog.BUTTON_NEGATIVE); // Retry
        enterPin("1111");
        assertFalse(activity.isFinishing());
        press(AlertDialog.BUTTON_NEGATIVE);
        enterPin("12");

        assertTrue(activity.isFinishing());
    }

    @Test
    public void longOrAllZeroPinIsCheckedNotReplaced() {
        // A stored 11-digit pin still unlocks when typed in full, so the four-digit length rule
        // does not reject longer entries once a pin exists.
        settings().setValor("pin", "12345678901");
        MainActivity activity = launch().get();
        enterPin("12345678901");
        assertFalse(activity.dialogShowing);

        // With a pin already stored, a wrong entry only shows passerror and leaves the stored
        // value as it was.
        settings().setValor("pin", "0000");
        activity = launch().get();
        enterPin("5555");
        assertEquals(activity.getString(R.string.passerror), latestMessage());
        assertEquals("0000", settings().getvalor("pin", ""));
    }

    @Test
    public void cancelOnTheErrorClosesTheApp() {
        settings().setValor("pin", "1234");
        MainActivity activity = launch().get();

        enterPin("9999");
        // On the error dialog the positive button is Cancel, which finishes the activity at once
        // without waiting for a third failure.
        press(AlertDialog.BUTTON_POSITIVE); // Cancel

        assertTrue(activity.isFinishing());
    }

    @Test
    public void rightPinUnlocks() {
        MainActivity activity = unlockedMain();

        assertFalse(activity.dialogShowing);
        // The PIN prompt is the latest dialog here, and it must be dismissed after the right
        // entry.
        assertFalse(latestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void streamFlagAndVolumeAreStoredAndRestoredOnNextLaunch() {
        MainActivity activity = unlockedMain();
        ((CheckBox) activity.findViewById(R.id.checkAlarma)).performClick();
        // setProgress reports a change that did not come from the user, so the stop-tracking
        // callback is fired by hand as a finished drag would, and volumenAlarma is expected to be
        // 3 afterwards.
        SeekBar bar = activity.findViewById(R.id.volumenAlarma);
        bar.setProgress(3);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

        assertEquals("1", settings().getvalor("checkvalarma", ""));
        assertEquals("3", settings().getvalor("volumenAlarma", ""));

        // A fresh launch, with no PIN entered yet, already restores the boxes and the bar, whose
        // maximum equals the alarm stream's maximum volume.
        MainActivity next = launch().get();
        SeekBar restored = next.findViewById(R.id.volumenAlarma);
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        assertTrue(((CheckBox) next.findViewById(R.id.checkAlarma)).isChecked());
        // Only the flag of the box that was clicked is stored, so the ringtone box comes back
        // unchecked.
        assertFalse(((CheckBox) next.findViewById(R.id.checkBoxTono)).isChecked());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), restored.getMax());
        assertEquals(3, restored.getProgress());
    }

    @Test
    public void startWithoutPolicyAccessShowsPermissionToast() {
        MainActivity activity = unlockedMain();
        ((CheckBox) activity.findViewById(R.id.checkBoxMultimedia)).performClick();

        // Without notification policy access the start is refused: a toast, no service, and on
        // stays 0.
        activity.findViewById(R.id.onoff).performClick();

        assertEquals(activity.getString(R.string.permisoVolumen), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals("0", settings().getvalor("on", ""));
    }

    @Test
    public void startWithNothingEnabledStartsNoService() {
        grantPolicyAccess();
        MainActivity activity = unlockedMain();

        // Access is granted but no stream or extra lock is enabled, so the nadaactivado toast
        // shows and no service starts.
        activity.findViewById(R.id.onoff).performClick();

        assertEquals(activity.getString(R.string.nadaactivado), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void startThenStopLocking() {
        grantPolicyAccess();
        MainActivity activity = unlockedMain();
        ((CheckBox) activity.findViewById(R.id.checkBoxMultimedia)).performClick();

        // A successful start writes on=1 and fin=0 and starts servicioLockVolume; the stop below
        // writes the reverse and stops the same service.
        activity.findViewById(R.id.onoff).performClick();

        assertEquals(activity.getString(R.string.iniciando), ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(servicioLockVolume.class.getName(), started.getComponent().getClassName());
        assertEquals("1", settings().getvalor("on", ""));
        assertEquals("0", settings().getvalor("fin", ""));

        activity.findViewById(R.id.off).performClick();

        assertEquals(activity.getString(R.string.deteniendo), ShadowToast.getTextOfLatestToast());
        assertEquals("0", settings().getvalor("on", ""));
        assertEquals("1", settings().getvalor("fin", ""));
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals(servicioLockVolume.class.getName(), stopped.getComponent().getClassName());

        // A second stop only reports that locking is already stopped.
        activity.findViewById(R.id.off).performClick();
        assertEquals(activity.getString(R.string.yadetenido), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void extraLockAloneEnablesLocking() {
        grantPolicyAccess();
        // pantalla, a lock from the extra settings screen, counts as enabled on its own with no
        // stream box checked.
        settings().setValor("pantalla", "1");
        MainActivity activity = unlockedMain();

        activity.findViewById(R.id.onoff).performClick();

        assertEquals(activity.getString(R.string.iniciando), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void runningStateRestartsLockingOnLaunch() {
        grantPolicyAccess();
        // checkv=1 with on=1 and fin=0 is the running state, and the launch alone, with no PIN
        // entered, is expected to start the service again.
        settings().setValor("checkv", "1");
        settings().setValor("fin", "0");
        settings().setValor("on", "1");

        launch();

        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(servicioLockVolume.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Without this grant MainActivity refuses to start locking, as the permission toast test
     * shows.
     */
    private static void grantPolicyAccess() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
    }
}

/*
 * Exercises the options menu of an unlocked MainActivity and the screens it opens. Each menu entry
 * is expected to start its screen for a result, and salir finishes the activity. No new PIN prompt
 * appears when the activity comes back from a screen it started, but one does after a plain stop
 * and restart. A PIN saved on configuracion unlocks the next launch on the first try.
 */
package com.example.codewheel.locksound;

import static com.example.codewheel.locksound.AppTestSupport.app;
import static com.example.codewheel.locksound.AppTestSupport.enterPin;
import static com.example.codewheel.locksound.AppTestSupport.launch;
import static com.example.codewheel.locksound.AppTestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.codewheel.volumelock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

    /**
     * Kept so that tests can drive MainActivity's lifecycle by hand after the setup.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void unlock() {
        settings().setValor("pin", "1234");
        controller = launch();
        activity = controller.get();
        enterPin("1234");
        // Empties the queue of started activities so that choose and later checks see only what
        // the test itself triggers.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // drops the Do-Not-Disturb settings screen that the launch asks for
        }
    }

    private Intent choose(int item) {
        // The opciones button opens the menu, and clickMenuItem returns false when the item is not
        // there, which fails the test.
        activity.findViewById(R.id.opciones).performClick();
        assertTrue(shadowOf(activity).clickMenuItem(item));
        // Each entry must use startActivityForResult; with a plain start this would be null and
        // the access to intent would throw.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void menuOpensEachScreenAndSalirCloses() {
        assertEquals(configuracion.class.getName(), choose(R.id.configuracion).getComponent().getClassName());
        assertEquals(ayuda.class.getName(), choose(R.id.ayuda).getComponent().getClassName());
        assertEquals(ConfigextraActivity.class.getName(), choose(R.id.masajustes).getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.salir);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returnFromChildScreenAsksNoPinButAPlainReturnDoes() {
        // The unlock dialog from the setup is the reference: if it is still the latest dialog
        // after the return, no new prompt was shown.
        Dialog unlockDialog = ShadowAlertDialog.getLatestDialog();
        Intent help = choose(R.id.ayuda);
        controller.pause().stop();
        // Delivering the result between stop and restart mimics coming back from the help screen,
        // and the test expects that return to skip the prompt.
        shadowOf(activity).receiveResult(help, Activity.RESULT_CANCELED, null);
        controller.restart().start().resume();
        assertSame(unlockDialog, ShadowAlertDialog.getLatestDialog());

        // A stop and restart with no result in between is an ordinary return to the app, and it
        // must show a new prompt.
        controller.pause().stop().restart().start().resume();
        assertNotSame(unlockDialog, ShadowAlertDialog.getLatestDialog());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void changedPinIsAcceptedByTheNextLaunch() {
        Intent intent = choose(R.id.configuracion);
        // Builds configuracion from the intent the menu sent, as the real start would.
        configuracion screen = Robolectric.buildActivity(configuracion.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.newPin)).setText("9876");

        screen.findViewById(R.id.pinsave).performClick();

        assertEquals(screen.getString(R.string.pinguardado), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        MainActivity next = launch().get();
        enterPin("9876");
        assertFalse(next.dialogShowing);
        // The new PIN unlocks on the first try, so failedAttempts stays at 0.
        assertEquals(0, next.failedAttempts);
    }

    @Test
    public void helpShowsItsText() {
        ayuda help = Robolectric.buildActivity(ayuda.class, choose(R.id.ayuda)).setup().get();

        ViewGroup content = help.findViewById(android.R.id.content);
        // The help text is expected as the first child of the layout's root view.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().contains("PIN"));
    }
}

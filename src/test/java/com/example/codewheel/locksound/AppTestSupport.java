package com.example.codewheel.locksound;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.codewheel.volumelock.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the tests: the settings file, a launch from the launcher and the PIN dialog. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ConfiguracionFile settings() {
        return new ConfiguracionFile("lockVolume", app());
    }

    /** How many OutgoingCallHandlers get an outgoing call, the manifest's and the registered ones. */
    static int callHandlers() {
        int count = 0;
        for (BroadcastReceiver receiver : shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_NEW_OUTGOING_CALL))) {
            if (receiver instanceof OutgoingCallHandler) {
                count++;
            }
        }
        return count;
    }

    /** Starts MainActivity the way the launcher does: through the manifest's MAIN/LAUNCHER entry. */
    static ActivityController<MainActivity> launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Types into the open PIN dialog and presses its OK button. */
    static void enterPin(String pin) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A launch with a stored PIN, unlocked with it. */
    static MainActivity unlockedMain() {
        settings().setValor("pin", "1234");
        MainActivity activity = launch().get();
        enterPin("1234");
        return activity;
    }
}

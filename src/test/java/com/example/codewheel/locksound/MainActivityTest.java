package com.example.codewheel.locksound;

import static com.example.codewheel.locksound.AppTestSupport.enterPin;
import static com.example.codewheel.locksound.AppTestSupport.launch;
import static com.example.codewheel.locksound.AppTestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.codewheel.volumelock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void firstRunStoresPinOfFourDigits() {
        MainActivity activity = launch().get();
        TextView prompt = latestDialog().findViewById(R.id.textPass);
        assertEquals(activity.getString(R.string.passPrimerArranque), prompt.getText().toString());

        enterPin("4321");

        assertEquals("4321", settings().getvalor("pin", ""));
        assertTrue(activity.unlocked);
        assertFalse(activity.isFinishing());
    }
}

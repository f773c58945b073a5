package com.example.codewheel.locksound;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Opens the app while its launcher icon is hidden: dialling the stored PIN cancels the call and
 * starts MainActivity. Any other number passes untouched. The number is read from the result
 * data, so a call that an earlier handler has already cancelled is left alone.
 */
public class OutgoingCallHandler extends BroadcastReceiver {

    public OutgoingCallHandler() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConfiguracionFile fichero = new ConfiguracionFile("lockVolume", context);
            String number = getResultData();
            String pin = fichero.getvalor("pin", "");

            if (pin.equals(number)) {
                setResultData(null);
                // A disabled activity can't be started, so the launcher component comes back first.
                context.getPackageManager().setComponentEnabledSetting(
                        new ComponentName(context, MainActivity.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                Intent i = new Intent(context, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } catch (Exception e) {
            Log.w("mio", e.getMessage());
        }
    }
}

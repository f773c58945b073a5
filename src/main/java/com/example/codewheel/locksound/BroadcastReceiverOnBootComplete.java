package com.example.codewheel.locksound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BroadcastReceiverOnBootComplete extends BroadcastReceiver {

    public BroadcastReceiverOnBootComplete() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConfiguracionFile fichero = new ConfiguracionFile("lockVolume", context);

            // Starts MainActivity only on BOOT_COMPLETED when stored "fin" contains "0" and "on"
            // contains "1". Missing keys default to "1" and "0", so nothing starts.
            if (fichero.getvalor("fin", "1").contains("0") && (fichero.getvalor("on", "0")).contains("1")) {
                if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                    Intent i = new Intent(context, MainActivity.class);
                    // A receiver context has no task, so NEW_TASK is needed.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        } catch (Exception e) {
            Log.w("mio", e.getMessage());
        }
    }
}

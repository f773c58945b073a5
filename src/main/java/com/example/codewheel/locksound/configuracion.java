/*
 * Shows a screen where the user types a new PIN and saves it under the key "pin" in a
 * ConfiguracionFile named "lockVolume". Saving shows a toast at the bottom and closes the screen.
 * Pressing back instead sets RESULT_CANCELED before finishing. Helper methods switch the
 * boot-complete receiver component on or off and check whether usage-stats access has been
 * granted.
 */
package com.example.codewheel.locksound;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.codewheel.volumelock.R;

public class configuracion extends Activity {

    Button pinSaveButton = null;
    ConfiguracionFile settingsFile = null;
    EditText pinEditText = null;

    /**
     * Returns true on any release before Lollipop without asking; from Lollipop on, only an app-op
     * mode of MODE_ALLOWED for this uid and package counts, so MODE_DEFAULT or MODE_IGNORED give
     * false.
     */
    private boolean hasPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Turns off the boot-complete receiver at the package-manager level, a setting that persists
     * across restarts; DONT_KILL_APP keeps the running process alive while it changes.
     */
    public void disableReceiver(Context context) {

        ComponentName component = new ComponentName(context, BroadcastReceiverOnBootComplete.class);

        context.getPackageManager().setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Counterpart of disableReceiver, which sets the receiver to explicitly enabled rather than
     * back to its manifest default.
     */
    public void enableReceiver(Context context) {

        ComponentName component = new ComponentName(context, BroadcastReceiverOnBootComplete.class);

        context.getPackageManager().setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_CANCELED with an empty intent before finishing, instead of relying on the
        // default back handling.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configuracion);

        // Same store name that listarApps opens, so both screens read and write one set of values.
        settingsFile = new ConfiguracionFile("lockVolume", getApplicationContext());

        pinSaveButton = findViewById(R.id.pinsave);
        pinEditText = findViewById(R.id.newPin);

        pinSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The field text is saved as typed; an empty field stores an empty string.
                settingsFile.setValor("pin", pinEditText.getText().toString());

                // Gravity code 1 selects Gravity.BOTTOM in showToast.
                showToast(getString(R.string.pinguardado),1,1500);

                // The toast is built on the application context, so it stays visible after this
                // activity finishes.
                finish();

            }

        });
    }

    /**
     * Builds a toast, resizes its text from the toast dimension resource, then places it by a
     * code: 0 centres it vertically, 1 puts it at the bottom, 2 at the top, and any other code
     * keeps the system default position.
     */
    public void showToast(String msg,int gravity,int duration){

        // Assign Toast
        Toast toast = Toast.makeText(getApplicationContext(), msg, duration);

        // Get the Toast view
        View view = toast.getView();
        // getView may return null, so the resize is skipped then; otherwise the first child of the
        // toast layout is taken to be its TextView.
        if (view != null) {

        // Get the TextView inside the layout
        TextView text = (TextView) ((ViewGroup) view).getChildAt(0);

        // getDimension already converts to pixels, hence COMPLEX_UNIT_PX below; for example 20sp
        // at a scale of 2.0 gives 40 px.
        int toastSize = (int) getResources().getDimension(R.dimen.toast);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, toastSize);
        }

        // Set gravity, xOffset, and yOffset
        if(gravity == 0){
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        }else if(gravity == 1){
            toast.setGravity(Gravity.BOTTOM, 0, 0);
        }else if(gravity == 2){
            toast.setGravity(Gravity.TOP, 0, 0);
        }

        toast.show();
    }

}

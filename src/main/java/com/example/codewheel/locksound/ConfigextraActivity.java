package com.example.codewheel.locksound;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.codewheel.volumelock.R;

import java.lang.reflect.Method;

/**
 * Extra settings screen. Every control writes to the "lockVolume" preferences as soon as it is
 * clicked, so there is no separate save step.
 */
public class ConfigextraActivity extends Activity {

    Button excludeButton = null;
    CheckBox wifiCheckBox = null, dataCheckBox = null, hideIconCheckBox = null, notificationCheckBox = null, muteCheckBox = null, screenCheckBox = null;
    ConfiguracionFile config = null;
    ToggleButton wifiToggle = null, dataToggle = null;
    Context context = null;
    OutgoingCallHandler callHandler = null;

    /**
     * Checks the usage-stats app op. Below LOLLIPOP it counts as granted, and any exception counts
     * as not granted.
     */
    private boolean hasPermission() {
        boolean ok = false;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                AppOpsManager appOps = (AppOpsManager) this.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        android.os.Process.myUid(), this.getPackageName());
                ok = (mode == AppOpsManager.MODE_ALLOWED);
            } else
                ok = true;


        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    /**
     * True disables the MainActivity launcher component, which hides the icon, and false enables
     * it again. DONT_KILL_APP keeps the process alive while the state changes. Failures appear as
     * a toast.
     */
    void setIconHidden(boolean hidden) {
        try {
            if (hidden)
                this.getPackageManager().setComponentEnabledSetting(
                        new ComponentName(this, "com.example.codewheel.locksound.MainActivity"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            else
                this.getPackageManager().setComponentEnabledSetting(
                        new ComponentName(this, "com.example.codewheel.locksound.MainActivity"),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            showToast(e.getMessage(), 0, 3000);
        }
    }

    boolean isMobileDataEnabled() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        Method getMobileDataEnabledMethod;
        boolean mobileDataEnabled = false; // Assume disabled
        try {
            // Calls the hidden getMobileDataEnabled through reflection. Any failure leaves the
            // result false.
            getMobileDataEnabledMethod = Class.forName(connectivityManager.getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
        } catch (Exception ex) {
        }
        return mobileDataEnabled;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.PROCESS_OUTGOING_CALLS)) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                        alertBuilder.setCancelable(true);
                        alertBuilder.setTitle(getString(R.string.permiso));
                        alertBuilder.setMessage(getString(R.string.permisoExplicacion));
                        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions((Activity) context,
                                        new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS}, 1);
                            }
                        });

                        AlertDialog alert = alertBuilder.create();
                        alert.show();
                    } else {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS}, 1);
                        return false;
                    }
                } else {
                    return true;
                }
            } catch (Exception e) {
            }
        } else {
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean checkPermissionCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA)) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                        alertBuilder.setCancelable(true);
                        alertBuilder.setTitle(getString(R.string.permiso));
                        alertBuilder.setMessage(getString(R.string.permisoExplicacion));
                        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions((Activity) context,
                                        new String[]{Manifest.permission.CAMERA}, 2);
                            }
                        });

                        AlertDialog alert = alertBuilder.create();
                        alert.show();
                    } else {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.CAMERA}, 2);
                        return false;
                    }
                } else {
                    return true;
                }
            } catch (Exception e) {
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Flags are stored as strings and count as on when they contain "1". Defaults: icono "0", mute
     * "0", noti "1", pantalla "0".
     */
    boolean isIconHidden() {
        String icon = config.getvalor("icono", "0");
        return icon.contains("1");
    }

    boolean isMuteEnabled() {
        String mute = config.getvalor("mute", "0");
        return mute.contains("1");
    }

    boolean isNotificationEnabled() {
        String noti = config.getvalor("noti", "1");
        return noti.contains("1");
    }

    boolean isScreenEnabled() {
        String scr = config.getvalor("pantalla", "0");
        return scr.contains("1");
    }

    /**
     * This reports whether Wi-Fi is connected, not whether the radio is switched on.
     */
    boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    void startCallListener() {
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
            getApplicationContext().registerReceiver(callHandler, ifilter);
            // Hides the launcher icon and records icono as "1". Any exception in this sequence is
            // swallowed.
            setIconHidden(true);
            saveIconSetting(true);
        } catch (Exception e) {}
    }

    void saveDataSettings() {
        // Data settings are saved only below API 21. On 21 and later the UI is forced back to
        // toggle on and lock off, the noroot toast is shown, and nothing is written.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            config.setValor("data", dataToggle.isChecked() ? "1" : "0");
            config.setValor("lockdata", !dataCheckBox.isChecked() ? "0" : "1");
        } else {
            dataToggle.setChecked(true);
            dataCheckBox.setChecked(false);
            showToast(getString(R.string.noroot), 0, 1500);
        }
    }

    void saveMuteSetting() {
        config.setValor("mute", muteCheckBox.isChecked() ? "1" : "0");
    }

    void saveNotificationSetting() {
        config.setValor("noti", notificationCheckBox.isChecked() ? "1" : "0");
    }

    void saveWifiSettings() {
        try {
            config.setValor("wifi", wifiToggle.isChecked() ? "1" : "0");
            // lockwifi is stored as "1" only while its box is checked.
            config.setValor("lockwifi", !wifiCheckBox.isChecked() ? "0" : "1");
        } catch (Exception e) {
        }
    }

    void saveIconSetting(boolean value) {
        config.setValor("icono", value ? "1" : "0");
    }

    void saveScreenSetting() {
        config.setValor("pantalla", screenCheckBox.isChecked() ? "1" : "0");
    }

    @Override
    public void onBackPressed() {
        // Leaving with back always reports RESULT_CANCELED and an empty intent.
        setResult(RESULT_CANCELED, new Intent());
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        callHandler = new OutgoingCallHandler();

        setContentView(R.layout.configextra);

        config = new ConfiguracionFile("lockVolume", context);
        excludeButton = findViewById(R.id.excluir);
        wifiToggle = findViewById(R.id.toggleButtonwifi);
        dataToggle = findViewById(R.id.toggleButtondata);
        wifiCheckBox = findViewById(R.id.checkWifi);
        dataCheckBox = findViewById(R.id.checkdata);
        hideIconCheckBox = findViewById(R.id.esconderIcono);
        notificationCheckBox = findViewById(R.id.noti);
        muteCheckBox = findViewById(R.id.mute);
        screenCheckBox = findViewById(R.id.pantalla);

        excludeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without usage access this opens the system settings page so the user can grant
                // it. Once access is granted it opens the app list.
                if (!hasPermission()) {
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(intent);
                } else {
                    try {
                        Intent intent = new Intent(context, listarApps.class);
                        startActivity(intent);
                    } catch (Exception e) { }
                }
            }
        });
        //// LISTENERS ////
        wifiCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveWifiSettings();
            }
        });
        dataCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDataSettings();
            }
        });
        notificationCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveNotificationSetting();
            }
        });
        muteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveMuteSetting();
            }
        });
        hideIconCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the icon needs PROCESS_OUTGOING_CALLS. If that is not granted yet, the
                // box stays checked but nothing is saved until onRequestPermissionsResult.
                // Unchecking stores "0" and restores the icon.
                if (hideIconCheckBox.isChecked()) {
                    if (checkPermission()) {
                        startCallListener();
                    } else {
                        showToast(getString(R.string.permiso), 0, 1500);
                    }
                } else {
                    saveIconSetting(false);
                    setIconHidden(false);
                }
            }
        });
        wifiToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveWifiSettings();
            }
        });
        dataToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDataSettings();
            }
        });
        screenCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveScreenSetting();
            }
        });
        //// END LISTENERS ////

        /// SETTING ACTIVITY SETTINGS TO UI ///
        dataCheckBox.setChecked(config.getvalor("lockdata", "0").contains("1"));
        wifiCheckBox.setChecked(config.getvalor("lockwifi", "0").contains("1"));
        // This runs after the listeners are attached. setChecked does not fire OnClickListener, so
        // filling the UI writes nothing back. The two toggles show live system state, not stored
        // values.
        dataToggle.setChecked(isMobileDataEnabled());
        wifiToggle.setChecked(isWifiConnected());
        hideIconCheckBox.setChecked(isIconHidden());
        notificationCheckBox.setChecked(isNotificationEnabled());
        muteCheckBox.setChecked(isMuteEnabled());
        screenCheckBox.setChecked(isScreenEnabled());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // grantResults is empty when the request is cancelled, so check the length first.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCallListener();
                    hideIconCheckBox.setChecked(true);
                }
                break;
            case 2:
                showToast("OK CAMERA", 1, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onRestart() {
        // Each return to this screen sets the hide-icon box and MainActivity's launcher component
        // from the stored icono value. onResume repeats the same two steps.
        hideIconCheckBox.setChecked(isIconHidden());
        setIconHidden(isIconHidden());
        super.onRestart();
    }

    @Override
    protected void onResume() {
        hideIconCheckBox.setChecked(isIconHidden());
        setIconHidden(isIconHidden());
        super.onResume();
    }

    /**
     * posicion 0 centres the toast vertically, 1 puts it at the bottom, 2 at the top, and any
     * other value keeps the default gravity. The text is set to 20sp.
     */
    public void showToast(String msg, int posicion, int duracion) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, duracion);
        ViewGroup toastLayout = (ViewGroup) toast.getView();
        if (toastLayout != null) {
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setTextSize(20);
        }

        if (posicion == 0)
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        else if (posicion == 1)
            toast.setGravity(Gravity.BOTTOM, 0, 0);
        else if (posicion == 2)
            toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

}

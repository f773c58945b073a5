/*
 * Lists installed applications as rows of icon and bold label in the info layout, and lets the
 * user tap a label to add that app's package to a list stored under "lista" in the "lockVolume"
 * settings, with each entry followed by "%". A tap passes only the label text, so findPackageName
 * maps it back to a package by scanning the installed applications again and taking the first
 * label that matches. addAppToList then skips packages already in the list, appends the new one,
 * and confirms with a centred toast. onCreate creates the settings store before loadInstalledApps
 * builds the rows, because the clicks use it.
 */
package com.example.codewheel.locksound;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codewheel.volumelock.R;

import java.util.List;

public class listarApps extends Activity {

    ConfiguracionFile settingsFile = null;

    /**
     * Each application gets a fixed-height horizontal row followed by a 2-pixel white separator;
     * any exception in the loop ends the listing silently and keeps the rows already added.
     */
    void loadInstalledApps(){

        try{

            final PackageManager pm = getPackageManager();

            List<ApplicationInfo> apps = pm.getInstalledApplications(0);
            LinearLayout layout = findViewById(R.id.info);

            for(ApplicationInfo element : apps){
                final String packageName = element.packageName;
                final String applicationName = element.loadLabel(pm).toString();

                // Apps without a launcher activity give a null intent, so the icon lookup below
                // can fail and leave icon null; that failure is swallowed.
                Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                Drawable icon = null;

                try{
                    icon = pm.getActivityIcon(launchIntent);
                }catch(Exception e){

                }

                LinearLayout linearLayoutActual = new LinearLayout(this);
                LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                int newHeight = (int) getResources().getDimension(R.dimen.icono);
                // The row height is overridden with the icono dimension, in pixels, so the
                // WRAP_CONTENT height above does not apply.
                params.height = newHeight;
                linearLayoutActual.setLayoutParams(params);
                linearLayoutActual.setOrientation(LinearLayout.HORIZONTAL);

                final TextView labelView = new TextView(this);
                try{
                    // The listener reads the label at click time, so it passes the displayed app
                    // name, not the package; setText runs further down but before any click can
                    // happen.
                    labelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addAppToList(labelView.getText().toString());

                        }
                    });
                }catch(Exception e){

                }

                ImageView imageView = new ImageView(this);

                labelView.setText(applicationName);
                labelView.setTypeface(null, Typeface.BOLD);
                labelView.setGravity(Gravity.CENTER);

                // Falls back to the launcher icon of the com.android.vending package; if that
                // lookup fails too, icon stays null and the ImageView shows nothing.
                if(icon == null){
                    Intent storeLaunchIntent = pm.getLaunchIntentForPackage("com.android.vending");
                    try {
                        icon = pm.getActivityIcon(storeLaunchIntent);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }


                imageView.setImageDrawable(icon);

                linearLayoutActual.addView(imageView);
                linearLayoutActual.addView(labelView);
                linearLayoutActual.setGravity(Gravity.CENTER_VERTICAL);

                View viewSeparator = new View(this);
                viewSeparator.setMinimumHeight(2);
                viewSeparator.setBackgroundColor(Color.WHITE);

                layout.addView(linearLayoutActual);
                layout.addView(viewSeparator);

            }

        }catch(Exception e){

        }

    }

    /**
     * Returns the package of the first installed app whose label equals appName exactly, or an
     * empty string when none matches or the lookup throws; two apps sharing a label resolve to
     * whichever comes first.
     */
    String findPackageName(String appName){
        try{

            final PackageManager pm = getPackageManager();

            List<ApplicationInfo> apps = pm.getInstalledApplications(0);

            for(ApplicationInfo element : apps){
                final String packageName = element.packageName;
                final String applicationName = element.loadLabel(pm).toString();
                if(appName.equals(applicationName)){
                  return packageName;
                }
            }

        }catch(Exception e){

        }

        return "";
    }

    void addAppToList(String appName){
        try{
            String packageName = findPackageName(appName);
            // A length above 1 rejects the empty no-match result as well as any one-character
            // name.
            if(packageName.length() > 1){
                String lista = settingsFile.getvalor("lista","");
                // With the list stored as "a.b%c.d%", split gives ["a.b", "c.d"] because trailing
                // empty strings are dropped; an empty list splits to [""], which never equals a
                // real package.
                String[] listaArr = lista.split("%");
                if(listaArr != null && listaArr.length > 0){
                    for(int i=0;i < listaArr.length;i++){
                        // An exact match means the package is already stored, so the method
                        // returns without writing or showing a toast.
                        if(listaArr[i].equals(packageName)){
                            return;
                        }
                    }
                }

                // Appending keeps the trailing-separator form: "a.b%" plus c.d gives "a.b%c.d%".
                if(lista.length() > 1){
                    settingsFile.setValor("lista",lista + packageName.trim() + "%");
                }else{
                    settingsFile.setValor("lista",packageName.trim() + "%");
                }

                // Gravity code 0 centres the toast vertically; it shows the app name as
                // confirmation.
                showToast(appName,0,1255);
                return;
            }


        }catch (Exception e){

        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling sets no result, so a caller waiting for one sees RESULT_CANCELED.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before loadInstalledApps so the label click listeners find the store ready.
        settingsFile = new ConfiguracionFile("lockVolume",getApplicationContext());
        setContentView(R.layout.activity_listar_apps);
        loadInstalledApps();
    }

    /**
     * Same toast helper as in configuracion: the text is resized from the toast dimension when the
     * toast exposes a view, then the toast is placed by code 0 centre, 1 bottom, 2 top, or the
     * default position for any other code.
     */
    public void showToast(String msg,int gravity,int duration){

        // Assign Toast
        Toast toast = Toast.makeText(getApplicationContext(), msg, duration);

        // Get the Toast view
        View view = toast.getView();
        if (view != null) {

        // Get the TextView inside the layout
        TextView text = (TextView) ((ViewGroup) view).getChildAt(0);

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

package com.example.codewheel.locksound;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Stores every value as a string in a private SharedPreferences file.
 */
public class ConfiguracionFile extends Activity {
    public SharedPreferences prefs = null;
    SharedPreferences.Editor editor = null;

    ConfiguracionFile(String name, Context context) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public Map<String, ?> getTodo() {
        return prefs.getAll();
    }

    public String getvalor(String clave, String defecto) {
        return prefs.getString(clave, defecto);
    }

    public void setValor(String clave, String valor) {
        // commit writes synchronously, so each call blocks until the value is saved.
        editor.putString(clave, valor);
        editor.commit();
    }
}

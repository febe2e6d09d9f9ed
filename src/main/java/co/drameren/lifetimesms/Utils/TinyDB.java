package co.drameren.lifetimesms.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import co.drameren.lifetimesms.Models.Account;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Small wrapper around the app's SharedPreferences. Lists are stored as JSON text.
 */
public class TinyDB {

    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("TinyDB", Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when nothing is stored under key.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * Returns an empty list when nothing is stored under key.
     */
    public ArrayList<Account> getSelectedAccountsList(String key) {
        ArrayList<Account> list = new Gson().fromJson(getString(key), new TypeToken<ArrayList<Account>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public void putSelectedAccountsList(String key, ArrayList<Account> list) {
        putString(key, new Gson().toJson(list));
    }
}

/*
 * Each getInstance call wraps the named private preferences file of the application in a new
 * object, so instances share data only through the file itself. Writes use apply, which updates
 * memory at once and saves to disk in the background. putObject needs the value and everything it
 * refers to to be Serializable; getObject reverses it and gives null instead of throwing.
 */
package com.cydavio.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.cydavio.base.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * One SharedPreferences file of the app. Objects are kept as Base64 of their Java serialization.
 */
public class SPManager {

    private SharedPreferences sp;

    private SPManager(String name) {
        sp = BaseApplication.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPManager getInstance(String name) {
        return new SPManager(name);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return sp.getString(key, null);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // Returns false when the key is missing, which cannot be told apart from a stored false.
        return sp.getBoolean(key, false);
    }

    public void putObject(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // Base64.DEFAULT inserts line breaks, and decoding with the same flag skips them.
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        } catch (IOException e) {
            // A value that cannot be serialized, such as one holding a non-Serializable field,
            // surfaces as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Null when nothing is stored under key or it no longer reads back (e.g. the class changed).
     */
    public Object getObject(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            return null;
        }
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}

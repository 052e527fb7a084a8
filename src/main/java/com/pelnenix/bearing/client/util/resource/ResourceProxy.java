/*
 * A Resources subclass that answers text, number, colour, dimension, drawable and configuration
 * lookups from a second Resources object once setRealResources has given one. Until then it
 * answers from its own assets, metrics and configuration. Its constructor points the instance's
 * class loader at the given context's. Separately, a static lookup reads the themed image for a
 * key from the event database and returns it as JSON.
 */
package com.pelnenix.bearing.client.util.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * The resources of a screen: the app's resources, plus the themed images of the selected event
 * (event table "theme_images": key, path, uri).
 */
public class ResourceProxy extends Resources {
    private static final String TAG = ResourceProxy.class.getSimpleName();

    /**
     * Kept for the class loader the constructor installs.
     */
    protected final Context context;
    protected final DBContext.DBContextType type;
    /**
     * Null until setRealResources is called; every override checks it on each call, so it can be
     * set or swapped after construction.
     */
    private Resources real;

    public ResourceProxy(AssetManager assets, DisplayMetrics metrics, Configuration config, Context context, DBContext.DBContextType type) {
        super(assets, metrics, config);
        this.context = context;
        this.type = type;
        // Drawables named by class (the platform's progress bars) load through the app's class
        // loader, as with the platform's own resources, not the system one this constructor sets.
        try {
            Field classLoader = Resources.class.getDeclaredField("mClassLoader");
            classLoader.setAccessible(true);
            classLoader.set(this, context.getClassLoader());
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Only logged: the instance is still built and keeps the class loader the super
            // constructor set.
            CCLogger.error(TAG, "ResourceProxy", "Keeping the system class loader", e);
        }
    }

    public void setRealResources(Resources real) {
        this.real = real;
    }

    /**
     * @return the selected event's themed image for the key as {"path", "uri"}, or null when it has none.
     */
    public static JSONObject getThemedImageJsonForKey(String key) {
        SQLiteDatabase db = SyncObject.getDatabase(DBContext.DBContextType.EVENT);
        // Without an event database or a key there is nothing to look up, so null is returned
        // rather than an error.
        if (db == null || key == null) {
            return null;
        }
        // Only the first matching row is used if a key appears more than once; the try closes the
        // cursor on every path.
        try (Cursor cursor = db.rawQuery("SELECT path, uri FROM theme_images WHERE key = ?", new String[]{key})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // SQL NULL columns become empty strings, so callers always get both keys; a row with
            // path "bg.png" and a NULL uri gives {"path":"bg.png","uri":""}.
            return new JSONObject().put("path", cursor.isNull(0) ? "" : cursor.getString(0)).put("uri", cursor.isNull(1) ? "" : cursor.getString(1));
        } catch (JSONException e) {
            CCLogger.error(TAG, "getThemedImageJsonForKey", "Unable to build the image of " + key, e);
            return null;
        }
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        // Every override below follows this pattern: use the real resources when they are set,
        // otherwise this instance's own lookup.
        return real != null ? real.getText(id) : super.getText(id);
    }

    @Override
    public String getString(int id) throws NotFoundException {
        return real != null ? real.getString(id) : super.getString(id);
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        return real != null ? real.getString(id, formatArgs) : super.getString(id, formatArgs);
    }

    @Override
    public int getInteger(int id) throws NotFoundException {
        return real != null ? real.getInteger(id) : super.getInteger(id);
    }

    @Override
    public boolean getBoolean(int id) throws NotFoundException {
        return real != null ? real.getBoolean(id) : super.getBoolean(id);
    }

    @Override
    public int getColor(int id, Theme theme) throws NotFoundException {
        return real != null ? real.getColor(id, theme) : super.getColor(id, theme);
    }

    @Override
    public float getDimension(int id) throws NotFoundException {
        return real != null ? real.getDimension(id) : super.getDimension(id);
    }

    @Override
    public int getDimensionPixelSize(int id) throws NotFoundException {
        return real != null ? real.getDimensionPixelSize(id) : super.getDimensionPixelSize(id);
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
        return real != null ? real.getDrawable(id, theme) : super.getDrawable(id, theme);
    }

    @Override
    public Configuration getConfiguration() {
        return real != null ? real.getConfiguration() : super.getConfiguration();
    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        return real != null ? real.getDisplayMetrics() : super.getDisplayMetrics();
    }
}

package com.wellano.watermark.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made once per install and kept in preferences, used as the device number when no
 * OAID is known. It changes only when the app's data is cleared or the app is reinstalled.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    private static volatile DeviceUuidFactory instance;

    private final UUID uuid;

    private DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String stored = prefs.getString(PREFS_DEVICE_ID, null);
        UUID id = null;
        if (stored != null) {
            try {
                id = UUID.fromString(stored);
            } catch (IllegalArgumentException e) {
                // an unreadable value is replaced below
            }
        }
        if (id == null) {
            id = UUID.randomUUID();
            prefs.edit().putString(PREFS_DEVICE_ID, id.toString()).apply();
        }
        uuid = id;
    }

    public static DeviceUuidFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceUuidFactory.class) {
                if (instance == null) {
                    instance = new DeviceUuidFactory(context);
                }
            }
        }
        return instance;
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}

/*
 * Singleton access to one SharedPreferences file. It holds the saved login fields, the backend
 * domain, the contract id, the device id and the JSON of the last login's credentials. getInstance
 * builds a new instance when called with a different application context. Writes use apply, so
 * later reads see them at once and the disk write happens afterwards. The domain also feeds the
 * image base URLs, which are derived on each call rather than stored.
 */
package com.obteria.com.vanek_core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.ExtensionsKt;
import com.obteria.com.vanek_core.model.login.UserCredentials;

import java.util.UUID;

/**
 * The app's settings in SharedPreferences. Each value is kept under one key, whichever of its
 * names a caller reads it by.
 */
public class PrefManager {

    private static final String PREFS = "vanek_core_prefs";
    private static final String KEY_LOGIN_USERNAME = "saved_login_username";
    private static final String KEY_LOGIN_PASSWORD = "saved_login_password";
    private static final String KEY_LOGIN_DOMAIN = "saved_login_domain";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_CONTRACT_ID = "contract_id";
    /**
     * These strings are the keys on disk; renaming one leaves existing values unread.
     */
    private static final String KEY_DIRECT_LOGIN = "direct_login_credentials";

    private static PrefManager instance;

    private final Context appContext;
    private final SharedPreferences prefs;
    private final ObjectMapper mapper = ExtensionsKt.jacksonObjectMapper();

    private PrefManager(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PrefManager getInstance(Context context) {
        // Application contexts are compared by identity. Within one process the same instance is
        // returned after the first call.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new PrefManager(context);
        }
        return instance;
    }

    private String get(String key) {
        return prefs.getString(key, null);
    }

    /**
     * In SharedPreferences, putString with a null value removes the key, so a later get returns
     * null.
     */
    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getSavedLoginUsername() { return get(KEY_LOGIN_USERNAME); }
    public void setSavedLoginUsername(String value) { put(KEY_LOGIN_USERNAME, value); }
    public String getSavedLoginPassword() { return get(KEY_LOGIN_PASSWORD); }
    public void setSavedLoginPassword(String value) { put(KEY_LOGIN_PASSWORD, value); }
    public String getSavedLoginDomain() { return get(KEY_LOGIN_DOMAIN); }
    public void setSavedLoginDomain(String value) { put(KEY_LOGIN_DOMAIN, value); }

    public String getSavedUserLoginUsername() { return getSavedLoginUsername(); }
    public String getSavedUserLoginPassword() { return getSavedLoginPassword(); }
    public String getSavedUserLoginDomain() { return getSavedLoginDomain(); }

    public String getDomain() { return get(KEY_DOMAIN); }
    public void setDomain(String value) { put(KEY_DOMAIN, value); }

    public String getContractId() { return get(KEY_CONTRACT_ID); }
    public void setContractId(String value) { put(KEY_CONTRACT_ID, value); }

    /** This installation's id; made once and kept, or taken from the backend's login answer. */
    public String getSavedDeviceId() {
        // The first call generates and stores a random UUID. Every later call returns that id
        // until saveDeviceId replaces it or the app data is cleared.
        String id = get(KEY_DEVICE_ID);
        if (id == null) {
            id = UUID.randomUUID().toString();
            put(KEY_DEVICE_ID, id);
        }
        return id;
    }

    public void saveDeviceId(UserCredentials credentials) {
        // Leaves the stored id untouched when the credentials or their device id are null.
        if (credentials != null && credentials.getDeviceId() != null) {
            put(KEY_DEVICE_ID, credentials.getDeviceId());
        }
    }

    public void setUserCredentialForDirectLogin(UserCredentials credentials) {
        try {
            // Null removes the stored credentials (see put); otherwise they are stored as JSON.
            // writeValueAsString declares a checked exception, so a failure is rethrown as an
            // unchecked IllegalStateException.
            put(KEY_DIRECT_LOGIN, credentials == null ? null : mapper.writeValueAsString(credentials));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The credentials of the last login, or null when nobody is logged in. */
    public UserCredentials getUserForDirectLogin() {
        String json = get(KEY_DIRECT_LOGIN);
        if (json == null) {
            return null;
        }
        try {
            return mapper.readValue(json, UserCredentials.class);
        } catch (Exception e) {
            // JSON that no longer maps onto UserCredentials is treated as no login instead of
            // being thrown.
            return null;
        }
    }

    public String getEpgImageUrl() {
        return baseUrl() + "images/epg/";
    }

    public String getLogoImageUrl() {
        return baseUrl() + "images/logos/";
    }

    /**
     * Adds a trailing slash only when missing, so a domain with or without one gives the same
     * prefix before images/epg/ or images/logos/. With no domain saved, the result is the bare
     * relative path, such as images/epg/.
     */
    private String baseUrl() {
        String domain = getDomain();
        if (domain == null) {
            return "";
        }
        return domain.endsWith("/") ? domain : domain + "/";
    }
}

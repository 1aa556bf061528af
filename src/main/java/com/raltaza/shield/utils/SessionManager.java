/*
 * Wraps a private SharedPreferences file named shield_session. Private typed get and put helpers
 * underlie every public accessor, and each accessor maps a fixed key to a default that applies
 * until the key is first written. The members cover the chosen server, app flags and counters, and
 * the downloaded server and certificate data with their version numbers. An instance keeps only
 * the preferences handle as state.
 */
package com.raltaza.shield.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and chosen server, in one SharedPreferences file. Every setter
 * writes at once (apply), so a new SessionManager on the same file reads the value back.
 */
public class SessionManager {

    private static final String PREF_NAME = "shield_session";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        // The application context is used, so the instance holds no reference to the Activity or
        // Service passed in.
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key, String def) {
        return pref.getString(key, def);
    }

    private void putString(String key, String value) {
        // apply updates the in-memory copy before returning and writes to disk in the background.
        // It does not block the caller and reports no disk error.
        pref.edit().putString(key, value).apply();
    }

    private int getInt(String key, int def) {
        return pref.getInt(key, def);
    }

    private void putInt(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    private boolean getBoolean(String key, boolean def) {
        return pref.getBoolean(key, def);
    }

    private void putBoolean(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    /**
     * Every long value defaults to 0; for getStartTime that means no running connection.
     */
    private long getLong(String key) {
        return pref.getLong(key, 0L);
    }

    private void putLong(String key, long value) {
        pref.edit().putLong(key, value).apply();
    }

    // Chosen server

    public String getIp() {
        // An empty string means no server has been stored yet.
        return getString("ip", "");
    }

    public void setIp(String ip) {
        putString("ip", ip);
    }

    /**
     * The server's username, which setUserName writes too.
     */
    public String getName() {
        return getString("user_name", "");
    }

    public void setName(String name) {
        putString("user_name", name);
    }

    public void setUserName(String userName) {
        putString("user_name", userName);
    }

    public String getPassword() {
        return getString("password", "");
    }

    public void setPassword(String password) {
        putString("password", password);
    }

    public String getIcon() {
        return getString("icon", "");
    }

    public void setIcon(String icon) {
        putString("icon", icon);
    }

    /**
     * The stored key is "contry"; renaming it would leave values already saved unread.
     */
    public String getContry() {
        return getString("contry", "");
    }

    public void setContry(String contry) {
        putString("contry", contry);
    }

    public void setCity(String city) {
        putString("city", city);
    }

    public void setMName(String mName) {
        putString("m_name", mName);
    }

    public void setType(String type) {
        putString("type", type);
    }

    public void setConnServer(String connServer) {
        putString("conn_server", connServer);
    }

    public boolean isFreeVPN() {
        return getBoolean("free_vpn", false);
    }

    public void setFreeVPN(boolean freeVPN) {
        putBoolean("free_vpn", freeVPN);
    }

    /**
     * Defaults: selected_list 0, main_position 2 and sub_position 0, unlike Session's in-memory
     * -1.
     */
    public int getSelectedList() {
        return getInt("selected_list", 0);
    }

    public void setSelectedList(int selectedList) {
        putInt("selected_list", selectedList);
    }

    public int getMainPosition() {
        return getInt("main_position", 2);
    }

    public void setMainPosition(int mainPosition) {
        putInt("main_position", mainPosition);
    }

    public int getSubPosition() {
        return getInt("sub_position", 0);
    }

    public void setSubPosition(int subPosition) {
        putInt("sub_position", subPosition);
    }

    /**
     * "auto" probes the server's port before an OpenVPN switch; "auto,<port>" names the port.
     */
    public String getPort() {
        // With nothing stored this returns "auto". PortReachable then finds no digits and uses
        // 1194, while "auto,443" yields 443.
        return getString("port", "auto");
    }

    // App settings and state

    public String getLanguage() {
        return getString("language", "");
    }

    public void setLanguage(String language) {
        putString("language", language);
    }

    public boolean isInAppPurchase() {
        return getBoolean("in_app_purchase", false);
    }

    public void setInAppPurchase(boolean inAppPurchase) {
        putBoolean("in_app_purchase", inAppPurchase);
    }

    /**
     * True while OpenVPN is the live stack or a strongSwan attempt is pending.
     */
    public boolean isCurrentConnectVpnFlag() {
        return getBoolean("current_connect_vpn_flag", false);
    }

    public void setCurrentConnectVpnFlag(boolean flag) {
        putBoolean("current_connect_vpn_flag", flag);
    }

    /**
     * True while no tunnel is up.
     */
    public boolean isConnectDisconnect() {
        // Defaults to true, so a fresh install reads as disconnected.
        return getBoolean("connect_disconnect", true);
    }

    public void setConnectDisconnect(boolean connectDisconnect) {
        putBoolean("connect_disconnect", connectDisconnect);
    }

    public boolean isNotificationFlag() {
        return getBoolean("notification_flag", false);
    }

    public void setNotificationFlag(boolean notificationFlag) {
        putBoolean("notification_flag", notificationFlag);
    }

    public boolean isRating() {
        return getBoolean("rating", true);
    }

    public void setRating(boolean rating) {
        putBoolean("rating", rating);
    }

    public int getRewardAdsCount() {
        // Starts at 1, not 0, until first written; disconnect_minute starts at 0.
        return getInt("reward_ads_count", 1);
    }

    public void setRewardAdsCount(int rewardAdsCount) {
        putInt("reward_ads_count", rewardAdsCount);
    }

    public int getDisconnectMinute() {
        return getInt("disconnect_minute", 0);
    }

    public void setDisconnectMinute(int disconnectMinute) {
        putInt("disconnect_minute", disconnectMinute);
    }

    public long getVipPurchaseConnectShow() {
        return getLong("vip_purchase_connect_show");
    }

    /**
     * Stored as a long and reads 0 until first set.
     */
    public void setVipPurchaseConnectShow(long count) {
        putLong("vip_purchase_connect_show", count);
    }

    /**
     * Start of the running connection on the clock of the stack that set it; 0 when none.
     */
    public long getStartTime() {
        return getLong("start_time");
    }

    public void setStartTime(long startTime) {
        putLong("start_time", startTime);
    }

    // Downloaded data

    public String getServerList() {
        // Empty string until first saved; callers get the stored text, not parsed objects.
        return getString("server_list", "");
    }

    public void setServerList(String serverList) {
        putString("server_list", serverList);
    }

    /**
     * Both version numbers start at 0 and both stored lists at an empty string, so data never
     * downloaded reads as version 0 with no content.
     */
    public int getServerVersion() {
        return getInt("server_version", 0);
    }

    public void setServerVersion(int serverVersion) {
        putInt("server_version", serverVersion);
    }

    public String getCertificateList() {
        return getString("certificate_list", "");
    }

    public void setCertificateList(String certificateList) {
        putString("certificate_list", certificateList);
    }

    public int getCertificateVersion() {
        return getInt("certificate_version", 0);
    }

    public void setCertificateVersion(int certificateVersion) {
        putInt("certificate_version", certificateVersion);
    }
}

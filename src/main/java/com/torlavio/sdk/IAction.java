package com.torlavio.sdk;

import org.json.JSONObject;

/**
 * A tracking/analytics plugin. MARSDK creates the ones the settings list (MAR_ACTION_PLUGINS) with
 * an (Activity) constructor; MARPlatform calls them.
 */
public interface IAction {
    /**
     * Each call takes the same SDKParams bag that holds settings, here carrying event parameters.
     */
    void register(SDKParams params);

    void login(SDKParams params);

    void buy(SDKParams params);

    void purchase(SDKParams params);

    void createRole(SDKParams params);

    void enterGame(SDKParams params);

    void levelUp(SDKParams params);

    void task(SDKParams params);

    /**
     * customEvent gets parameters as SDKParams, reportEvent as raw JSON.
     */
    void customEvent(String name, SDKParams params);

    void reportEvent(String name, JSONObject data);

    boolean isSupportMethod(String method);
}

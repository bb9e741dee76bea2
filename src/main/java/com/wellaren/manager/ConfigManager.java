/*
 * Reads the theme object, plus an IsShowAd flag for each entry of the modules array, stored under
 * that entry's guid. Absent theme values fall back to LIGHT and a default action-bar colour, and a
 * missing IsShowAd reads false.
 */
package com.wellaren.manager;

import com.wellaren.core.ThemeConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Theme and per-module settings, read from the settings file. */
public class ConfigManager {
    public static class ModuleConfig {
        public boolean IsShowAd;
    }

    public final ThemeConfig theme = new ThemeConfig();
    private final Map<String, ModuleConfig> moduleConfigs = new HashMap<String, ModuleConfig>();

    public ConfigManager(JSONObject settings) {
        JSONObject themeJson = settings.optJSONObject("theme");
        theme.PrimaryBgColor = themeJson.optString("PrimaryBgColor", "LIGHT");
        theme.ActionBarBgColor = themeJson.optString("ActionBarBgColor", "#3F51B5");
        JSONArray modules = settings.optJSONArray("modules");
        for (int i = 0; i < modules.length(); i++) {
            ModuleConfig config = new ModuleConfig();
            config.IsShowAd = modules.optJSONObject(i).optBoolean("IsShowAd");
            // Two entries with the same guid keep only the later entry's flag.
            moduleConfigs.put(modules.optJSONObject(i).optString("guid"), config);
        }
    }

    public ThemeConfig.ThemeType getThemeType() {
        return "DARK".equals(theme.PrimaryBgColor) ? ThemeConfig.ThemeType.DARK : ThemeConfig.ThemeType.LIGHT;
    }

    /** A module the settings file does not name gets the defaults (no ads). */
    public ModuleConfig getModuleConfig(String guid) {
        ModuleConfig config = moduleConfigs.get(guid);
        // The default is a new object on each call, so changing it stores nothing.
        return config != null ? config : new ModuleConfig();
    }
}

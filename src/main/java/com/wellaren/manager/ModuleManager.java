/*
 * Parses the settings' modules array once. It keeps Module records in file order and each web
 * object's content keyed by module id. The order matters: MainActivity maps drawer positions onto
 * this list and opens index 0 first.
 */
package com.wellaren.manager;

import com.wellaren.data.Module;
import com.wellaren.data.Web;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The modules of the settings file, in their order, with each web module's content. */
public class ModuleManager {
    private final List<Module> modules = new ArrayList<Module>();
    private final Map<Long, Web> webs = new HashMap<Long, Web>();

    public ModuleManager(JSONObject settings) {
        JSONArray list = settings.optJSONArray("modules");
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            JSONObject forum = json.optJSONObject("forum");
            Module module = new Module(json.optLong("id"), json.optString("guid"), json.optString("title"),
                    json.optString("type"), forum == null ? null : forum.optString("url"));
            modules.add(module);
            JSONObject web = json.optJSONObject("web");
            if (web != null) {
                webs.put(module.getId(), new Web(web.optString("type"), web.optString("data")));
            }
        }
    }

    public List<Module> getModules() {
        // Returns the live list, not a copy, so a change made by any caller shows everywhere.
        return modules;
    }

    public Module getModule(long id) {
        for (Module module : modules) {
            if (module.getId() == id) {
                return module;
            }
        }
        // Linear search: with duplicate ids the first module wins, and an unknown id gives null.
        return null;
    }

    public Web getWeb(long id) {
        return webs.get(id);
    }
}

/*
 * Immutable record that ModuleManager builds from one settings entry. The id is how screens and
 * stored credentials refer to a module, and the guid keys its ConfigManager settings. The url is
 * null unless the entry has a forum object.
 */
package com.wellaren.data;

/** One module of the settings file: a web page or a forum. */
public class Module {
    private final long id;
    private final String guid;
    private final String title;
    private final String type;
    private final String url;

    public Module(long id, String guid, String title, String type, String url) {
        this.id = id;
        this.guid = guid;
        this.title = title;
        this.type = type;
        this.url = url;
    }

    public long getId() { return id; }

    public String getGuid() { return guid; }

    public String getTitle() { return title; }

    /** "Web" or "Forum". */
    public String getType() { return type; }

    /** A forum module's base URL. */
    public String getUrl() { return url; }
}

/*
 * ConfigManager fills both strings; getThemeType compares PrimaryBgColor exactly with "DARK".
 */
package com.wellaren.core;

/** The theme part of the settings file. PrimaryBgColor "DARK" picks the dark layouts. */
public class ThemeConfig {
    public enum ThemeType { LIGHT, DARK }

    public String PrimaryBgColor;
    public String ActionBarBgColor;
}

// Stand-in for the Paper API: one property of a player profile (e.g. "textures").
package com.destroystokyo.paper.profile;

public class ProfileProperty {
    private final String name, value;

    public ProfileProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
}

// Stand-in for the Paper API: a game profile with properties such as a skin texture.
package com.destroystokyo.paper.profile;

import java.util.*;

public class PlayerProfile {
    private final UUID id;
    private final Map<String, ProfileProperty> properties = new HashMap<>();

    public PlayerProfile(UUID id) { this.id = id; }

    public void setProperty(ProfileProperty property) { properties.put(property.getName(), property); }
}

/*
 * Main or sub scene with an id and a name; a null name is stored as an empty string, so getName
 * never returns null.
 */
package com.tallano.location;

/**
 * 场景（主场景或次场景）
 */
public final class WzPlace {
    private final String id;
    private final String name;

    WzPlace(String id, String name) {
        this.id = id;
        this.name = name == null ? "" : name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

/*
 * Immutable holder of a user's id, name and photo URL, all set once in the constructor;
 * LikesAdapter shows only the name.
 */
package com.oblatix.odiatoodiadictionary.community.models;

/**
 * A user as the likes list shows it.
 */
public class UserInfo {
    private final String id;
    private final String name;
    private final String photoUrl;

    public UserInfo(String id, String name, String photoUrl) {
        this.id = id;
        this.name = name;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}

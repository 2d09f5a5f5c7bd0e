/*
 * Fixed set of reward events, each with a stable numeric id exposed through getId.
 */
package com.misarel.user.api;

public enum UserEvent {
    REGISTRATION_REWARD(1),
    GENDER_REWARD(2),
    BIRTHDAY_REWARD(3),
    PROVINCE_REWARD(4),
    EMAIL_REWARD(5);

    private final int id;

    public int getId() {
        return id;
    }

    UserEvent(int id) {
        this.id = id;
    }
}

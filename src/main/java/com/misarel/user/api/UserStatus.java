/*
 * Maps numeric server status ids to named states. get scans all constants using null-safe
 * equality, so a null id matches UNKNOWN, and any id with no match also falls back to UNKNOWN.
 */
package com.misarel.user.api;

import com.misarel.sdk.javalib.proguard.SdkKeep;

import java.util.Objects;

@SdkKeep
public enum UserStatus {
    UNKNOWN(null),
    CREATED(1),
    VERIFIED(2),
    ACTIVE(3),
    NOVIEWS(4),
    ABSENT(5),
    TERMINATED(6),
    BLOCKED(7),
    SUSPENDED(8);

    private final Integer id;

    UserStatus(Integer type) {
        this.id = type;
    }

    public int getId() {
        return id;
    }

    public static UserStatus get(Integer id) {
        for (UserStatus status : UserStatus.values()) {
            if (Objects.equals(status.id, id)) {
                return status;
            }
        }
        return UNKNOWN;
    }
}

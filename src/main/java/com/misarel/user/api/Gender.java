/*
 * Three-way gender value with mappings to and from a nullable Boolean: true is MALE, false is
 * FEMALE, and null is UNSPECIFIED in both directions.
 */
package com.misarel.user.api;

public enum Gender {
    MALE( 1),
    FEMALE( 0),
    UNSPECIFIED( -1);

    private int value;

    Gender( int value) {
        this.value = value;
    }

    public Gender set(Boolean isMale) {
        this.value = isMale == null ? -1 : (isMale ? 1 : 0);
        return this;
    }

    public static Boolean toBoolean(Gender gender) {
        switch (gender) {
            case MALE: return true;
            case FEMALE: return false;
        }
        return null;
    }

    public static Gender fromBoolean(Boolean male) {
        return male == null ? UNSPECIFIED : (male ? MALE : FEMALE);
    }
}

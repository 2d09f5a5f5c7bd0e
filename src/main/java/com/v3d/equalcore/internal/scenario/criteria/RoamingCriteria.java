package com.v3d.equalcore.internal.scenario.criteria;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.RoamingMode;

/**
 * Roaming criteria with a mode, a code and two flags. mode is not final, but only the constructor
 * assigns it.
 */
public class RoamingCriteria implements Criteria2 {

    /**
     * true if active
     */
    private final boolean active;

    /**
     * Flag D
     */
    private final boolean flagD;

    /**
     * the code
     */
    private final int code;

    /**
     * Flag C
     */
    private final boolean flagC;

    /**
     * Roaming mode
     */
    @NonNull
    private RoamingMode mode;

    /**
     * Constructor with given values
     * @param active true if active
     * @param flagD flag D
     * @param rank the code
     * @param flagC flag C
     * @param mode Roaming mode
     */
    public RoamingCriteria(boolean active, boolean flagD, int rank, boolean flagC, @NonNull RoamingMode mode) {
        this.active = active;
        this.flagD = flagD;
        // The rank argument is stored as the code returned by getCode.
        this.code = rank;
        this.flagC = flagC;
        this.mode = mode;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    /**
     * @return the code
     */
    public int getCode() {
        return this.code;
    }

    /**
     * @return Current mode used
     */
    @NonNull
    public RoamingMode getMode() {
        return this.mode;
    }

    /**
     * @return Current flag C state
     */
    public boolean isFlagC() {
        return this.flagC;
    }

    /**
     * @return Current flag D state
     */
    public boolean isFlagD() {
        return this.flagD;
    }

    @Override
    public boolean matches(Criteria2 you) {

        if (!(you instanceof RoamingCriteria)) {
            return false;
        }

        final RoamingCriteria that = ((RoamingCriteria) you);

        // All five fields must agree: active, flagD, code, flagC and mode. Only another
        // RoamingCriteria reaches this comparison.
        return
                that.active == this.active &&
                        that.flagD == this.flagD &&
                        that.code == this.code &&
                        that.flagC == this.flagC &&
                        that.mode == this.mode;
    }
}

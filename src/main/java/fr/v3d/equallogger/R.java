package fr.v3d.equallogger;

/**
 * EQualLogger resources files list
 */
public final class R {

    private R() {
    }

}

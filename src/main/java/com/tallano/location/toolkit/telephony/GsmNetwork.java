/*
 * Immutable value holder for one GSM cell's identifiers and its signal strength, set once in the
 * constructor and only read back through getters.
 */
package com.tallano.location.toolkit.telephony;

public class GsmNetwork {
    private final int mcc;
    private final int mnc;
    private final int lac;
    private final int cid;
    private final int dbm;

    /**
     * Values are stored as given, with no range checks.
     */
    public GsmNetwork(int mcc, int mnc, int lac, int cid, int dbm) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
        this.dbm = dbm;
    }

    public int getMCC() {
        return mcc;
    }

    public int getMNC() {
        return mnc;
    }

    public int getLAC() {
        return lac;
    }

    public int getCellID() {
        return cid;
    }

    public int getSignalStrength() {
        return dbm;
    }
}

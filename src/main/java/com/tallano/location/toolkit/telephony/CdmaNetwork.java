/*
 * Immutable value holder for one CDMA cell's three identifiers and its signal strength, read back
 * through getters.
 */
package com.tallano.location.toolkit.telephony;

public class CdmaNetwork {
    private final int sid;
    private final int nid;
    private final int bid;
    private final int dbm;

    public CdmaNetwork(int sid, int nid, int bid, int dbm) {
        this.sid = sid;
        this.nid = nid;
        this.bid = bid;
        this.dbm = dbm;
    }

    public int getSID() {
        return sid;
    }

    public int getNID() {
        return nid;
    }

    /**
     * Returns bid under the cell ID name it shares with GsmNetwork.
     */
    public int getCellID() {
        return bid;
    }

    public int getSignalStrength() {
        return dbm;
    }
}

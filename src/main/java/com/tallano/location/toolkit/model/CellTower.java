/*
 * A cell tower observation with value equality on its radio type and the four numeric identifiers,
 * plus a JSON form.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基站信息
 */
public class CellTower implements MakeJSONObject {
    public String radioType;
    public int signalStrength;
    public long mcc;
    public long mnc;
    public long lac;
    public long cid;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CellTower)) {
            return false;
        }
        CellTower c = (CellTower) o;
        // signalStrength is left out, so the same tower seen at different strengths compares
        // equal.
        return mcc == c.mcc && mnc == c.mnc && lac == c.lac && cid == c.cid
                && (radioType == null ? c.radioType == null : radioType.equals(c.radioType));
    }

    @Override
    public int hashCode() {
        // Hashes only the four numeric ids, a subset of what equals compares, so equal towers
        // always hash alike; the long result is cut to int.
        return (int) (((mcc * 31 + mnc) * 31 + lac) * 31 + cid);
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("radioType", radioType);
            json.put("mcc", mcc);
            json.put("mnc", mnc);
            json.put("lac", lac);
            json.put("cid", cid);
            json.put("signalStrength", signalStrength);
        } catch (JSONException e) {
        }
        return json;
    }
}

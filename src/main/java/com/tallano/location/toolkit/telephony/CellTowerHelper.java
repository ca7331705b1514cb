/*
 * Turns the platform's cell information into CellTower records for location requests. getCellTower
 * converts just the registered cell that the monitor reports. The Context overload of
 * getAllCellInfo converts every cell from the monitor, filters out unusable or repeated ones, and
 * appends one more tower built by fillFromNetwork from the monitor's legacy network snapshot.
 * toCellTower is the single converter for CellInfo; it matches on the concrete subclass to pick
 * the radio type string and the identity getters that fill mcc, mnc, lac and cid. The class holds
 * no state.
 */
package com.tallano.location.toolkit.telephony;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.tallano.location.toolkit.model.CellTower;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("MissingPermission")
public final class CellTowerHelper {

	/**
	 * Returns an empty CellTower rather than null when no registered cell is found, because
	 * toCellTower handles a null CellInfo that way.
	 */
	public static CellTower getCellTower(Context context,
			TelephonyStatusMonitor telephonyStatusMonitor) {
		CellInfo cellInfo = telephonyStatusMonitor
				.getRegisteredCellInfo(context);
		return toCellTower(cellInfo);
	}

	private static CellTower toCellTower(CellInfo cellInfo) {
		CellTower cellTowerInfo = new CellTower();
		// On API 18 and below, every input yields a CellTower with no fields set, so all later
		// branches run only on API 19 or higher.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return cellTowerInfo;
		}
		if (cellInfo != null) {
			if (cellInfo instanceof CellInfoGsm) {
				cellTowerInfo.radioType = "gsm";
				final CellInfoGsm gsm = (CellInfoGsm) cellInfo;
				final CellIdentityGsm id = gsm.getCellIdentity();
				cellTowerInfo.signalStrength = gsm.getCellSignalStrength()
						.getDbm();
				cellTowerInfo.mcc = id.getMcc();
				cellTowerInfo.mnc = id.getMnc();
				// GSM reports the location area code and cell id directly, and they are stored as
				// lac and cid.
				cellTowerInfo.lac = id.getLac();
				cellTowerInfo.cid = id.getCid();
			} else if (cellInfo instanceof CellInfoLte) {
				cellTowerInfo.radioType = "lte";
				final CellInfoLte lte = (CellInfoLte) cellInfo;
				final CellIdentityLte id = lte.getCellIdentity();
				cellTowerInfo.signalStrength = lte.getCellSignalStrength()
						.getDbm();
				cellTowerInfo.mcc = id.getMcc();
				cellTowerInfo.mnc = id.getMnc();
				// For LTE, the tracking area code is stored in lac and the cell identity in cid,
				// so consumers read one schema for every radio.
				cellTowerInfo.lac = id.getTac();
				cellTowerInfo.cid = id.getCi();
			} else if (cellInfo instanceof CellInfoCdma) {
				cellTowerInfo.radioType = "cdma";
				final CellInfoCdma cdma = (CellInfoCdma) cellInfo;
				cellTowerInfo.signalStrength = cdma.getCellSignalStrength()
						.getDbm();
				final CellIdentityCdma id = cdma.getCellIdentity();
				// CDMA has no mcc or mnc getters here. The system id goes into mnc, the network id
				// into lac and the base station id into cid, and mcc is not set.
				cellTowerInfo.mnc = id.getSystemId();
				cellTowerInfo.lac = id.getNetworkId();
				cellTowerInfo.cid = id.getBasestationId();
			}
			else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
				if(cellInfo instanceof CellInfoWcdma){
					cellTowerInfo.radioType = "wcdma";
					final CellInfoWcdma wcdma = (CellInfoWcdma) cellInfo;
					cellTowerInfo.signalStrength = wcdma.getCellSignalStrength()
							.getDbm();
					final CellIdentityWcdma id = wcdma.getCellIdentity();
					cellTowerInfo.mcc = id.getMcc();
					cellTowerInfo.mnc = id.getMnc();
					cellTowerInfo.lac = id.getLac();
					cellTowerInfo.cid = id.getCid();
				}
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					// NR exposes mcc and mnc only as strings. An empty or null string becomes 0;
					// otherwise the decimal text is parsed, so "05" gives 5.
					if(cellInfo instanceof CellInfoNr){
						cellTowerInfo.radioType = "Nr";
						final CellInfoNr nr = (CellInfoNr) cellInfo;
						cellTowerInfo.signalStrength = nr.getCellSignalStrength()
								.getDbm();
						final CellIdentityNr id = (CellIdentityNr)nr.getCellIdentity();
						if (TextUtils.isEmpty(id.getMncString())) {
							cellTowerInfo.mnc = 0;
						}else {
							cellTowerInfo.mnc = Long.valueOf(id.getMncString());
						}
						if (TextUtils.isEmpty(id.getMccString())) {
							cellTowerInfo.mcc = 0;
						}else {
							cellTowerInfo.mcc = Long.valueOf(id.getMccString());
						}
						// The NR cell identity from getNci fills cid, and the tracking area code
						// fills lac.
						cellTowerInfo.cid = id.getNci();
						cellTowerInfo.lac = id.getTac();
					}
				}
				else {
					// Reached only below Android Q for a cell that is none of the handled types.
					// On Q and later, an unhandled type falls through without a log and the tower
					// stays blank.
					Log.i("TAG_SIMI","cell not type");
				}
			}

		}
		return cellTowerInfo;
	}

	/**
	 * Fills the tower from the monitor's legacy network snapshot, chosen by the monitor's network
	 * type. When the matching snapshot is null, the tower is left untouched, so radioType keeps
	 * its constructed value. The CDMA and LTE branches both read a CdmaNetwork and set a fixed mcc
	 * of 460.
	 */
	private static void fillFromNetwork(
			TelephonyStatusMonitor telephonyStatusMonitor, CellTower cellTower) {
		int networkType = telephonyStatusMonitor.getNetworkType();
		if (networkType == TelephonyManager.PHONE_TYPE_CDMA) {
			CdmaNetwork network = telephonyStatusMonitor.getCdmaNetwork();
			if (network != null) {
				cellTower.radioType = "cdma";
				cellTower.signalStrength = network.getSignalStrength();
				cellTower.mcc = 460;
				cellTower.mnc = network.getSID();
				cellTower.lac = network.getNID();
				cellTower.cid = network.getCellID();
			}
		} else if (networkType == TelephonyManager.PHONE_TYPE_GSM) {
			GsmNetwork network = telephonyStatusMonitor.getGsmNetwork();
			if (network != null) {
				cellTower.radioType = "gsm";
				cellTower.signalStrength = network.getSignalStrength();
				cellTower.mcc = network.getMCC();
				cellTower.mnc = network.getMNC();
				cellTower.lac = network.getLAC();
				cellTower.cid = network.getCellID();
			}
		} else if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
			CdmaNetwork network = telephonyStatusMonitor.getCdmaNetwork();
			if (network != null) {
				cellTower.radioType = "lte";
				cellTower.signalStrength = network.getSignalStrength();
				cellTower.mcc = 460;
				cellTower.mnc = network.getSID();
				cellTower.lac = network.getNID();
				cellTower.cid = network.getCellID();
			}
		}
	}

	public static List<CellTower> getAllCellInfo(Context context,
			TelephonyStatusMonitor telephonyStatusMonitor) {
		List<CellTower> cellTowers = new ArrayList<CellTower>();
		List<CellInfo> cellInfos = telephonyStatusMonitor
				.getAllCellInfo(context);
		if (cellInfos != null && cellInfos.size() > 0) {
			for (CellInfo info : cellInfos) {
				CellTower cellTower = toCellTower(info);
				if (cellTower != null) {
					// Drops towers whose mcc, mnc or cid equals Integer.MAX_VALUE, the platform's
					// marker for an unavailable value, and towers with cid 0.
					if (cellTower.mcc != Integer.MAX_VALUE
							&& cellTower.mnc != Integer.MAX_VALUE
							&& cellTower.cid != 0
							&& cellTower.cid != Integer.MAX_VALUE) {
						// Of the remaining towers, one with mcc, mnc and lac all 0 is skipped, and
						// a duplicate by CellTower.equals is added only once. When the monitor
						// orders the registered cell first, as DefaultTelephonyStatusMonitor does,
						// that cell stays at index 0.
						if (cellTower.mcc == 0 && cellTower.mnc == 0
								&& cellTower.lac == 0) {
							// 过滤掉不完整的基站
						} else if (!cellTowers.contains(cellTower)) {
							cellTowers.add(cellTower);
						}
					}
				}
			}
		}
		CellTower last = new CellTower();
		fillFromNetwork(telephonyStatusMonitor, last);
		// The legacy tower is added only when fillFromNetwork set a radio type other than the text
		// "null". It is appended without the duplicate check, so it can repeat a cell already in
		// the list.
		if (!TextUtils.isEmpty(last.radioType)
				&& !"null".equals(last.radioType)) {
			cellTowers.add(last);
		}
		return cellTowers;
	}
	
	/**
	 * Uses the same conversion and unavailable-value filter as the Context overload but reads
	 * cells straight from the TelephonyManager. It skips the all-zero and duplicate filters and
	 * does not reorder the list.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static List<CellTower> getAllCellInfo(TelephonyManager tm) {
		List<CellTower> cellTowers = new ArrayList<CellTower>();
		List<CellInfo> cellInfos = tm.getAllCellInfo();
		if (cellInfos != null && cellInfos.size() > 0) {
			for (CellInfo info : cellInfos) {
				CellTower cellTower = toCellTower(info);
				if (cellTower != null) {
					if (cellTower.mcc != Integer.MAX_VALUE
							&& cellTower.mnc != Integer.MAX_VALUE
							&& cellTower.cid != 0
							&& cellTower.cid != Integer.MAX_VALUE) {
						cellTowers.add(cellTower);
					}
				}
			}
		}
		CellTower last = new CellTower();
		if (!TextUtils.isEmpty(last.radioType)
				&& !"null".equals(last.radioType)) {
			cellTowers.add(last);
		}
		return cellTowers;
	}
}

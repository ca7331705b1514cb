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

	public static CellTower getCellTower(Context context,
			TelephonyStatusMonitor telephonyStatusMonitor) {
		CellInfo cellInfo = telephonyStatusMonitor
				.getRegisteredCellInfo(context);
		return toCellTower(cellInfo);
	}

	private static CellTower toCellTower(CellInfo aCellInfo) {
		CellTower cellTowerInfo = new CellTower();
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return cellTowerInfo;
		}
		if (aCellInfo != null) {
			if (aCellInfo instanceof CellInfoGsm) {
				cellTowerInfo.radioType = "gsm";
				final CellInfoGsm gsm = (CellInfoGsm) aCellInfo;
				final CellIdentityGsm id = gsm.getCellIdentity();
				cellTowerInfo.signalStrength = gsm.getCellSignalStrength()
						.getDbm();
				cellTowerInfo.mcc = id.getMcc();
				cellTowerInfo.mnc = id.getMnc();
				cellTowerInfo.lac = id.getLac();
				cellTowerInfo.cid = id.getCid();
			} else if (aCellInfo instanceof CellInfoLte) {
				cellTowerInfo.radioType = "lte";
				final CellInfoLte Lte = (CellInfoLte) aCellInfo;
				final CellIdentityLte id = Lte.getCellIdentity();
				cellTowerInfo.signalStrength = Lte.getCellSignalStrength()
						.getDbm();
				cellTowerInfo.mcc = id.getMcc();
				cellTowerInfo.mnc = id.getMnc();
				cellTowerInfo.lac = id.getTac();
				cellTowerInfo.cid = id.getCi();
			} else if (aCellInfo instanceof CellInfoCdma) {
				cellTowerInfo.radioType = "cdma";
				final CellInfoCdma cdma = (CellInfoCdma) aCellInfo;
				cellTowerInfo.signalStrength = cdma.getCellSignalStrength()
						.getDbm();
				final CellIdentityCdma id = cdma.getCellIdentity();
				cellTowerInfo.mnc = id.getSystemId();
				cellTowerInfo.lac = id.getNetworkId();
				cellTowerInfo.cid = id.getBasestationId();
			}
			else if(Build.VERSION.SDK_INT >= 18){
				if(aCellInfo instanceof CellInfoWcdma){
					cellTowerInfo.radioType = "wcdma";
					final CellInfoWcdma cdma = (CellInfoWcdma) aCellInfo;
					cellTowerInfo.signalStrength = cdma.getCellSignalStrength()
							.getDbm();
					final CellIdentityWcdma id = cdma.getCellIdentity();
					cellTowerInfo.mcc = id.getMcc();
					cellTowerInfo.mnc = id.getMnc();
					cellTowerInfo.lac = id.getLac();
					cellTowerInfo.cid = id.getCid();
				}
				else if (Build.VERSION.SDK_INT >= 29) {
					if(aCellInfo instanceof CellInfoNr){
						cellTowerInfo.radioType = "Nr";
						final CellInfoNr nr = (CellInfoNr) aCellInfo;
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
						cellTowerInfo.cid = id.getNci();
						cellTowerInfo.lac = id.getTac();
					}
				}
				else {
					Log.i("TAG_SIMI","cell not type");
				}
			}

		}
		return cellTowerInfo;
	}

	private static void fillFromNetwork(
			TelephonyStatusMonitor telephonyStatusMonitor, CellTower cellTower) {
		int t = telephonyStatusMonitor.getNetworkType();
		if (t == 2) {
			CdmaNetwork s = telephonyStatusMonitor.getCdmaNetwork();
			if (s != null) {
				cellTower.radioType = "cdma";
				cellTower.signalStrength = s.getSignalStrength();
				cellTower.mcc = 460;
				cellTower.mnc = s.getSID();
				cellTower.lac = s.getNID();
				cellTower.cid = s.getCellID();
			}
		} else if (t == 1) {
			GsmNetwork s = telephonyStatusMonitor.getGsmNetwork();
			if (s != null) {
				cellTower.radioType = "gsm";
				cellTower.signalStrength = s.getSignalStrength();
				cellTower.mcc = s.getMCC();
				cellTower.mnc = s.getMNC();
				cellTower.lac = s.getLAC();
				cellTower.cid = s.getCellID();
			}
		} else if (t == 13) {
			CdmaNetwork s = telephonyStatusMonitor.getCdmaNetwork();
			if (s != null) {
				cellTower.radioType = "lte";
				cellTower.signalStrength = s.getSignalStrength();
				cellTower.mcc = 460;
				cellTower.mnc = s.getSID();
				cellTower.lac = s.getNID();
				cellTower.cid = s.getCellID();
			}
		}
	}

	public static List<CellTower> getAllCellInfo(Context context,
			TelephonyStatusMonitor telephonyStatusMonitor) {
		List<CellTower> cellTowers = new ArrayList<CellTower>();
		List<CellInfo> cellLines = telephonyStatusMonitor
				.getAllCellInfo(context);
		if (cellLines != null && cellLines.size() > 0) {
			for (CellInfo info : cellLines) {
				CellTower cellTower = toCellTower(info);
				if (cellTower != null) {
					if (cellTower.mcc != Integer.MAX_VALUE
							&& cellTower.mnc != Integer.MAX_VALUE
							&& cellTower.cid != 0
							&& cellTower.cid != Integer.MAX_VALUE) {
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
		if (!TextUtils.isEmpty(last.radioType)
				&& !"null".equals(last.radioType)) {
			cellTowers.add(last);
		}
		return cellTowers;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static List<CellTower> getAllCellInfo(TelephonyManager tm) {
		List<CellTower> cellTowers = new ArrayList<CellTower>();
		List<CellInfo> cellLines = tm.getAllCellInfo();
		if (cellLines != null && cellLines.size() > 0) {
			for (CellInfo info : cellLines) {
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

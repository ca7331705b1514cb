/*
 * Tracks the phone's serving cell and signal strength by caching values read from
 * TelephonyManager. A PhoneStateListener registered in the constructor refreshes the cached cell
 * location and converts the reported signal strength to dBm, at most once per second.
 * getCdmaNetwork and getGsmNetwork also refresh the cache when it is 15 seconds old or more, then
 * package it as a CdmaNetwork or GsmNetwork. getRegisteredCellInfo and getAllCellInfo bypass the
 * cache and query the platform's CellInfo list directly. getInstance hands out a process-wide
 * instance, and stop and startListen remove and re-add the listener.
 */
package com.tallano.location.toolkit.telephony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.tallano.location.toolkit.device.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * Monitor network status changes
 */
public class DefaultTelephonyStatusMonitor implements TelephonyStatusMonitor {
	/**
	 * Shared instance created lazily by getInstance; the public constructor can still create
	 * further monitors, and their getters copy signal strength from this one.
	 */
	private static DefaultTelephonyStatusMonitor instance = null;

	/** The current neighboring cells */
	private List<NeighboringCellInfo> neighboringCells = new LinkedList<NeighboringCellInfo>();

	/** The telephony manager */
	private TelephonyManager telephonyManager = null;

	/** CDMA */
	private int baseStationId = 0;
	/**
	 * Together with baseStationId, these CDMA identifiers and the GSM ones below are written by
	 * refreshCellLocation. They are 0 before the first read and -1 after a read that found no cell
	 * location.
	 */
	private int systemId = 0;
	private int networkId = 0;

	/** GSM */
	private int cellId = 0;
	private int locationAreaCode = 0; /* Location Area Code for GSM */
	private int mcc = 0; /* Mobile Country Code */
	private int mnc = 0; /* Mobile Network Code */

	private int signalStrength = 0;

	/**
	 * Time of the last refreshCellLocation call, in epoch milliseconds; getCdmaNetwork and
	 * getGsmNetwork refresh when it is 15000 ms old or more.
	 */
	private long lastUpdateTime = 0;

	/**
	 * Set once in the constructor from Build.PRODUCT. When true, the network type is reported as
	 * CDMA, a fixed CdmaNetwork is returned and the cache is never refreshed.
	 */
	private boolean emulator = false;

	private PalPhoneStateListener phoneStateListener;
	/**
	 * Time of the last signal update handled by the listener, used for its one-second throttle.
	 */
	private long lastSignalTime = 0;
    private boolean inService = false;

	/**
	 * Any exception during setup is swallowed, so a monitor can end up with no TelephonyManager.
	 * The other methods check for null or catch the failure, and getRegisteredCellInfo and
	 * getAllCellInfo retry initTelephony. The listener is created first so that initTelephony can
	 * register it.
	 */
	public DefaultTelephonyStatusMonitor(Context context) {
		try {
			phoneStateListener= new PalPhoneStateListener(this);
			if ("google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT)) {
				this.emulator = true;
			}
			initTelephony(context.getApplicationContext());
		} catch (Exception e) {
		}
	}

	/**
	 * Creates the manager and registers the listener only on the first successful call; later
	 * calls do nothing while telephonyManager is set.
	 */
	private void initTelephony(Context context){
		if(this.telephonyManager==null){
			this.telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			registerTelePhone();
		}
	}
	public void registerTelePhone(){
		if (this.telephonyManager!=null && this.phoneStateListener!=null){
			// Subscribes to both signal strength and service state changes; calling it again with
			// the same listener replaces its subscription.
			this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; the context is used
	 * only on that first call, and later calls ignore it.
	 */
	public synchronized static DefaultTelephonyStatusMonitor getInstance(
			Context context) {
		if (instance == null) {
			instance = new DefaultTelephonyStatusMonitor(context);
		}
		return instance;
	}

	public int getSignalStrength() {
		return this.signalStrength;
	}


	/**
	 * Static nested listener with an explicit back reference to the monitor; destroy clears the
	 * reference, so later signal callbacks do nothing.
	 */
	static class PalPhoneStateListener extends PhoneStateListener {
		DefaultTelephonyStatusMonitor outer;

		public PalPhoneStateListener(DefaultTelephonyStatusMonitor outer) {
			this.outer = outer;
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			// The lock is the listener itself, which serializes these callbacks; the monitor's
			// fields are written without holding any lock of the monitor.
			synchronized (this) {
				if (this.outer == null) {
					return;
				}
				try {
					long now = System.currentTimeMillis();
					// Throttle updates to at most one per second
					if (now - this.outer.lastSignalTime > 1000) {
						this.outer.lastSignalTime = now;
						// The cached identifiers are refreshed on each handled signal update, so
						// they stay in step with the stored strength.
						this.outer.refreshCellLocation();
						super.onSignalStrengthsChanged(signalStrength);
						if (this.outer.getNetworkType() == TelephonyManager.PHONE_TYPE_CDMA) {
							this.outer.signalStrength =  signalStrength
									.getCdmaDbm();
						} else if (this.outer.getNetworkType() == TelephonyManager.PHONE_TYPE_GSM) {

                            // GSM给出的是0-31的ASU(99为未知)，换算为dBm
                            int asu = signalStrength.getGsmSignalStrength();
                            // For example, an ASU of 10 gives -113 + 20 = -93 dBm, and the unknown
                            // value 99 is stored as -1.
                            this.outer.signalStrength = asu == 99 ? -1 : -113 + 2 * asu;

						} else {
							// Any network type other than CDMA or GSM, including none, records -1.
							this.outer.signalStrength = -1;
						}
					}
				} catch (Exception e) {
				}
			}
		}

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            // True only for STATE_IN_SERVICE; emergency-only, out-of-service and power-off states
            // all count as false.
            this.outer.inService = (serviceState.getState() == ServiceState.STATE_IN_SERVICE);
        }

        /**
         * Detaches the listener from its monitor; it does not unregister the listener from
         * TelephonyManager, which stop does.
         */
        public void destroy() {
			this.outer = null;
		}
	}

	/**
	 * Derives the phone type from the class of the legacy CellLocation rather than from the radio
	 * technology. It returns only PHONE_TYPE_GSM, PHONE_TYPE_CDMA or PHONE_TYPE_NONE. A failed or
	 * null getCellLocation call, or a missing manager, gives PHONE_TYPE_NONE.
	 */
	@SuppressLint("MissingPermission")
	@Override
	public int getNetworkType() {
		if (this.emulator) {
			return TelephonyManager.PHONE_TYPE_CDMA;
		} else if (this.telephonyManager != null) {
			CellLocation cellLocation = null;
			try {
				cellLocation = this.telephonyManager.getCellLocation();
			} catch (Exception e) {
			}
			if (cellLocation != null) {
				if (GsmCellLocation.class.isInstance(cellLocation)) {
					return TelephonyManager.PHONE_TYPE_GSM;
				} else if (CdmaCellLocation.class.isInstance(cellLocation)) {
					return TelephonyManager.PHONE_TYPE_CDMA;
				}
			}
		}
		return TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Returns null unless the phone type is CDMA and at least one cached identifier is positive;
	 * the -1 markers and the initial zeros both count as missing. The signal strength handed out
	 * is first copied from the shared instance.
	 */
	@Override
	public CdmaNetwork getCdmaNetwork() {
		if (this.emulator) {
			// Fixed values, so that emulator runs produce a CDMA network without real telephony.
			return new CdmaNetwork(2, 55, 5777, -87);
		} else {
			if (getNetworkType() == TelephonyManager.PHONE_TYPE_CDMA) {
				if (System.currentTimeMillis() - this.lastUpdateTime >= 15000L) {
					refreshCellLocation();
				}
			} else {
				return null;
			}
			if ((this.systemId > 0) || (this.networkId > 0)
					|| (this.baseStationId > 0)) {
				// When no shared instance exists yet, this call constructs one with a null
				// context. Its constructor swallows the resulting exception, so that instance
				// reports a signal strength of 0.
				DefaultTelephonyStatusMonitor singleton = getInstance(null);
				if (singleton != null) {
					this.signalStrength = singleton.getCellTowerSignalStrength();
				}
				return new CdmaNetwork(this.systemId, this.networkId,
						this.baseStationId, this.signalStrength);
			}

		}

		return null;
	}

	@Override
	public GsmNetwork getGsmNetwork() {
		// Mirrors getCdmaNetwork for GSM but has no emulator shortcut: it returns null unless the
		// phone type is GSM and the mcc, mnc, lac or cell id is positive.
		if (getNetworkType() == TelephonyManager.PHONE_TYPE_GSM) {
			long now = System.currentTimeMillis();
			if (now - this.lastUpdateTime >= 15000L) {
				refreshCellLocation();
			}
		} else {
			return null;
		}

		if (this.mcc > 0 || this.mnc > 0 || this.locationAreaCode > 0 || this.cellId > 0) {
			DefaultTelephonyStatusMonitor singleton = getInstance(null);
			if (singleton != null) {
				this.signalStrength = singleton.getCellTowerSignalStrength();
			}
			return new GsmNetwork(this.mcc, this.mnc, this.locationAreaCode,
					this.cellId, this.signalStrength);
		} else {
			return null;
		}
	}

	/**
	 * Re-reads the legacy cell location into the cached identifiers for the current phone type. It
	 * stamps lastUpdateTime even when the type matches neither case.
	 */
	@SuppressLint("MissingPermission")
	private void refreshCellLocation() {
		// Skipped on an emulator and without a manager, so in those cases the cache and
		// lastUpdateTime are never updated.
		if ((this.telephonyManager == null) || (this.emulator)) {
			return;
		}

		switch (getNetworkType()) {
		case TelephonyManager.PHONE_TYPE_CDMA:
			CdmaCellLocation cl = (CdmaCellLocation)telephonyManager.getCellLocation();
			if (cl != null) {
				this.baseStationId = cl.getBaseStationId();
				this.systemId = cl.getSystemId();
				this.networkId = cl.getNetworkId();
			} else {
				// The value -1 marks that no location was available, so the getters'
				// greater-than-zero tests treat the cell as missing.
				this.baseStationId = -1;
				this.systemId = -1;
				this.networkId = -1;
			}
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			GsmCellLocation location = null;

			try {
				location = (GsmCellLocation) this.telephonyManager.getCellLocation();
			} catch (Exception e) {

			}

			if (location != null) {
				this.cellId = location.getCid();
				this.locationAreaCode = location.getLac();
				// The operator string is the numeric MCC followed by the MNC: with "12345", the
				// first three digits give mcc 123 and the rest give mnc 45. A
				// NumberFormatException leaves the previous mcc and mnc in place.
				String networkOperator = this.telephonyManager.getNetworkOperator();
				if ((networkOperator != null) && (networkOperator.length() > 0)) {
					try {
						this.mcc = Integer.parseInt(networkOperator.substring(0, 3));
						this.mnc = Integer.parseInt(networkOperator.substring(3));
					} catch (NumberFormatException e) {

					}
				}
			} else {
				// Without a GSM location, all four GSM identifiers become -1, including mcc and
				// mnc.
				this.cellId = -1;
				this.locationAreaCode = -1;
				this.mcc = -1;
				this.mnc = -1;
			}
		}

		this.lastUpdateTime = System.currentTimeMillis();
	}

	@Override
	public void clearState() {

	}

	@Override
	public void startListen() {
		registerTelePhone();
	}

	/**
	 * Unsubscribes the listener with LISTEN_NONE, and startListen subscribes it again. The manager
	 * and listener are kept, so the cached values remain readable.
	 */
	@Override
	public synchronized void stop() {
		if (this.telephonyManager != null&& this.phoneStateListener!=null) {
			this.telephonyManager.listen(this.phoneStateListener,
					  PhoneStateListener.LISTEN_NONE);
		}
	}

	@Override
	public int getCellTowerSignalStrength() {
		return this.signalStrength;
	}

	@Override
	public boolean isNetworkLocationAllowed() {
		return true;
	}

	/**
	 * Returns the empty string when the call throws, for example when permission is missing or
	 * telephonyManager is null. Otherwise it returns whatever the platform gives, which can be
	 * null.
	 */
	@SuppressLint("MissingPermission")
	@Override
	public String getDeviceID(){
		String gsmDeviceId = "";
		try {
			gsmDeviceId = this.telephonyManager.getDeviceId();
		} catch (Exception e) {

		}
		return gsmDeviceId;
	}



	/**
	 * Same fallback as getDeviceID: the empty string on any exception, otherwise the platform's
	 * line number value.
	 */
	@SuppressLint("MissingPermission")
	@Override
	public String getDeviceNumber(){
		String number = "";
		try {
			number = this.telephonyManager.getLine1Number();
		} catch (Exception e) {

		}
		return number;
	}

	/**
	 * Any state other than CALL_STATE_IDLE, ringing included, counts as being on a call; without a
	 * manager the result is false.
	 */
	@Override
	public boolean isOnCall() {
		return (this.telephonyManager != null && this.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE);
	}

	/**
	 * Returns the first CellInfo marked as registered. It returns null when none is registered,
	 * when the list is null, below API 17, or when the query throws. A missing manager is created
	 * lazily from context, so context must be non-null in that case.
	 */
	@SuppressLint("MissingPermission")
	@Override
	public CellInfo getRegisteredCellInfo(Context context){
		List<CellInfo> result = null;
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (this.telephonyManager == null) {
					initTelephony(context.getApplicationContext());
				}
				result = this.telephonyManager.getAllCellInfo();
			}
		}catch (Exception e){
		}
		if (result == null) {
			return null;
		}
		for (CellInfo cellInfo : result) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				if (cellInfo.isRegistered()) {
					return cellInfo;
				}
		}
		return null;
	}

	/**
	 * Queries the platform on each call rather than using the cache. It returns null below API 17,
	 * when the platform returns null, or when the query fails, and in the failure case the stack
	 * trace is logged.
	 */
	@SuppressLint("MissingPermission")
	@Override
	public List<CellInfo> getAllCellInfo(Context context){
		List<CellInfo> result = null;
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (this.telephonyManager == null) {
					initTelephony(context.getApplicationContext());
				}
				result = this.telephonyManager.getAllCellInfo();
			}
		}catch (Exception e){
			Logger.e("WzException",Log.getStackTraceString(e));
		}
		if (result == null) {
			return result;
		}
		// Move the registered (serving) cell to the front of the list
		CellInfo mainCellTower = null;
		for (CellInfo cellInfo : result) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				if (cellInfo.isRegistered()) {
					mainCellTower = cellInfo;
					break;
				}
		}
		// Only the first registered cell moves, so [A, B(registered), C] becomes [B, A, C]; the
		// list returned by the platform is reordered in place.
		if (mainCellTower != null){
			result.remove(mainCellTower);
			result.add(0, mainCellTower);
		}
		return result;
	}
}

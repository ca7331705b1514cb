/*
 * Runs the service end of a Messenger link: onCreate starts a dedicated HandlerThread, and
 * ServiceHandler acts on integer-coded messages. These come from the client and from components
 * that LocationClient hands the handler to. Message 1 records the client's reply Messenger and
 * fills the shared AppConfig with device data. Message 7 loads the client's Config, merges its ids
 * into the AppConfig and starts the controllers. Start, stop and destroy codes drive the
 * controllers, and several codes are relayed unchanged back to the client. The optionsLoaded flag
 * lets option loading happen once, until a stop, destroy or reset message clears it.
 */
package com.tallano.location.toolkit;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.tallano.location.api.ILocationService;
import com.tallano.location.toolkit.control.Controller;
import com.tallano.location.toolkit.control.GeofenceController;
import com.tallano.location.toolkit.control.FenceManager;
import com.tallano.location.toolkit.control.DefaultLocationController;
import com.tallano.location.toolkit.control.ControllerHub;
import com.tallano.location.toolkit.control.SceneController;
import com.tallano.location.toolkit.control.SensorController;
import com.tallano.location.toolkit.device.VerifyChecker;
import com.tallano.location.toolkit.device.AppInfo;
import com.tallano.location.toolkit.device.DeviceInfo;
import com.tallano.location.toolkit.device.CrashHandler;
import com.tallano.location.toolkit.device.Logger;
import com.tallano.location.toolkit.device.Md5Util;
import com.tallano.location.toolkit.device.LocationClient;
import com.tallano.location.toolkit.device.OptionManager;
import com.tallano.location.toolkit.device.SerializeUtils;
import com.tallano.location.toolkit.model.GeoFence;
import com.tallano.location.toolkit.model.AppConfig;
import com.tallano.location.toolkit.model.Config;

/**
 * 定位检测平台服务端
 *
 */
public final class ServiceDefault implements ILocationService {

  /**
   * Holds whichever of the default, scene or geofence controllers serviceMode selected. Each
   * rebuild stops and destroys the old one first.
   */
  private Controller locationController;
  private Controller sensorController;

  private Context context;
  private Messenger messenger;
  private ServiceHandler serviceHandler = null;
  private Messenger replyMessenger = null;
  /**
   * loadOptions replaces this with the deserialized client Config; until then it is a freshly
   * constructed Config.
   */
  private Config options = new Config();
  /**
   * Gate for message 7. It becomes true on the first load so repeated option messages are ignored,
   * and messages 3, 6, 10 and 11 clear it so the next 7 reloads options and restarts the
   * controllers.
   */
  private boolean optionsLoaded = false;
  /**
   * Created in onCreate and filled in two steps: device data from message 1, then client ids from
   * message 7. Controllers receive it through init.
   */
  private AppConfig sdkConfig;
  private FenceManager fenceManager;
  private VerifyChecker dataManager;

  final class ServiceHandler extends Handler {

    ServiceHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      try {
        // Taken from this handler up front, but only the relay and geofence cases fill it in and
        // send it.
        final Message replyMsg = obtainMessage();
        Bundle bundle = null;
        if (msg.obj instanceof Bundle) {
          bundle = (Bundle) msg.obj;
        }
        switch (msg.what) {
          // Must arrive before 7. It captures msg.replyTo for all later replies, and
          // initDeviceInfo sets sdkConfig.deviceId from the device, which would overwrite a custom
          // id applied by an earlier message 7.
          case 1:
            Logger.e("CONTROL_SERVICE", "[控制]INIT");
            initSdk();
            replyMessenger = msg.replyTo;
            break;
          case 2:
            Logger.e("CONTROL_SERVICE", "[控制]START_LOCATION");
            if (locationController == null) {
              initLocationController();
            }
            // Starts with the configured interval and a fixed 500. If no options were loaded yet,
            // the Config built at construction is used.
            locationController.start(options.interval, 500, options);
            break;
          case 3:
            Logger.e("CONTROL_SERVICE", "[控制]STOP_LOCATION");
            if (locationController != null) {
              locationController.stop();
            }
            optionsLoaded = false;
            break;
          // 转发给客户端
          case 4:
            replyMsg.what = 4;
            replyMsg.obj = msg.obj;
            sendToClient(replyMsg);
            break;
          case 5:
            Logger.e("CONTROL_SERVICE", "[控制]SEND_ERROR");
            replyMsg.what = 5;
            replyMsg.obj = msg.obj;
            sendToClient(replyMsg);
            break;
          case 6:
            Logger.e("CONTROL_SERVICE", "[控制]DESTROY");
            destroyComponents();
            optionsLoaded = false;
            break;
          case 7:
            Logger.e("CONTROL_SERVICE", "[控制]INIT_OPTION");
            if (optionsLoaded) {
              // The flag is set before loading, so if anything below throws, later 7 messages are
              // still ignored until a reset message arrives.
              return;
            }
            optionsLoaded = true;
            loadOptions(bundle);
            // Runs after loadOptions because it reads deviceId and userId from the options just
            // loaded.
            applyConfig(bundle);
            // The client's custom id is checked and persisted before any controller starts.
            String did = DeviceInfo.checkCustomDeviceId(context, options.deviceId);
            DeviceInfo.setLastCustomId(context, did);
            startControllers();
            break;
          case 8:
            Logger.e("CONTROL_SERVICE", "[控制]SYNC_LOCATION");
            break;
          //启动传感器
          case 9:
            Logger.e("CONTROL_SERVICE", "[控制]START_SENSOR");
            if (sensorController == null) {
              initSensorController();
            }
            if (sensorController != null) {
              // Both timing arguments are 20 * 1000 = 20000.
              sensorController.start(20 * 1000, 20 * 1000, options);
            }
            break;
          //关闭传感器
          case 10:
            Logger.e("CONTROL_SERVICE", "[控制]STOP_SENSOR");
            if (sensorController != null) {
              sensorController.stop();
            }
            // Stopping sensors also stops location and clears the load flag, so the next message 7
            // rebuilds both controllers.
            if (locationController != null) {
              locationController.stop();
            }
            optionsLoaded = false;
            break;
          case 11:
            // Only clears the flag, so the next message 7 reloads options without anything being
            // stopped here.
            optionsLoaded = false;
            break;
          case 12:
            Logger.e("CONTROL_SERVICE", "[控制]SEND_EVENT");
            replyMsg.what = 12;
            replyMsg.obj = msg.obj;
            sendToClient(replyMsg);
            break;
          case 14:
            Logger.e("CONTROL_SERVICE", "[控制]ADD_GEOFENCE_REQ");
            // A missing Bundle gets no reply at all, and neither does a failed deserialization
            // below.
            if (bundle == null) {
              break;
            }
            byte[] decBuf = bundle.getByteArray("BUNDLE_ADDFENCE");
            GeoFence fence = SerializeUtils.getFromSerializableBytes(decBuf, GeoFence.class);
            if (fence == null) {
              Logger.e("CONTROL_SERVICE", "[ASSERT]GeoFence序列化失败");
              break;
            }
            // A null or empty id counts as refusal and is answered with code 16 and an error text.
            // Otherwise code 15 carries the new id under "BUNDLE_ADDFENCE_FENCEID".
            String fenceId = fenceManager.tryOfflineCreateFence(fence);
            if (!TextUtils.isEmpty(fenceId)){
              replyMsg.what = 15;
              Bundle resBundle = new Bundle();
              resBundle.putString("BUNDLE_ADDFENCE_FENCEID", fenceId);
              replyMsg.obj = resBundle;
            } else {
              replyMsg.what = 16;
              Bundle resBundle = new Bundle();
              resBundle.putString("ERROR", "创建了过多围栏");
              replyMsg.obj = resBundle;
            }
            sendToClient(replyMsg);
            break;
          case 17:
            replyMsg.what = 17;
            replyMsg.obj = msg.obj;
            sendToClient(replyMsg);
            break;
          default:
        }
      } catch (Exception e) {
        // Any exception from a case is logged and swallowed, so the handler goes on serving later
        // messages.
        Logger.e("WzException", Log.getStackTraceString(e));
      }
    }
  }

  /**
   * Every send failure is swallowed, including the NullPointerException when message 1 has not yet
   * set replyMessenger, so such replies are dropped without notice.
   */
  private void sendToClient(Message msg) {
    try {
      replyMessenger.send(msg);
    } catch (Exception e) {
    }
  }

  private void applyConfig(Bundle bundle) {
    if (bundle != null) {
      sdkConfig.product = bundle.getString("Product");
      // For example, product "Demo" gives "Demo/4.2.0". A missing "Product" key makes getString
      // return null, which concatenates to "null/4.2.0".
      sdkConfig.userAgent = sdkConfig.product + '/' + getVersion();
    }
    // Empty client ids leave the device-derived deviceId and any earlier tenant unchanged.
    if (!TextUtils.isEmpty(options.deviceId)) {
      sdkConfig.deviceId = options.deviceId;
    }
    if (!TextUtils.isEmpty(options.userId)) {
      sdkConfig.tenant = options.userId;
    }
  }

  /**
   * The sensor controller is built first, then the location controller, and then the ControllerHub
   * singleton starts with the same options.
   */
  private void startControllers() {
    initSensorController();

    initLocationController();
    ControllerHub.getInstance().start(options);
  }

  private void initDataManager() {
    dataManager = new VerifyChecker(context);
  }

  private void initLocationController() {

    // The previous controller is stopped and destroyed before it is replaced. Every kind built
    // below runs on the service thread's looper.
    if (locationController != null) {
      locationController.stop();
      locationController.onDestroy();
    }
    switch (options.serviceMode) {
      case 0:
        Logger.e("CONTROL_SERVICE", "[控制]定位模式");
        locationController = new DefaultLocationController(context, serviceHandler.getLooper());
        break;
      case 1:
        Logger.e("CONTROL_SERVICE", "[控制]场景模式");
        locationController = new SceneController(context, serviceHandler.getLooper());
        break;
      case 2:
        Logger.e("CONTROL_SERVICE", "[控制]geofence模式");
        locationController = new GeofenceController(context, serviceHandler.getLooper());
        break;
      default:
        locationController = new DefaultLocationController(context, serviceHandler.getLooper());
    }
    locationController.init(sdkConfig);
  }

  private void initSensorController() {
    if (sensorController != null) {
      sensorController.stop();
      sensorController.onDestroy();
    }
    // The sampling frequency comes from the loaded options, so this must run after loadOptions for
    // the client's value to apply.
    sensorController = new SensorController (context, options.frequency);
    sensorController.init(sdkConfig);
  }

  private void initSdk() {

    // Gives LocationClient this handler so it can post messages onto the service thread.
    LocationClient.getInstance().initMessageHandler(serviceHandler);

    initDeviceInfo();

    initDataManager();
  }

  private void initDeviceInfo() {

    sdkConfig.apiKey = AppInfo.checkAppKey(context);
    sdkConfig.applicationId = AppInfo.getAppId(context);
    sdkConfig.deviceId = DeviceInfo.getDeviceId(context);

    String imei = DeviceInfo.getImeiNew(context);

    // Only MD5 digests of IMEI and MAC are stored, and only when they can be read; otherwise those
    // fields keep their previous values.
    if (!TextUtils.isEmpty(imei)) {
      sdkConfig.imeiMD5 = Md5Util.getMD5(imei);
    }
    
    String mac = DeviceInfo.getMac(context);
    if (!TextUtils.isEmpty(mac)) {
      sdkConfig.macMD5 = Md5Util.getMD5(mac);
    }
  }

  private void loadOptions(Bundle bundle) {

    if (bundle != null) {

      // The class loader is set before reading so that unparceling resolves classes through the
      // service's loader.
      bundle.setClassLoader(this.getClass().getClassLoader());
      byte[] buf = bundle.getByteArray("BUNDLE_OPTION");
      Config option = SerializeUtils.getFromSerializableBytes(buf, Config.class);
      // The same Config instance is shared with OptionManager, so a change through either
      // reference is visible to both. A null bundle keeps the previous options.
      this.options = option;
      OptionManager.getInstance().setOption(option);
    }

  }

  private void destroyComponents() {

    // Runs on the service thread as part of message 6. It tears down LocationClient first, then
    // the sensor and location controllers.
    LocationClient.getInstance().destroy();

    if (sensorController != null) {
      sensorController.onDestroy();
    }
    if (locationController != null) {
      locationController.onDestroy();
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return messenger.getBinder();
  }

  @Override
  public boolean onUnBind(Intent intent) {
    return false;
  }

  @Override
  public void onCreate(Context context) {
    Logger
        .e("DYLOAD",
            "启动版本名：4.2.0 版本号：420 isDynamic:false");

    // 设备标识只记录能否读到，不记录其值
    Logger.e("deviceInfo", "androidId：" + !TextUtils.isEmpty(DeviceInfo.getAndroidId(context)) + " deviceId：" + !TextUtils.isEmpty(DeviceInfo.getDeviceId(context))+ " imei:" + !TextUtils.isEmpty(DeviceInfo.getImei(context)));
    Logger.e("deviceInfo", "imeiNew：" + !TextUtils.isEmpty(DeviceInfo.getImeiNew(context))+ " carrierName：" + DeviceInfo.getCarrierName(context) + " serialNumber:" + !TextUtils.isEmpty(DeviceInfo.getSerialNumber()));
    Logger.e("deviceInfo","orGenUUIDByFile：" + !TextUtils.isEmpty(DeviceInfo.getOrGenUUIDByFile(context)) + " orGenUUIDBySharedPreferences：" + !TextUtils.isEmpty(DeviceInfo.getOrGenUUIDBySharedPreferences(context)) + " phoneNum:" + !TextUtils.isEmpty(DeviceInfo.getPhoneNum(context)));
    Logger.e("deviceInfo","model：" + DeviceInfo.getModel() + " manufacturer：" + DeviceInfo.getManufacturer() + " osVersion:" + DeviceInfo.getOsVersion());

    this.context = context;

    // Creates the Messenger that onBind returns, so binding depends on onCreate having run first.
    initServiceThread();

    sdkConfig = new AppConfig();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_STICKY asks Android to recreate the service after it is killed, without redelivering
    // the intent.
    return Service.START_STICKY;
  }

  @Override
  public String getVersion() {
    // Also used as the version suffix of the user agent built in applyConfig.
    return "4.2.0";
  }

  @Override
  public int getVersionCode() {
    return 420;
  }

  @Override
  public void onDestroy() {
    // 在服务线程上销毁控制器，处理完已到的消息后结束该线程
    serviceHandler.sendEmptyMessage(6);
    serviceHandler.getLooper().quitSafely();
  }

  private void initServiceThread() {

    HandlerThread thread = new HandlerThread("service-thread");
    // Uncaught exceptions on the service thread go to CrashHandler.EXCEPTION_HANDLER instead of
    // the thread's default handling.
    thread.setUncaughtExceptionHandler(CrashHandler.EXCEPTION_HANDLER);
    thread.start();
    serviceHandler = new ServiceHandler(thread.getLooper());
    messenger = new Messenger(serviceHandler);
    fenceManager = FenceManager.getInstance();
  }

}

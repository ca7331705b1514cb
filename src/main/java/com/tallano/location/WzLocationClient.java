/*
 * Gives app code access to the location service by binding to WzService and exchanging Android
 * Messages with it. Outgoing commands go through a one-thread executor that first waits for the
 * binding. Replies arrive on ServiceHandler on the supplied Looper, where locations are converted
 * to the chosen coordinate system, passed to the listener and fed into scene-change tracking.
 * Listeners and options must be set before startLocation, geofences are added through the same
 * message channel, and onDestroy releases the binding, handler, executor and fence manager.
 */
package com.tallano.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.tallano.location.toolkit.control.FastLocationController;
import com.tallano.location.toolkit.control.FenceManager;
import com.tallano.location.toolkit.device.AppInfo;
import com.tallano.location.toolkit.device.LocationCache;
import com.tallano.location.toolkit.device.CoordinateConverter;
import com.tallano.location.toolkit.device.Logger;
import com.tallano.location.toolkit.model.CircleGeometry;
import com.tallano.location.toolkit.model.LocationResponse;
import com.tallano.location.toolkit.model.GeoFence;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * WzLocationClient 是用来访问wayz位置服务
 * <p>
 * 示例:
 * <p>
 * YourService.java extends Service
 * <p>
 * <div class="codetop" >
 * 1. {@code WzLocationClient wzClient = new WzLocationClient(this);}
 * </div>
 * <div class="codetop" >
 * 2. {@code wzClient.setLocationListener(myWzLocationListener);}
 * </div>
 * <div class="codetop" >
 * <b>3.</b>{@code wzClient.startLocation();}
 * </div>
 * <p>
 * MyWzLocationListener.class implements WzLocationListener
 * <div class="codetop" >
 * 4. {@code public void onLocationError(WzException error) {&#47;&#47; do something}}
 * </div>
 * <div class="codetop" >
 * <b>5.</b>
 * {@code public void onLocationReceived(WzLocation wz) {
 * &#47;&#47; do something}
 * }
 * </div>
 */
public final class WzLocationClient {

    /**
     * Runs on the executor thread and blocks for up to about 10 s until the binding completes. If
     * the binding never completes and serviceMessenger is still null, sendMessage drops the
     * message without any report.
     */
    private final class SendMessageAsync implements Runnable {

        private Message message;

        SendMessageAsync(Message message) {
            this.message = message;
        }

        @Override
        public void run() {
            waitForServiceConnection();
            sendMessage(message);
        }
    }

    /**
     * Sends the option bundle (what 7) before the start command (what 2) through the same
     * Messenger, so the service receives them in that order and starts with the current options.
     */
    private final class SendStartLocationAsync implements Runnable {
        SendStartLocationAsync() {
        }

        @Override
        public void run() {
            waitForServiceConnection();
            // The bundle is built on the executor thread when the task runs, not when
            // startLocation is called, so an option set in between is the one that gets sent.
            sendMessage(buildMessage(7,
                    buildOptionBundle()));
            sendMessage(buildMessage(2,
                    null));
        }
    }

    /**
     * Declared volatile because the binder callbacks write it on the main thread, while
     * waitForServiceConnection reads it on the executor thread.
     */
    private volatile boolean serviceBound = false;
    private Context context;

    private WzLocationListener locationListener;
    private WzLocationClientOption clientOption;
    private ServiceHandler serviceHandler;
    private Messenger clientMessenger;
    private Messenger serviceMessenger;

    /**
     * The last main and sub scene reported to sceneListener; notifyScenes compares each new
     * location against these to decide which onEnter/onLeave calls to make.
     */
    private WzPlace place;
    private WzPlace subPlace;
    /**
     * Set only in the location-result branch when a listener exists, and holds coordinates already
     * converted by convertCoordinates.
     */
    private WzLocation lastLocation;
    private WzSceneListener sceneListener;
    private WzGeoFenceEventListener geoFenceListener;
    private boolean locationRequested = false;

    /**
     * Uses one worker thread and a queue of 10 tasks. With DiscardPolicy, a task submitted while
     * the queue is full, or after shutdown, is silently dropped instead of throwing.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10000,
            TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(10),
            new ThreadPoolExecutor.DiscardPolicy());

    private FenceManager geoFenceManager;

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // The Messenger is assigned before serviceBound becomes true, so any waiting task that
            // sees the flag can already send.
            serviceMessenger = new Messenger(iBinder);
            // Message what 1 carries replyTo set to clientMessenger, which tells the service where
            // to send results before any start command goes out.
            Message message = buildMessage(1,
                    null);
            sendMessage(message);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; serviceMessenger keeps its old value, and later waits run
            // their full timeout.
            serviceBound = false;
        }
    };

    /**
     * 构造一个WzLocationClient实例.
     * <p>
     * <strong>注意</strong>: 使用该构造方法,需要在UI线程中调用该构造方法，请使用带Looper的构造函数，否则回调会得不到执行
     *
     * @param context
     *            需要传一个context对象
     */
    public WzLocationClient(Context context) {
        // Binds the handler to the calling thread's Looper. On a thread without a Looper this is
        // null, and the fallback in the next constructor is myLooper() again.
        this(context, Looper.myLooper());
    }

    public WzLocationClient(Context context, Looper mainLooper) {
        // A null context is rejected outside the try block, so this is the one constructor error
        // that reaches the caller.
        if (context == null) {
            throw new IllegalStateException("传入了空context");
        }
        // Any later failure is only logged. Because context is assigned after binding and fast
        // location, a failure before that point leaves context null, and later calls then report
        // error 1005 through hasContext.
        try {
            Looper looper = mainLooper != null ? mainLooper : Looper
                    .myLooper();
            serviceHandler = new ServiceHandler(this, looper);
            clientMessenger = new Messenger(serviceHandler);

            Intent intent = new Intent(context, WzService.class);

            // Binds through the application context, and onDestroy unbinds through the same one,
            // so the two calls match whatever context was passed in.
            context.getApplicationContext().bindService(intent,
                    serviceConnection, Context.BIND_AUTO_CREATE);
            // 启动快速定位
            new FastLocationController(context).startFastLocation(context);
            this.context = context;
            this.clientOption = new WzLocationClientOption();
            geoFenceManager = FenceManager.getInstance();
            geoFenceManager.setMode(2);
            geoFenceManager.init(context);
        } catch (Throwable e) {
            Log.e("WzLocationClient", Log.getStackTraceString(e));
        }
    }

    public WzLocationClient(Context context, WzLocationClientOption option) {
        this(context);
        // The delegated constructor has already installed a default option; a null argument keeps
        // that default.
        if (option != null){
            this.clientOption = option;
        }
    }

    public WzLocationClient(Context context, WzLocationClientOption option, Looper mainLooper) {
        this(context, mainLooper);
        if (option != null){
            this.clientOption = option;
        }
    }

    /**
     * 启动定位, 使用之前需要先{@link #setLocationListener(WzLocationListener)}
     */
    public void startLocation() {
        // Uses the listener from setLocationListener, which may be null; in that case no callbacks
        // happen, but the start is still sent.
        try {
            locationRequested = true;
            // 使用已设置的location listener开启定位
            requestLocation(locationListener);
        } catch (Throwable e) {
            // 不应该有exception
        }
    }

    /**
     * 启动定位, 使用之前需要先{@link #setLocationListener(WzLocationListener)}
     */
    public void startLocation(WzLocationListener listener) {
        try {
            locationRequested = true;
            // 传了listener就立即开启定位
            requestLocation(listener);
        } catch (Throwable e) {
            // 不应该有exception
        }
    }

    public void setSceneListener(WzSceneListener listener) {
        this.sceneListener = listener;
    }

    /**
     * 配置定位监听器，收到定位结果时回调
     *
     * @param listener
     *            {@link WzLocationListener}和WzLocation
     */
    public void setLocationListener(WzLocationListener listener) {
        this.locationListener = listener;
    }

    /**
     * 配置定位参数
     *
     * @param option
     *            {@link WzLocationClientOption} WZ定位服务的配置对象
     */
    public void setLocationOption(WzLocationClientOption option) {
        this.clientOption = option;
    }

    /**
     * 请求定位数据，结果回调 {@link WzLocationListener}
     *
     * @param listener
     *            {@link WzLocationListener}和WzLocation
     */
    private void requestLocation(WzLocationListener listener) {

        // The listener is replaced unconditionally, so startLocation(null) clears a listener set
        // earlier.
        locationListener = listener;

        try {
            // 设置了location listener，先用缓存的定位结果快速回调一次
            if (locationListener != null
                    && clientOption.isFastLocation()
                    && (clientOption.isNeedPosition()
                            || clientOption.isNeedScenario() || clientOption
                                .isNeedAddress())) {
                LocationResponse response = LocationCache.getLastTrackResp(
                        context, "com.tallano.location.appkey");
                if (response == null) {
                    // 如果不存在track请求的缓存则发送快速定位的最后一次定位缓存
                    response = LocationCache.getLastFastWzlocation(context);
                    if (response != null) {
                        locationListener.onLocationReceived(toCachedLocation(response));
                    }
                } else {
                    // 如果存在track请求的缓存则发送track请求的缓存
                    locationListener.onLocationReceived(toCachedLocation(response));
                }
            }
            // When the app key is missing, startLocationAsync reports 1008 and throws. That
            // exception is caught and logged just below, so callers never see it.
            startLocationAsync();
        } catch (Throwable e) {
            Logger.e("WzLocationClient",Log.getStackTraceString(e));
        }
    }

    /**
     * Returns false and reports error 1005 to the location listener, if one is set, when the
     * constructor never got as far as storing the context.
     */
    private boolean hasContext() {
        if (context == null) {
            if (locationListener != null) {
                locationListener.onLocationError(new WzException(1005));
            }
            return false;
        }
        return true;
    }

    /**
     * 检查appkey后异步发送定位参数和开始定位的请求
     */
    private void startLocationAsync() {
        if (!hasContext()) {
            return;
        }

        if (TextUtils.isEmpty(AppInfo.checkAppKey(context))) {
            Log.e("WzLocationClient", "ERROR: 请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目");
            if (locationListener != null) {
                locationListener.onLocationError(new WzException(1008));
            }
            throw new IllegalStateException(
                    "请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目");
        }

        // The submission can be discarded silently when the queue already holds 10 tasks or the
        // executor has been shut down.
        executor.execute(new SendStartLocationAsync());
    }

    private Bundle buildOptionBundle() {
        // Recreates a default option if setLocationOption(null) cleared it, so toBundle always has
        // an object to call.
        if (clientOption == null) {
            clientOption = new WzLocationClientOption();
        }
        return clientOption.toBundle();
    }

    /**
     * 停止所有定位请求，注意这将暂停所有位置信息接收
     */
    public void stopLocation() {
        try {
            // Sent directly on the caller's thread rather than through the executor. If the
            // service has not connected yet, serviceMessenger is null and the stop is dropped.
            sendMessage(buildMessage(3,
                    null));
        } catch (Throwable e) {
            // 不应该有exception
        }
    }

    /**
     * 结束定位服务，销毁响应实例，释放资源
     */
    public void onDestroy() {
        try {
            // The shutdown message (what 6) is sent before unbinding, while serviceMessenger can
            // still reach the service.
            sendMessage(buildMessage(6, null));
            // unbind服务
            if (context != null) {
                try {
                    context.getApplicationContext().unbindService(
                            serviceConnection);
                } catch (Throwable e) {
                    // avoid exception
                }
                serviceBound = false;
            }
            // 清理与回收handler资源
            if (serviceHandler != null) {
                // Passing null removes every pending callback and message, so results already
                // queued are not delivered after destroy.
                serviceHandler.removeCallbacksAndMessages(null);
            }
            // 结束发送消息的线程
            executor.shutdown();
            // 释放围栏管理
            geoFenceManager.destroy();
        } catch (Throwable e) {
            // 不应该有exception
        }
    }

    /**
     * 返回最后一次定位结果或缓存
     *
     * @return 返回经纬度信息、主次场景等，成功则返回WzLocation
     */
    public WzLocation getLastKnownLocation() {
        // Prefers the in-memory result, which is already converted and is the same object the
        // listener received; setSource relabels that object. Otherwise it falls back to the track
        // cache only, not the fast-location cache, and returns null when both are empty.
        if (lastLocation != null) {
            lastLocation.setSource("cache");
            return lastLocation;
        }
        LocationResponse response = LocationCache.getLastTrackResp(context,
                "com.tallano.location.appkey");
        if (response != null) {
            return toCachedLocation(response);
        }
        return null;
    }

    /**
     * 缓存的定位结果：来源标为cache，坐标按选项转换
     */
    private WzLocation toCachedLocation(LocationResponse response) {
        // Relabels the response object itself before wrapping it, then applies the same coordinate
        // conversion as live results.
        response.source = "cache";
        WzLocation wzLocation = new WzLocation(response);
        convertCoordinates(wzLocation);
        return wzLocation;
    }

    private Message buildMessage(int what, Bundle bundle) {
        Message message = Message.obtain();
        message.what = what;
        // Every outgoing message names clientMessenger as replyTo, so the service's answers land
        // in ServiceHandler; obj may be null for commands without options.
        message.replyTo = clientMessenger;
        message.obj = bundle;
        return message;
    }

    /**
     * A null serviceMessenger (not yet connected) means the message is dropped, and send failures
     * are swallowed, so callers never learn that a command was lost.
     */
    private void sendMessage(Message message) {
        try{
            if (serviceMessenger != null) {
                serviceMessenger.send(message);
            }
        } catch (Throwable e) {
            // 不应该有exception
        }
    }

    /**
     * 返回Wz定位SDK的版本信息
     */
    public static String getVersion() {
        return "4.2.0";
    }

    /**
     * Declared static and holds the client through a WeakReference, so pending messages do not
     * keep the client reachable. Once it is collected, messages are ignored.
     */
    private static final class ServiceHandler extends Handler {
        WeakReference<WzLocationClient> client;

        ServiceHandler(WzLocationClient client, Looper looper) {
            super(looper);
            this.client = new WeakReference<WzLocationClient>(client);
        }

        @Override
        public void handleMessage(Message message) {
            try {
                if (client == null) {
                    return;
                }
                if (client.get() == null) {
                    return;
                }
                // Only messages whose obj is a Bundle are handled; any other message, whatever its
                // what value, is ignored.
                if (!(message.obj instanceof Bundle)) {
                    return;
                }

                Bundle bundle = (Bundle) message.obj;
                switch (message.what) {
                    case 4:
                        // Location result. Coordinates are converted in place before the callback,
                        // so both the listener and lastLocation see the converted values. Scene
                        // tracking then runs on that same object, even when no location listener
                        // is set.
                        WzLocation wz = new WzLocation(bundle);

                        if (client.get().locationListener != null) { // 防止收到消息时用户没有设置
                            client.get().lastLocation = wz;
                            client.get().convertCoordinates(wz);
                            client.get().locationListener.onLocationReceived(wz);
                        }
                        // 有场景监听则通知用户进入/离开某个场景
                        if (client.get().sceneListener != null) {
                            client.get().notifyScenes(wz, wz.getMainScene(),
                                    wz.getSubScene());
                        }
                        break;
                    case 5:
                        int errorcode = bundle
                                .getInt("BUNDLE_ERROR");
                        // A 404 from the service is reported as 1010, the location-failed code;
                        // other codes pass through unchanged, for example 429 gives "API rate
                        // limit exceeded". With no location listener set, the resulting exception
                        // is caught and logged below.
                        if(errorcode == 404) {
                            client.get().locationListener.onLocationError(new WzException(1010));
                        } else {
                            client.get().locationListener.onLocationError(new WzException(errorcode));
                        }
                        break;
                    // Fence created: one CREATED event with the id returned by the service.
                    case 15:
                        if (client.get().geoFenceListener != null) {
                            String fenceid = bundle
                                    .getString("BUNDLE_ADDFENCE_FENCEID");
                            WzGeoFenceEvent event = new WzGeoFenceEvent();
                            event.setType(WzGeoFenceEventType.CREATED);
                            event.setFenceId(fenceid);
                            client.get().geoFenceListener.onGeoFenceEventReceived(Arrays.asList(event));
                        }
                        break;
                    // Fence creation failed: one CREATE_ERR event carrying the service's error
                    // text.
                    case 16:
                        String error = bundle.getString("ERROR");
                        if (client.get().geoFenceListener != null) {
                            WzGeoFenceEvent event = new WzGeoFenceEvent();
                            event.setType(WzGeoFenceEventType.CREATE_ERR);
                            event.setMessage(error);
                            client.get().geoFenceListener.onGeoFenceEventReceived(Arrays.asList(event));
                        }
                        break;
                    // Fence transition events are forwarded only when the client option's service
                    // mode equals 2.
                    case 17:
                        if (client.get().geoFenceListener != null && client.get()
                                .clientOption.getServiceMode() == 2) {
                            List<WzGeoFenceEvent> infoList = WzGeoFenceEvent.fromBundle(bundle);
                            client.get().geoFenceListener.onGeoFenceEventReceived(infoList);
                        }
                        break;
                }
            } catch (Exception e) {
                Logger.e("WzException", "WzLocationClient:" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Treats incoming coordinates as gcj02 and converts them only for "bd09" or "wgs84"; any other
     * type leaves them unchanged. The converters return the pair as [longitude, latitude].
     */
    private void convertCoordinates(WzLocation wz) {
        if (clientOption.getCoordinateType().equals("bd09")) {
            Double[] bdCoord = CoordinateConverter.gcj02ToBd09(wz.getLongitude(), wz.getLatitude());
            wz.setLongitude(bdCoord[0]);
            wz.setLatitude(bdCoord[1]);
        } else if (clientOption.getCoordinateType().equals("wgs84")) {
            Double[] wgs84Coord = CoordinateConverter.gcj02ToWgs84(wz.getLongitude(), wz.getLatitude());
            wz.setLongitude(wgs84Coord[0]);
            wz.setLatitude(wgs84Coord[1]);
        }
    }

    /**
     * 分别比较上次的主场景，次场景与新的是否一致，不一致则做对应的回调
     */
    private void notifyScenes(WzLocation wz, WzPlace mainScene, WzPlace subScene) {
        // Worked trace from an empty state. A location with main scene A and sub scene X gives
        // onEnter(A,null), then onEnter(A,X). Next, A with no sub scene gives onLeave(X). Next, B
        // gives onLeave(A), then onEnter(B,null). Finally, no scene at all gives onLeave(B).
        try {
            if (sceneListener == null) {
                return;
            }
            if (subScene != null) {
                // A sub scene with no main scene is ignored entirely, and the stored state stays
                // as it was.
                if (mainScene == null) {
                    return;
                }

                if (this.place == null) {
                    place = mainScene;
                    sceneListener.onEnter(wz, place, null);
                } else if (!this.place.getName().equals(mainScene.getName())) {
                    // A stored main place with an empty name is replaced without an onLeave
                    // callback.
                    if (this.place.getName().length() > 0) {
                        if (subPlace != null) {
                            sceneListener.onLeave(wz, subPlace);
                            subPlace = null;
                        }
                        sceneListener.onLeave(wz, place);
                    }
                    place = mainScene;
                    sceneListener.onEnter(wz, place, null);
                }

                // Scenes are compared by name only, so a new WzPlace object with the same name
                // causes no callbacks.
                if (subPlace != null) {
                    if (!subScene.getName().equals(subPlace.getName())) {
                        sceneListener.onLeave(wz, subPlace);
                        subPlace = subScene;
                        sceneListener.onEnter(wz, place, subPlace);
                    }
                } else {
                    subPlace = subScene;
                    sceneListener.onEnter(wz, place, subPlace);
                }
            } else {
                if (mainScene != null) {
                    if (place != null) {
                        if (!mainScene.getName().equals(place.getName())) {
                            if (subPlace != null) {
                                sceneListener.onLeave(wz, subPlace);
                                subPlace = null;
                            }
                            sceneListener.onLeave(wz, place);
                            place = mainScene;
                            sceneListener.onEnter(wz, place, subPlace);
                        } else {
                            if (subPlace != null) {
                                sceneListener.onLeave(wz, subPlace);
                                subPlace = null;
                            }
                        }
                    } else {
                        // enter mainscene
                        place = mainScene;
                        sceneListener.onEnter(wz, place, subPlace);
                    }
                } else {

                    if (subPlace != null) {
                        sceneListener.onLeave(wz, subPlace);
                        subPlace = null;
                    }
                    if (place != null) {
                        //leave main scene
                        sceneListener.onLeave(wz, place);
                        place = null;
                    }
                }
            }
        } catch(Exception e) {
            Logger.e("WzException", Log.getStackTraceString(e));
        }
    }

    /**
     * 设置围栏事件通知回调
     *
     * @param listener
     *            {@link WzGeoFenceEventListener}提供围栏的详细信息
     */
    public void setGeoFenceEventListener(WzGeoFenceEventListener listener) {
        this.geoFenceListener = listener;
    }

    // 最多等待20次、每次500毫秒，直到服务绑定完成
    private void waitForServiceConnection() {
        // Waits at most 20 × 500 ms = 10 s and then returns whether or not the binding completed.
        // An interrupt only ends one sleep early; the loop keeps counting down.
        int attempt = 20;
        while (!serviceBound && attempt > 0) {
            attempt--;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    /**
     * 添加一个多边形的围栏
     *
     * @param polygonGeoFence
     *            要添加的多边形围栏
     */
    public void addPolygonGeoFence(WzPolygonGeoFence polygonGeoFence) {
        if (!hasContext()) {
            return;
        }
        // A missing app key throws here only when a geofence listener is set; without a listener
        // the call just returns. The round-fence and delete paths never throw in this case.
        if (TextUtils.isEmpty(AppInfo.checkAppKey(context))) {
            Log.e("WzLocationClient", "ERROR: 请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目");
            if (geoFenceListener != null) {
                WzGeoFenceEvent event = new WzGeoFenceEvent("请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目",
                        WzGeoFenceEventType.CREATE_ERR);
                geoFenceListener.onGeoFenceEventReceived(Arrays.asList(event));
                throw new IllegalStateException(
                        "请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目");
            }
            return;
        }
        List points = polygonGeoFence.getLatLngList();
        // A polygon needs at least 3 points; a null list or 2 points produces a CREATE_ERR event
        // and nothing is sent.
        if (points == null || points.size() < 3) {
            if (geoFenceListener != null) {
                WzGeoFenceEvent event = new WzGeoFenceEvent("创建多边形围栏至少有3个点",
                        WzGeoFenceEventType.CREATE_ERR);
                geoFenceListener.onGeoFenceEventReceived(Arrays.asList(event));
            }
            Log.e("WzLocationClient", "ERROR: 创建多边形围栏至少有3个点");
            return;
        }

        // Both fence types use message what 14. The service's reply comes back as what 15
        // (created) or what 16 (error).
        Message message = buildMessage(14,
                polygonGeoFence.getBundle());
        executor.execute(new SendMessageAsync(message));
    }

    /**
     * 添加圆形的围栏
     *
     * @param roundGeoFence
     *            要添加的圆形围栏
     */
    public void addRoundGeoFence(WzRoundGeoFence roundGeoFence) {
        if (!hasContext()) {
            return;
        }
        if (TextUtils.isEmpty(AppInfo.checkAppKey(context))) {
            if (geoFenceListener != null) {
                WzGeoFenceEvent event = new WzGeoFenceEvent("请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目",
                        WzGeoFenceEventType.CREATE_ERR);
                geoFenceListener.onGeoFenceEventReceived(Arrays.asList(event));
            }
            return;
        }
        // Only a radius of exactly 0 is rejected by this check.
        if (roundGeoFence.geoFence.pointRadius == 0) {
            if (geoFenceListener != null) {
                WzGeoFenceEvent event = new WzGeoFenceEvent("创建圆形围栏半径大于0",
                        WzGeoFenceEventType.CREATE_ERR);
                geoFenceListener.onGeoFenceEventReceived(Arrays.asList(event));
            }
            return;
        }

        Message message = buildMessage(14,
                roundGeoFence.getBundle());
        executor.execute(new SendMessageAsync(message));
    }

    /**
     * 通过ID删除围栏
     *
     * @param geoFenceId
     *            要删除的围栏的id
     */
    public void deleteGeoFence(String geoFenceId) {
        if (!hasContext()) {
            return;
        }
        if (TextUtils.isEmpty(AppInfo.checkAppKey(context))) {
            if (geoFenceListener!=null) {
                WzGeoFenceEvent event = new WzGeoFenceEvent("请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目",
                        WzGeoFenceEventType.CREATE_ERR);
                geoFenceListener.onGeoFenceEventReceived(Arrays.asList(event));
            }
            return;
        }
        // Deletion goes straight to the FenceManager singleton, not through the service, and
        // produces no event.
        FenceManager.getInstance().deleteFence(geoFenceId);
    }

    /**
     * 返回所有已添加的围栏的信息
     *
     */
    public List<WzGeoFence> getAllGeoFence() {
        if (!hasContext()) {
            return null;
        }
        if (TextUtils.isEmpty(AppInfo.checkAppKey(context))) {
        if (geoFenceListener != null) {
                WzGeoFenceEvent event = new WzGeoFenceEvent("请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目",
                        WzGeoFenceEventType.CREATE_ERR);
                geoFenceListener.onGeoFenceEventReceived(Arrays.asList(event));
            }
            return null;
        }
        // The fence type is decided by the first geometry: a CircleGeometry becomes a round fence,
        // and anything else becomes a polygon. Fences with no geometries are skipped, so the
        // result can be an empty list.
        List<GeoFence> geofenceList = geoFenceManager.getAllFence();

        List<WzGeoFence> fences = new ArrayList<WzGeoFence>();
        for (GeoFence fenceinfo : geofenceList) {
            if (fenceinfo.geometries != null && fenceinfo.geometries.size() > 0) {
                if (fenceinfo.geometries.get(0) instanceof CircleGeometry) {
                    fences.add(new WzRoundGeoFence(fenceinfo));
                } else {
                    fences.add(new WzPolygonGeoFence(fenceinfo));
                }
            }
        }
        return fences;
    }
}

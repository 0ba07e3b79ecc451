/*
 * Wraps a bound Android service that drives an infrared temperature module. init checks that the
 * service package exists and binds to it; once connected, measurement starts and the result goes
 * to InitCallback. read and the light methods forward to the remote interface, and close stops
 * measuring and unbinds. The service proxy and the two flags are shared between these methods and
 * the ServiceConnection callbacks, which arrive later, so read and the light calls do nothing
 * useful until the connection has completed.
 */
package com.zalrenia.imeasuresdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalrenia.imeasureservice.IIMeasureService;
import com.zalrenia.imeasureservice.ITemperatureListener;

/**
 * 红外测温模块SDK封装
 *
 */
public class IMeasureSDK {
    private final static String TAG = "IMeasureSDK";

    /**
     * 初始化监听接口
     */
    public interface InitCallback {
        public void success();
        public void failed(int erroCode, String errorMsg);
        public void disconnect();
    }

    /**
     * 获取温度监听接口
     */
    public interface TemperatureCallback {
        public void success(double temperature);
        public void failed(int erroCode, String errorMsg);
    }

    public IMeasureSDK(Context mContext) {
        this.mContext = mContext;
    }
    private Context mContext;                               // 上下文参数
    private IIMeasureService mIMeasureService;              // 红外测温服务
    private InitCallback mInitCallback;                     // 初始化结果回调
    /**
     * Created once per instance and passed to startMeasure, readTemperature and stopMeasure, so
     * all three calls carry the same client token.
     */
    private Binder mToken = new Binder();                   // 客户端Token
    /**
     * Set only by doStartMeasure; disconnect and close leave it as it is, but isReady also
     * requires a non-null proxy.
     */
    private boolean mStartMeasure = false;                  // 初始化状态
    /**
     * Set when a bind is requested and cleared only by close, so close unbinds at most once until
     * the next bind.
     */
    private boolean mBindService = false;                   // 服务绑定状态（含未连接、已断开）

    /**
     * 启动测温服务
     */
    public void init(InitCallback callback) {
        // Stored before the package check so that later success, failure and disconnect events
        // reach this callback; a null callback silences all of them.
        mInitCallback = callback;
        // If the service package is missing, nothing is bound and mBindService stays false, so a
        // later close does nothing.
        if(!Utils.isAppExist(mContext, IMeasureConstant.SERVICE_PACKAGENAME)) {
            if (null != mInitCallback) {
                Log.e(TAG, "init error[绑定服务失败]");
                mInitCallback.failed(IMeasureConstant.ERROR_BIND_SERVICE, IMeasureConstant.ERROR_BIND_SERVICE_MSG);
            }
        } else {
            Intent intent = new Intent();
            intent.setClassName(IMeasureConstant.SERVICE_PACKAGENAME, IMeasureConstant.SERVICE_CLASSNAME);
            // Binding is asynchronous; success or failure is reported later, through
            // onServiceConnected and doStartMeasure, not here.
            mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            mBindService = true;
        }
    }

    /**
     * 重新链接、启动并初始化测温服务
     */
    public void reconect() {
        Log.i(TAG, "reconect");
        // With a live proxy only measurement is restarted; a null proxy (never connected,
        // disconnected or closed) needs a fresh bind, and that connection then starts measurement.
        if (mIMeasureService != null) {
            // 测温服务对象不为空，则开启测温服务
            doStartMeasure();
        } else {
            // 测温服务对象为空，则绑定测温服务，连接后再开启测温
            Intent intent = new Intent();
            intent.setClassName(IMeasureConstant.SERVICE_PACKAGENAME, IMeasureConstant.SERVICE_CLASSNAME);
            mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            mBindService = true;
        }
    }

    /**
     * 查询测温服务是否连接成功
     * @return  false:服务未连接; true:服务连接成功
     */
    public boolean isReady() {
        // True only after a connection whose startMeasure returned ERROR_NULL; it turns false as
        // soon as disconnect or close clears the proxy.
        return (mIMeasureService != null) && mStartMeasure;
    }

    /**
     * 读取温度数据
     */
    public void read(final TemperatureCallback callback) {
        Log.i(TAG, "read[" + callback + "]");
        // A null callback cannot be told anything, so that case is only logged.
        if ((mIMeasureService == null) || (null == callback)) {
            if (null != callback) {
                Log.e(TAG, "read error[SDK未初始化]");
                callback.failed(IMeasureConstant.ERROR_NOT_INIT, IMeasureConstant.ERROR_NOT_INIT_MSG);
            } else {
                Log.e(TAG, "read error[TemperatureCallback为空]");
            }
            return;
        }

        // The service calls back through this stub, so success or failed may run after read
        // returns.
        ITemperatureListener iTemperatureListener = new ITemperatureListener.Stub() {
            @Override
            public void onRead(double data) throws RemoteException {
                Log.e(TAG, "read success[" + data + "]");
                callback.success(data);
            }
            @Override
            public void onError(int errorCode, String errorMessage) throws RemoteException {
                Log.e(TAG, "read error[" + errorMessage + "]");
                callback.failed(errorCode, errorMessage);
            }
        };
        try {
            mIMeasureService.readTemperature(mToken, iTemperatureListener);
        }catch (RemoteException e) {
            Log.e(TAG, "read Exception", e);
            // A failed remote call is reported through the same callback, using the
            // remote-exception code.
            callback.failed(IMeasureConstant.ERROR_REMOTE_EXCEPTION, IMeasureConstant.ERROR_REMOTE_EXCEPTION_MSG);
        }
    }

    /**
     * 释放测温服务资源
     */
    public void close() {
        Log.d(TAG, "close");
        // Calling this again after close, or before any bind, does nothing.
        if (!mBindService) {
            return;
        }
        mBindService = false;
        // A stopMeasure failure is only logged; the unbind still happens, also before the
        // connection or after a disconnect.
        try {
            if (mIMeasureService != null) mIMeasureService.stopMeasure(mToken);
        } catch (RemoteException e) {
            Log.e(TAG, "close Exception", e);
        }
        mContext.unbindService(mServiceConnection);
        // With the proxy cleared, read, the light calls and isReady treat the SDK as
        // uninitialized, and reconect will bind again.
        mIMeasureService = null;
    }

    /**
     * 打开补光灯
     */
    public void setLightOn() {
        Log.d(TAG, "setLightOn");
        // With no proxy the request is dropped and only logged, since there is no callback to
        // report to.
        if (mIMeasureService == null) {
            Log.e(TAG, "setLightOn error[SDK未初始化]");
            return;
        }
        try {
            mIMeasureService.setLight(true);
        } catch (RemoteException e) {
            Log.e(TAG, "setLightOn Exception", e);
        }
    }

    /**
     * 关闭补光灯
     */
    public void setLightOff() {
        Log.d(TAG, "setLightOff");
        if (mIMeasureService == null) {
            Log.e(TAG, "setLightOff error[SDK未初始化]");
            return;
        }
        try {
            mIMeasureService.setLight(false);
        } catch (RemoteException e) {
            Log.e(TAG, "setLightOff Exception", e);
        }
    }

    private void doStartMeasure() {
        // Cleared first so that a failed or throwing start leaves isReady false, even after an
        // earlier success.
        mStartMeasure = false;
        try {
            int ret = mIMeasureService.startMeasure(mToken);
            // Any code other than ERROR_NULL goes to failed with its mapped message; for example,
            // ERROR_OPEN_DEVICE (-3) gives the power-on failure text, and an unlisted code gives
            // the fallback.
            if (ret == IMeasureConstant.ERROR_NULL) {
                Log.i(TAG, "doStartMeasure success");
                mStartMeasure = true;
                if (null != mInitCallback) {
                    mInitCallback.success();
                }
            } else {
                Log.e(TAG, "doStartMeasure error[" + IMeasureConstant.getErrorMessage(ret) + "]");
                if (mInitCallback != null) {
                    mInitCallback.failed(ret, IMeasureConstant.getErrorMessage(ret));
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "doStartMeasure Exception", e);
            if (mInitCallback != null) {
                mInitCallback.failed(IMeasureConstant.ERROR_REMOTE_EXCEPTION, IMeasureConstant.ERROR_REMOTE_EXCEPTION_MSG);
            }
        }
    }
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder boundService) {
            Log.d(TAG, "onServiceConnected " + className);
            mIMeasureService = IIMeasureService.Stub.asInterface(boundService);
            try {
                // A level mismatch only logs a warning, and a RemoteException here is only
                // printed; measurement still starts in both cases.
                int level = mIMeasureService.getApiLevel();
                if (level > IMeasureConstant.API_LEVEL) {
                    Log.w(TAG, "服务接口等级大于SDK接口等级，可能存在不兼容问题，请更新SDK");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            doStartMeasure();
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected " + className);
            // Only the proxy is cleared; mBindService stays true, so close still unbinds, and
            // reconect will bind again.
            mIMeasureService = null;
            if (mInitCallback != null) {
                mInitCallback.disconnect();
            }
        }
    };
}

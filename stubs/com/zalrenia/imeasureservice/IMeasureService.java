/*
 * Stand-in for the service app com.zalrenia.imeasureservice, a device's program that drives the infrared
 * thermometer module and the fill light, and can't be had here. The temperature that the module sees and
 * the light's state are plain fields: the device's input and output, set and read by the example and tests.
 */
package com.zalrenia.imeasureservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalrenia.imeasuresdk.IMeasureConstant;

import java.util.HashSet;
import java.util.Set;

public class IMeasureService extends Service {
    public double temperature = 36.5;                       // 模块测得的温度
    public boolean light = false;                           // 补光灯状态
    private final Set<IBinder> mTokens = new HashSet<>();   // 已上电的客户端Token

    private final IIMeasureService.Stub mBinder = new IIMeasureService.Stub() {
        @Override
        public int getApiLevel() {
            return IMeasureConstant.API_LEVEL;
        }
        @Override
        public int startMeasure(IBinder token) {
            mTokens.add(token);
            return IMeasureConstant.ERROR_NULL;
        }
        @Override
        public int stopMeasure(IBinder token) {
            return mTokens.remove(token) ? IMeasureConstant.ERROR_NULL : IMeasureConstant.ERROR_CLOSE_DEVICE;
        }
        @Override
        public void readTemperature(IBinder token, ITemperatureListener listener) throws RemoteException {
            if (mTokens.contains(token)) {
                listener.onRead(temperature);
            } else {
                listener.onError(IMeasureConstant.ERROR_READ_DEVICE, IMeasureConstant.ERROR_READ_DEVICE_MSG);
            }
        }
        @Override
        public void setLight(boolean on) {
            light = on;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}

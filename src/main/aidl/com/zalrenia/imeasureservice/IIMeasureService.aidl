package com.zalrenia.imeasureservice;

import com.zalrenia.imeasureservice.ITemperatureListener;

// 红外测温服务接口
interface IIMeasureService {
    int getApiLevel();
    int startMeasure(IBinder token);
    void readTemperature(IBinder token, ITemperatureListener listener);
    int stopMeasure(IBinder token);
    void setLight(boolean on);
}

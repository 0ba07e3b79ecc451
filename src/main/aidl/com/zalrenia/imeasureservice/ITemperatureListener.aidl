package com.zalrenia.imeasureservice;

// 温度读取结果回调
interface ITemperatureListener {
    void onRead(double data);
    void onError(int errorCode, String errorMessage);
}

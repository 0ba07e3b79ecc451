/*
 * Holds the integer error codes the SDK reports and their message strings. It also names the
 * service component the SDK binds to, and maps an error code to its message. The SDK class
 * compares API_LEVEL with the service's level, uses the package and class names to build its bind
 * intent, and calls getErrorMessage to describe codes returned by the service.
 */
package com.zalrenia.imeasuresdk;

public class IMeasureConstant {
    /**
     * Compared with the level the service reports on connection; only a higher service level logs
     * a warning, and an equal or lower one passes silently.
     */
    public final static int API_LEVEL = 1;                      // API接口等级

    /**
     * doStartMeasure treats only this value, returned from startMeasure, as success.
     */
    public final static int ERROR_NULL              = 0x00000000;   // 正常
    /**
     * Read as signed ints, these hex codes are -1 down to -6, so every failure code is negative
     * and distinct from ERROR_NULL (0).
     */
    public final static int ERROR_BIND_SERVICE      = 0xFFFFFFFF;   // 绑定服务失败
    public final static int ERROR_REMOTE_EXCEPTION  = 0xFFFFFFFE;   // 远程服务器通信
    public final static int ERROR_OPEN_DEVICE       = 0xFFFFFFFD;   // 打开设备失败
    public final static int ERROR_CLOSE_DEVICE      = 0xFFFFFFFC;   // 关闭设备失败
    public final static int ERROR_READ_DEVICE       = 0xFFFFFFFB;   // 读取数据失败
    public final static int ERROR_NOT_INIT          = 0xFFFFFFFA;   // 服务未初始化完成

    // 错误码对应信息
    public final static String ERROR_BIND_SERVICE_MSG       = "绑定服务失败";
    public final static String ERROR_REMOTE_EXCEPTION_MSG   = "与服务通信失败";
    public final static String ERROR_OPEN_DEVICE_MSG        = "模块上电失败";
    public final static String ERROR_CLOSE_DEVICE_MSG       = "模块下电失败";
    public final static String ERROR_READ_DEVICE_MSG        = "读取温度失败";
    public final static String ERROR_NOT_INIT_MSG           = "SDK未初始化";

    // 服务包名、类名
    protected final static String SERVICE_PACKAGENAME       = "com.zalrenia.imeasureservice";
    protected final static String SERVICE_CLASSNAME         = "com.zalrenia.imeasureservice.IMeasureService";

    protected final static String LightDev = "sys/devices/platform/11009000.i2c/i2c-2/2-0013/flashled";

    // 根据错误码获取对应错误信息
    public static String getErrorMessage(int errorCode) {
        // Any code not listed here gets the fallback unknown-error text, including ERROR_NULL and
        // any other code the service returns; for example, getErrorMessage(0) gives the fallback.
        switch (errorCode) {
            case ERROR_BIND_SERVICE:
                return ERROR_BIND_SERVICE_MSG;
            case ERROR_REMOTE_EXCEPTION:
                return ERROR_REMOTE_EXCEPTION_MSG;
            case ERROR_OPEN_DEVICE:
                return ERROR_OPEN_DEVICE_MSG;
            case ERROR_CLOSE_DEVICE:
                return ERROR_CLOSE_DEVICE_MSG;
            case ERROR_READ_DEVICE:
                return ERROR_READ_DEVICE_MSG;
            case ERROR_NOT_INIT:
                return ERROR_NOT_INIT_MSG;
            default:
                return "未知错误";
        }
    }
}

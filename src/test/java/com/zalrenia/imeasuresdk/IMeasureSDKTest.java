/*
 * Unit tests for IMeasureSDK under Robolectric. Each test gets a fresh SDK and installs a binder
 * through MeasureExample.installService: either IMeasureService or FailingService, whose results
 * are set per test. The init helper idles the main looper so the connection and init callbacks
 * have run before anything is asserted. Callbacks append tokens to a Result log, so one string
 * comparison checks both the order and the count of callbacks.
 */
package com.zalrenia.imeasuresdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.zalrenia.imeasureservice.IIMeasureService;
import com.zalrenia.imeasureservice.IMeasureService;
import com.zalrenia.imeasureservice.ITemperatureListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IMeasureSDKTest {
    // 记录回调结果
    static class Result implements IMeasureSDK.InitCallback, IMeasureSDK.TemperatureCallback {
        /**
         * Each callback appends a token ending in ';', e.g. init success followed by a disconnect
         * gives "success;disconnect;".
         */
        String log = "";
        public void success() { log += "success;"; }
        public void success(double temperature) { log += "read " + temperature + ";"; }
        public void failed(int erroCode, String errorMsg) { log += "failed " + erroCode + " " + errorMsg + ";"; }
        public void disconnect() { log += "disconnect;"; }
    }

    // 测试用服务：返回指定的上电结果，或抛出RemoteException
    static class FailingService extends IIMeasureService.Stub {
        /**
         * ERROR_NULL is the code that counts as a successful power-on, so by default init succeeds
         * with this service.
         */
        int startResult = IMeasureConstant.ERROR_NULL;
        /**
         * Makes every method that goes through answer throw RemoteException; stopMeasure and
         * setLight ignore it.
         */
        boolean remoteFails;
        /**
         * Counts stopMeasure calls so a test can check that repeated close stops only once.
         */
        int stops;
        private int answer(int value) throws RemoteException {
            if (remoteFails) throw new RemoteException();
            return value;
        }
        public int getApiLevel() throws RemoteException { return answer(IMeasureConstant.API_LEVEL); }
        public int startMeasure(IBinder token) throws RemoteException { return answer(startResult); }
        /**
         * Throws first when remoteFails is set; otherwise it always reports ERROR_READ_DEVICE with
         * its own message, whatever the token.
         */
        public void readTemperature(IBinder token, ITemperatureListener listener) throws RemoteException {
            answer(IMeasureConstant.ERROR_NULL);
            listener.onError(IMeasureConstant.ERROR_READ_DEVICE, "模块无响应");
        }
        public int stopMeasure(IBinder token) { stops++; return IMeasureConstant.ERROR_NULL; }
        public void setLight(boolean on) {}
    }

    /**
     * JUnit builds a new instance for each test, so every test starts with its own service, SDK
     * and log.
     */
    private final IMeasureService service = new IMeasureService();
    private final IMeasureSDK sdk = new IMeasureSDK(RuntimeEnvironment.getApplication());
    private final Result result = new Result();

    /**
     * The binder must be installed before init binds, and the idle delivers the connection that
     * init waits for.
     */
    private void init(IBinder binder) {
        MeasureExample.installService(binder);
        sdk.init(result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses its own Result so a read's outcome is kept apart from init's log; it asserts without
     * idling, so the tests rely on read callbacks arriving before sdk.read returns.
     */
    private String read() {
        Result r = new Result();
        sdk.read(r);
        return r.log;
    }

    @Test
    public void initStartsMeasuring() {
        init(service.onBind(null));
        assertEquals("success;", result.log);
        assertTrue(sdk.isReady());
    }

    @Test
    public void readGivesServiceTemperature() {
        init(service.onBind(null));
        // Set after init, so the read reports the field's value at the time of reading.
        service.temperature = 37.2;
        assertEquals("read 37.2;", read());
    }

    @Test
    public void lightFollowsCalls() {
        init(service.onBind(null));
        sdk.setLightOn();
        assertTrue(service.light);
        sdk.setLightOff();
        assertFalse(service.light);
    }

    @Test
    public void closeStopsAndUnbinds() {
        FailingService fake = new FailingService();
        init(fake);
        sdk.close();
        sdk.close();
        assertEquals(1, fake.stops);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertEquals("failed " + IMeasureConstant.ERROR_NOT_INIT + " SDK未初始化;", read());

        // 断开后、连接前close也解绑
        sdk.reconect();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        sdk.close();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        // Without an idle the connection never arrives, so this checks that close also unbinds a
        // bind that is still pending.
        sdk.reconect();
        sdk.close();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void disconnectThenReconnect() {
        init(service.onBind(null));
        // Calling onServiceDisconnected directly stands in for the service dying, because
        // installService stops unbindService from calling it.
        ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(new ComponentName(IMeasureConstant.SERVICE_PACKAGENAME, IMeasureConstant.SERVICE_CLASSNAME));
        assertEquals("success;disconnect;", result.log);
        assertFalse(sdk.isReady());
        assertEquals("failed " + IMeasureConstant.ERROR_NOT_INIT + " SDK未初始化;", read());

        sdk.reconect();
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects a second reconect while already connected to report success at once,
        // without idling, which adds the fourth token.
        sdk.reconect();
        assertEquals("success;disconnect;success;success;", result.log);
        // 36.5 is the service's default temperature field.
        assertEquals("read 36.5;", read());
    }

    @Test
    public void errorMessages() {
        // Codes and messages are paired by index; ERROR_NULL and 1 are both expected to give the
        // same fallback message.
        int[] codes = {IMeasureConstant.ERROR_BIND_SERVICE, IMeasureConstant.ERROR_REMOTE_EXCEPTION,
                IMeasureConstant.ERROR_OPEN_DEVICE, IMeasureConstant.ERROR_CLOSE_DEVICE,
                IMeasureConstant.ERROR_READ_DEVICE, IMeasureConstant.ERROR_NOT_INIT, IMeasureConstant.ERROR_NULL, 1};
        String[] messages = {"绑定服务失败", "与服务通信失败", "模块上电失败", "模块下电失败", "读取温度失败", "SDK未初始化", "未知错误", "未知错误"};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(messages[i], IMeasureConstant.getErrorMessage(codes[i]));
        }
    }

    @Test
    public void withoutServiceAppNothingRuns() {
        // No service package is installed, so init fails with ERROR_BIND_SERVICE without any
        // looper idle.
        sdk.init(result);
        // These calls on an SDK that isn't ready must neither throw, even with a null callback,
        // nor add to the log.
        sdk.read(null);
        sdk.setLightOn();
        sdk.close();
        assertEquals("failed " + IMeasureConstant.ERROR_BIND_SERVICE + " 绑定服务失败;", result.log);
        assertFalse(sdk.isReady());
        assertEquals("failed " + IMeasureConstant.ERROR_NOT_INIT + " SDK未初始化;", read());
    }

    @Test
    public void failedStartAndReadErrorsReachCallbacks() {
        FailingService fake = new FailingService();
        fake.startResult = IMeasureConstant.ERROR_OPEN_DEVICE;
        init(fake);
        assertEquals("failed " + IMeasureConstant.ERROR_OPEN_DEVICE + " 模块上电失败;", result.log);
        assertFalse(sdk.isReady());
        // The expected text is FailingService's own message, so after a failed start the read
        // still reaches the service rather than being answered with ERROR_NOT_INIT.
        assertEquals("failed " + IMeasureConstant.ERROR_READ_DEVICE + " 模块无响应;", read());
    }

    @Test
    public void remoteExceptionGivesRemoteError() {
        FailingService fake = new FailingService();
        fake.remoteFails = true;
        init(fake);
        String remote = "failed " + IMeasureConstant.ERROR_REMOTE_EXCEPTION + " 与服务通信失败;";
        assertEquals(remote, result.log);
        // readTemperature throws before it calls the listener, so the read reports the same remote
        // error as init.
        assertEquals(remote, read());
    }
}

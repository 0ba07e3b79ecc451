/*
 * Runs the SDK end to end under Robolectric against the in-process IMeasureService. installService
 * makes the service package look installed and routes a bind to its component to the given binder.
 * run then initializes the SDK, and inside the init success callback it reads a temperature,
 * switches the light on and off, and closes. The service connection is delivered through the main
 * looper, so every callback and printed line comes from the idle call at the end. installService
 * is static because the tests reuse it to install their own binders.
 */
package com.zalrenia.imeasuresdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;

import com.zalrenia.imeasureservice.IMeasureService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 示例：mvn -B test -Dtest=MeasureExample
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureExample {

    // 宿主部分：安装测温服务应用，并登记其服务的Binder
    static void installService(IBinder binder) {
        // Registers a bare PackageInfo so that lookups of the service package succeed; a test that
        // skips this step sees init fail with ERROR_BIND_SERVICE.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = IMeasureConstant.SERVICE_PACKAGENAME;
        shadowOf(app.getPackageManager()).installPackage(info);
        // 与Android一致：unbindService不回调onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Only a bind to exactly this package and class pair is answered with the given binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(IMeasureConstant.SERVICE_PACKAGENAME, IMeasureConstant.SERVICE_CLASSNAME), binder);
    }

    @Test
    public void run() {
        // The service's onBind ignores its Intent and returns its binder, so passing null is
        // enough here.
        IMeasureService service = new IMeasureService();
        installService(service.onBind(null));

        IMeasureSDK sdk = new IMeasureSDK(RuntimeEnvironment.getApplication());
        IMeasureSDK.TemperatureCallback temperature = new IMeasureSDK.TemperatureCallback() {
            public void success(double temperature) { System.out.println("read success: " + temperature); }
            public void failed(int erroCode, String errorMsg) { System.out.println("read failed: " + errorMsg); }
        };
        sdk.init(new IMeasureSDK.InitCallback() {
            public void success() {
                System.out.println("init success");
                // The binder lives in this process, so the light field printed after each call
                // already shows that call's effect.
                sdk.read(temperature);
                sdk.setLightOn();
                System.out.println("light on: " + service.light);
                sdk.setLightOff();
                System.out.println("light on: " + service.light);
                sdk.close();
            }
            public void failed(int erroCode, String errorMsg) { System.out.println("init failed: " + errorMsg); }
            public void disconnect() { System.out.println("disconnect"); }
        });
        // Delivers the queued connection; without it init's callbacks never run and the test ends
        // with no output.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Robolectric tests that drive IDataApi's static sections against shadowed Android services,
 * temporary files and a fake content resolver. Each test instance also serves as the lock result
 * and lock status listener, and every callback appends to one shared list that the assertions then
 * compare. The instance initializer calls IDataApi.init with the Robolectric application before
 * any test body runs.
 */
package com.lorrevan.iot.sdk.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.net.*;
import android.os.PowerManager;
import android.provider.Telephony;
import java.lang.reflect.Proxy;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class IDataApiTest implements IDataApi.LockResultListener, IDataApi.LockStatusListener {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks are appended in arrival order, so assertions on its toString also check the order
     * of events.
     */
    List<Object> heard = new ArrayList<>();
    { IDataApi.init(app); }

    public void onSuccess() { heard.add("ok"); }
    public void onFail() { heard.add("fail"); }
    public void onLockStatusChanged(boolean isLock) { heard.add("lock " + isLock); }
    public void onDoorStatusChanged(boolean isOpen) { heard.add("door " + isOpen); }

    @Test
    public void rebootsAtTheSetTime() {
        assertTrue(IDataApi.System.setTimeReboot(60));
        // Advancing the main looper by the same 60 seconds passed to setTimeReboot is what lets
        // the scheduled reboot fire.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(1, shadowOf(app.getSystemService(PowerManager.class)).getTimesRebooted());
        // -1 is expected once the reboot has fired, so no scheduled time remains afterwards.
        assertEquals(-1, IDataApi.System.getTimeReboot());
    }

    @Test
    public void networkCallsReachTheServices() {
        // Stand-in for the ethernet and connectivity services: keeps what each call is handed.
        Object service = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IEthernetManager.class, IConnectivityManager.class}, (p, m, a) -> heard.add(a[1]));
        // The same proxy backs both managers and records only the second argument of each call, so
        // the entries in heard come in call order.
        shadowOf(app).setSystemService(Context.ETHERNET_SERVICE, new EthernetManager(app, (IEthernetManager) service));
        shadowOf(app).setSystemService(Context.CONNECTIVITY_SERVICE, new ConnectivityManager(app, (IConnectivityManager) service));
        app.getApplicationInfo().targetSdkVersion = 22;
        assertTrue(IDataApi.System.setEthConfig(true, "127.0.0.2", "8", "127.0.0.1", "127.0.0.1"));
        assertTrue(IDataApi.System.requestRouteToHost(ConnectivityManager.TYPE_MOBILE, "127.0.0.9"));
        // The first recorded argument comes from setEthConfig and is cast to IpConfiguration to
        // read the static settings.
        StaticIpConfiguration ip = ((IpConfiguration) heard.get(0)).getStaticIpConfiguration();
        assertEquals("127.0.0.2/8 /127.0.0.1", ip.getIpAddress() + " " + ip.getGateway());
        // The second recorded argument comes from requestRouteToHost: the host as four raw address
        // bytes.
        assertArrayEquals(new byte[] {127, 0, 0, 9}, (byte[]) heard.get(1));
    }

    @Test
    public void readsSerialAndProperties() {
        ShadowBuild.setSerial("SN1");
        assertEquals("SN1", IDataApi.System.getDeviceSn());
        assertTrue(IDataApi.System.setSystemProperty("persist.sdk.test", "on"));
        assertEquals("on", IDataApi.System.getSystemProperty("persist.sdk.test", ""));
    }

    @Test
    public void installsAnApk() throws Exception {
        Path apk = Files.createTempFile("demo", ".apk");
        Files.copy(getClass().getResourceAsStream("/demo.apk"), apk, StandardCopyOption.REPLACE_EXISTING);
        // Appending "x" names a file that does not exist, so the install fails and the callback
        // adds nothing.
        assertFalse(IDataApi.Install.installSilent(apk + "x", (name, code) -> heard.add(name)));
        assertTrue(IDataApi.Install.installSilent(apk.toString(), (name, code) -> heard.add(name + code)));
        // The single entry is the package name joined to code 0 from the successful install.
        assertEquals("[com.example.demo0]", heard.toString());
    }

    @Test
    public void startsWatchdogAppsAtBoot() {
        assertTrue(IDataApi.Watchdog.addWatchdog("com.example.demo", "com.example.demo.Main"));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the boot receiver so that it can start the registered watchdog activity.
        ShadowLooper.idleMainLooper();
        assertEquals("com.example.demo.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void readsApnConfigs() {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(List.of("name", "numeric"));
        cursor.setResults(new Object[][] {{"UNINET", "46001"}});
        // The cursor answers queries on the carriers URI; getApnConfigs is expected to fill the
        // list with the row whose numeric is 46001.
        shadowOf(app.getContentResolver()).setCursor(Telephony.Carriers.CONTENT_URI, cursor);
        List<ContentValues> values = new ArrayList<>();
        assertTrue(IDataApi.MobileNetwork.getApnConfigs("46001", values));
        assertEquals("UNINET", values.get(0).getAsString("name"));
    }

    @Test
    public void locksAndHearsTheDoorOpen() throws Exception {
        Path nodes = Files.createTempDirectory("lock");
        // Node files live in a temporary directory, and both the lock and door files start at "0".
        IDataApi.XblDoorLock.sNodes = nodes.toString();
        Files.writeString(nodes.resolve("lock"), "0");
        Files.writeString(nodes.resolve("door"), "0");
        IDataApi.XblDoorLock.setLockStatusListener(this);
        IDataApi.XblDoorLock.lock(this);
        Files.writeString(nodes.resolve("door"), "1");
        // After the door file changes to "1", one second on the looper is expected to yield, in
        // order, the lock result, the lock change and the door change.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[ok, lock true, door true]", heard.toString());
    }
}

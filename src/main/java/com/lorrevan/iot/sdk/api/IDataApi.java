/*
 * Wraps Android system services for a device board as static helper groups that share one
 * application Context and one main-looper Handler. init must run before the other calls because
 * each group reads that Context; BootReceiver calls init itself. Most calls turn an exception into
 * a false or empty result instead of throwing. Boot-start entries are kept as Intent URI strings
 * in shared preferences and replayed by BootReceiver. Lock and door state is read from sysfs nodes
 * by a loop that reposts itself on the shared Handler and reports only changes.
 */
package com.lorrevan.iot.sdk.api;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.EthernetManager;
import android.net.InetAddresses;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Drives the board through its system services; call init first. Booleans report failure with false.
 */
public class IDataApi {
    /**
     * Null until init runs; calls inside a try turn the resulting exception into false, while
     * calls outside one, such as the Watchdog methods, throw.
     */
    private static Context sContext;
    /**
     * The scheduled reboot and the lock polling both run on the main thread through this handler,
     * so poll reads the sysfs nodes on that thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Keeps the application context that every other call uses.
     */
    public static void init(Context context){
        // Keeping the application context means this static field never holds an Activity.
        sContext = context.getApplicationContext();
    }

    /**
     * 系统相关接口
     */
    public static class System{
        /**
         * One shared Runnable instance is needed so removeCallbacks and hasCallbacks can match it;
         * a fresh method reference on each call would not match.
         */
        private static final Runnable sReboot = System::reboot;
        /**
         * Holds the delay last requested, not a countdown, so getTimeReboot returns the same
         * number until the reboot fires or is cancelled.
         */
        private static int sRebootSec;

        /**
         * 重启
         */
        public static boolean reboot(){
            try {
                sContext.getSystemService(PowerManager.class).reboot(null);
                return true;
            } catch (Exception e) { }
            return false;
        }

        /**
         * 定时重启
         * @param sec 秒
         */
        public static boolean setTimeReboot(int sec){
            // A zero or negative value is rejected and leaves any pending reboot untouched.
            if (sec > 0) {
                // Drops an earlier schedule so only the newest one stays pending.
                sHandler.removeCallbacks(sReboot);
                sRebootSec = sec;
                // The long multiply avoids int overflow: sec 3000000 gives 3,000,000,000 ms, above
                // the int limit of 2,147,483,647.
                return sHandler.postDelayed(sReboot, sec * 1000L);
            }
            return false;
        }

        public static int getTimeReboot(){
            if (sHandler.hasCallbacks(sReboot)) return sRebootSec;
            // -1 when no reboot is pending.
            return -1;
        }

        public static boolean cancelTimeReboot(){
            if (sHandler.hasCallbacks(sReboot)) {
                sHandler.removeCallbacks(sReboot);
                return true;
            }
            return false;
        }

        /**
         * 关机
         */
        public static boolean shutdown(){
            try {
                // EXTRA_KEY_CONFIRM false asks for shutdown without a confirmation dialog, and
                // NEW_TASK is required when an Activity is started from a non-Activity context.
                sContext.startActivity(new Intent(Intent.ACTION_REQUEST_SHUTDOWN)
                        .putExtra(Intent.EXTRA_KEY_CONFIRM, false).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            } catch (Exception e) { }
            return false;
        }

        /**
         * 本地接口指定网络接口配置
         */
        public static boolean setEthConfig(boolean staticIp,String ipaddr,String prefix,String dns,String gateway){
            try {
                // When staticIp is false the address arguments are ignored and the configuration
                // carries no static settings.
                IpConfiguration.Builder config = new IpConfiguration.Builder();
                if (staticIp) {
                    config.setStaticIpConfiguration(new StaticIpConfiguration.Builder()
                            .setIpAddress(new LinkAddress(ipaddr + "/" + prefix))
                            .setGateway(InetAddresses.parseNumericAddress(gateway))
                            .setDnsServers(List.of(InetAddresses.parseNumericAddress(dns))).build());
                }
                ((EthernetManager) sContext.getSystemService(Context.ETHERNET_SERVICE)).setConfiguration("eth0", config.build());
                return true;
            } catch (Exception e) { }
            return false;
        }

        /**
         * 请求经由指定网络到达某主机的路由
         * @param networkType 网络类型
         * @param ipaddr IP地址
         */
        public static boolean requestRouteToHost(int networkType,String ipaddr){
            try {
                // parseNumericAddress accepts only numeric literals, so a host name throws and the
                // method returns false.
                return sContext.getSystemService(ConnectivityManager.class)
                        .requestRouteToHostAddress(networkType, InetAddresses.parseNumericAddress(ipaddr));
            } catch (Exception e) { }
            return false;
        }

        public static String getDeviceSn(){
            try {
                // Without the needed permission getSerial throws SecurityException and an empty
                // string is returned; other exceptions are not caught here.
                return Build.getSerial();
            } catch (SecurityException e) { }
            return "";
        }

        public static String getSystemProperty(String key,String defValue){
            // Not wrapped in a try; defValue comes back when the key is unset.
            return SystemProperties.get(key, defValue);
        }

        public static boolean setSystemProperty(String key,String value){
            try {
                SystemProperties.set(key, value);
                return true;
            } catch (Exception e) { }
            return false;
        }

        public static boolean set24Hour(boolean is24Hour){
            try {
                // putString reports failure itself; a thrown exception, such as a missing write
                // permission, also gives false.
                return Settings.System.putString(sContext.getContentResolver(), Settings.System.TIME_12_24, is24Hour ? "24" : "12");
            } catch (Exception e) { }
            return false;
        }

        public  static boolean reset4G(){
            try {
                // Whatever rebootModem returns is not checked, so true only means the call did not
                // throw.
                sContext.getSystemService(TelephonyManager.class).rebootModem();
                return true;
            } catch (Exception e) { }
            return false;
        }
    }

    /**
     * 安静安装/卸载
     */
    public static class Install{
        //安静状态下安装apk
        public static boolean installSilent(String apk,onInstallListener callback){
            // The callback hears pm's exit code; false when the apk can't be read or pm can't run.
            try {
                // getPackageArchiveInfo returns null for an unreadable archive, so this line
                // throws and the method returns false without calling the callback.
                String packageName = sContext.getPackageManager().getPackageArchiveInfo(apk, 0).packageName;
                // waitFor blocks the calling thread until pm exits, and the callback runs on that
                // thread before true is returned; -r lets pm replace an installed package.
                callback.packageInstalled(packageName, new ProcessBuilder("pm", "install", "-r", apk).start().waitFor());
                return true;
            } catch (Exception e) { }
            return false;
        }

        //安静状态下卸载apk
        public static boolean uninstallSilent(String packageName,onUninstallListener callback){
            try {
                // True even when pm exits with an error; false only when the process cannot start,
                // the wait is interrupted or the callback throws.
                callback.packageDeleted(packageName, new ProcessBuilder("pm", "uninstall", packageName).start().waitFor());
                return true;
            } catch (Exception e) { }
            return false;
        }
    }

    /**
     * 添加/删除开机自启动应用
     */
    public static class Watchdog{

        /**
         * Entries are keyed by package name, so each package holds at most one boot entry and a
         * later add replaces the earlier one.
         */
        private static SharedPreferences prefs(){
            return sContext.getSharedPreferences("watchdog", Context.MODE_PRIVATE);
        }

        /**
         *  添加apk开机自启动
         * @param packageName  包名
         * @param activityName 要启动的Activity名
         */
        public static boolean addWatchdog(String packageName,String activityName){
            // The Intent is stored as a toUri(0) string, which BootReceiver parses back with the
            // same flags value.
            return prefs().edit().putString(packageName, new Intent(Intent.ACTION_MAIN).setClassName(packageName, activityName).toUri(0)).commit();
        }

        /**
         * 添加开机启动服务
         */
        public static boolean addWatchdog(String name,String actionPkg,String action,int flags){
            // Keyed by actionPkg, so it shares keys with activity entries; unless action is
            // ACTION_MAIN, BootReceiver starts it as a service.
            return prefs().edit().putString(actionPkg, new Intent(action).setClassName(actionPkg, name).addFlags(flags).toUri(0)).commit();
        }

        /**
         *  删除自启动apk
         * @param packageName 包名
         */
        public static boolean delWatchdog(String packageName){
            // Returns false when no entry exists for the package.
            return prefs().contains(packageName) && prefs().edit().remove(packageName).commit();
        }

        /**
         * The received action is not checked, so any broadcast delivered here replays every stored
         * entry.
         */
        public static class BootReceiver extends BroadcastReceiver{
            @Override
            public void onReceive(Context context, Intent intent){
                // The process may have just started with sContext null, and prefs below needs it.
                init(context);
                for (Object uri : prefs().getAll().values()) {
                    try {
                        // Each entry is caught on its own, so an unparsable or failing entry does
                        // not stop the rest.
                        Intent start = Intent.parseUri((String) uri, 0);
                        if (Intent.ACTION_MAIN.equals(start.getAction())) {
                            // NEW_TASK is required because a receiver's context is not an
                            // Activity.
                            sContext.startActivity(start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else {
                            sContext.startService(start);
                        }
                    } catch (Exception e) { }
                }
            }
        }

    }

    /**
     * MobileNetWork API
     */
    public static class MobileNetwork{
        /**
         * 添加/修改APN
         * @param contentValues
         *
         contentvalues要设置如下字段：
         cv.put(Telephony.Carriers.NAME, "UNINET"); // apn 名称
         cv.put(Telephony.Carriers.APN, "3gnet"); // apn 接入点
         cv.put(Telephony.Carriers.TYPE, "default,supl"); // 接入点类型，用逗号分隔，
         其中admin,mms,xcap要加载系统中才有效
         cv.put(Telephony.Carriers.MNC, "01");
         cv.put(Telephony.Carriers.MCC, "460");
         cv.put(Telephony.Carriers.NUMERIC, "46001");
         cv.put(Telephony.Carriers.ROAMING_PROTOCOL, "IP");
         cv.put(Telephony.Carriers.PROTOCOL, "IP");
         cv.put(Telephony.Carriers.BEARER, 13);
         cv.put(Telephony.Carriers.MMSC, "http://mmsc.monternet.com");
         cv.put(Telephony.Carriers.MMSPROXY, "mms.monternet");
         cv.put(Telephony.Carriers.MMSPORT, "80");
         //以上字段在部分ROM中值不能设置为null,否则添加或修改失败，
         因此在这些ROM添加apn，必须要设置非空的值
         */
        public static boolean addOrModifyApnById(ContentValues contentValues){
            // With an _id value the APN of that id is updated, otherwise a new one is inserted.
            try {
                ContentResolver resolver = sContext.getContentResolver();
                // A present _id selects an update of that row, counted as success when at least
                // one row changes; without it a new row is inserted and success is a non-null Uri.
                String id = contentValues.getAsString(Telephony.Carriers._ID);
                if (id != null) return resolver.update(Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, id), contentValues, null, null) > 0;
                return resolver.insert(Telephony.Carriers.CONTENT_URI, contentValues) != null;
            } catch (Exception e) { }
            return false;
        }

        /**
         * 删除APN
         */
        public static boolean deleteApnById(String apnId){
            try {
                // Returns false when nothing was deleted, for example an unknown id.
                return sContext.getContentResolver().delete(Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, apnId), null, null) > 0;
            } catch (Exception e) { }
            return false;
        }

        /**
         * 恢复APN为系统出厂状态
         */
        public static boolean restoreDefaultApn(){
            try {
                // The deleted-row count is ignored, so true only means no exception.
                sContext.getContentResolver().delete(Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, "restore"), null, null);
                return true;
            } catch (Exception e) { }
            return false;
        }

        /**
         * 获取apn信息
         * @param numeric 运营商numeric值
         * @param values 查询结果都在values
         */
        public static boolean getApnConfigs(String numeric,List<ContentValues> values){
            // Matches rows by numeric, such as "46001"; rows are appended to values without
            // clearing it, so a failure mid-loop leaves earlier rows in the list.
            try (Cursor cursor = sContext.getContentResolver().query(Telephony.Carriers.CONTENT_URI, null, "numeric=?", new String[]{numeric}, null)) {
                while (cursor.moveToNext()) {
                    ContentValues row = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, row);
                    values.add(row);
                }
                return true;
            } catch (Exception e) { }
            return false;
        }
    }


    //电子门锁相关接口
    public static class XblDoorLock{
        // Folder of the lock driver's nodes: lock reads 1 while locked and takes "1"/"0" to lock/unlock,
        // door reads 1 while the door is open, config takes "interval lockCount doorCount".
        static String sNodes = "/sys/class/xbl_lock/";
        /**
         * Polling period in ms; also sent as the first field by setConfig.
         */
        private static int sInterval = 500;
        private static LockStatusListener sListener;
        /**
         * Last states reported to the listener, compared against fresh reads on each poll.
         */
        private static boolean sLock, sDoor;
        /**
         * One instance so removeCallbacks can cancel the polling loop.
         */
        private static final Runnable sPoll = XblDoorLock::poll;

        private static boolean write(String node, String value){
            try {
                Files.writeString(Path.of(sNodes, node), value);
                return true;
            } catch (Exception e) { }
            return false;
        }

        private static boolean read(String node){
            try {
                // trim drops the trailing newline a sysfs node usually has; any content other than
                // "1" reads as false.
                return Files.readString(Path.of(sNodes, node)).trim().equals("1");
            } catch (Exception e) { }
            return true;
        }

        private static void poll(){
            // On a change the stored value is flipped and the new value is passed on: sLock false
            // and the node reading 1 gives onLockStatusChanged(true).
            if (sLock != isLockDown()) sListener.onLockStatusChanged(sLock = !sLock);
            if (sDoor != isDoorOpen()) sListener.onDoorStatusChanged(sDoor = !sDoor);
            // Reposts itself, so the loop runs until setLockStatusListener removes it.
            sHandler.postDelayed(sPoll, sInterval);
        }

        private static void setLock(String value, LockResultListener listener){
            // The listener is called synchronously on the caller's thread before this returns.
            if (write("lock", value)) listener.onSuccess(); else listener.onFail();
        }

        /**
         * 锁门
         *
         * @param listener    结果回调
         */
        public static void lock(LockResultListener listener){
            setLock("1", listener);
        }

        /**
         * 开门
         *
         * @param listener    结果回调
         */
        public static void unlock(LockResultListener listener){
            setLock("0", listener);
        }

        /**
         *  获取锁状态
         */
        public static boolean isLockDown(){
            return read("lock");
        }

        /**
         *  获取门状态
         */
        public static boolean isDoorOpen(){
            return read("door");
        }

        public static void setLockStatusListener(LockStatusListener lockStatusListener){
            // Removing the pending poll first keeps a single loop running; a null listener just
            // stops polling.
            sHandler.removeCallbacks(sPoll);
            sListener = lockStatusListener;
            // Takes the current states as a baseline, so the listener hears only changes after
            // registration.
            sLock = isLockDown();
            sDoor = isDoorOpen();
            if (lockStatusListener != null) sHandler.postDelayed(sPoll, sInterval);
        }

        /**
         * Writes the interval (ms, also the status polling period) and counts to the config node;
         * false when interval <= 0 or the write fails.
         */
        public static boolean setConfig(int interval,int lockCount,int doorCount){
            if (interval > 0 && write("config", interval + " " + lockCount + " " + doorCount)) {
                // The new interval takes effect from the next repost; the poll already queued
                // keeps its old delay.
                sInterval = interval;
                return true;
            }
            return false;
        }
    }

    //安装结果回调接口
    public interface onInstallListener{
        /**
         * Called when apk install.
         * @param statusCode 返回码
         */
        void packageInstalled(String packageName,int statusCode);
    }

    //卸载结果回调接口
    public interface onUninstallListener{
        /**
         * Called when apk uninstall.
         * @param statusCode 返回码
         */
        void packageDeleted(String packageName,int statusCode);
    }

    //回调接口
    public interface LockResultListener{
        /**
         * 成功回调
         */
        void onSuccess();

        /**
         * 失败回调
         */
        void onFail();
    }

    //状态回调接口
    public interface LockStatusListener{

        /**
         * 锁状态回调
         */
        void onLockStatusChanged(boolean isLock);

        /**
         * 门状态回调
         */
        void onDoorStatusChanged(boolean isOpen);
    }
}

package com.lorrevan.iot.sdk.api;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

/**
 * Every method here is a fixed-return body: booleans report failure with false, getTimeReboot
 * returns -1, strings return "", and listeners are never invoked.
 */
public class IDataApi {

    /**
     * Does nothing with the context; no other call depends on init having run.
     */
    public static void init(Context context){

    }

    /**
     * 系统相关接口
     */
    public static class System{
        /**
         * 重启
         */
        public static boolean reboot(){
            return false;
        }

        /**
         * 定时重启
         * @param sec 秒
         */
        public static boolean setTimeReboot(int sec){
            return false;
        }

        public static int getTimeReboot(){
            // -1 is returned here while setTimeReboot reports false, so callers should read -1 as
            // no scheduled reboot.
            return -1;
        }

        public static boolean cancelTimeReboot(){
            return false;
        }

        /**
         * 关机
         */
        public static boolean shutdown(){
            return false;
        }

        /**
         * 本地接口指定网络接口配置
         */
        public static boolean setEthConfig(boolean staticIp,String ipaddr,String prefix,String dns,String gateway){
            return false;
        }

        /**
         * 请求经由指定网络到达某主机的路由
         * @param networkType 网络类型
         * @param ipaddr IP地址
         */
        public static boolean requestRouteToHost(int networkType,String ipaddr){
            return false;
        }

        public static String getDeviceSn(){
            // An empty serial is returned; do not use it as a unique device key.
            return "";
        }

        public static String getSystemProperty(String key,String defValue){
            // Returns "" rather than defValue, so callers relying on the default for a missing key
            // get an empty string instead.
            return "";
        }

        public static boolean setSystemProperty(String key,String value){
            return false;
        }

        public static boolean set24Hour(boolean is24Hour){
            return false;
        }

        public  static boolean reset4G(){
            return false;
        }
    }

    /**
     * 安静安装/卸载
     */
    public static class Install{
        //安静状态下安装apk
        public static boolean installSilent(String apk,onInstallListener callback){
            // The callback is never invoked, and false signals the install was not started.
            return false;
        }

        //安静状态下卸载apk
        public static boolean uninstallSilent(String packageName,onUninstallListener callback){
            return false;
        }
    }

    /**
     * 添加/删除开机自启动应用
     */
    public static class Watchdog{

        /**
         *  添加apk开机自启动
         * @param packageName  包名
         * @param activityName 要启动的Activity名
         */
        public static boolean addWatchdog(String packageName,String activityName){
            return false;
        }

        /**
         * 添加开机启动服务
         */
        public static boolean addWatchdog(String name,String actionPkg,String action,int flags){
            return false;
        }

        /**
         *  删除自启动apk
         * @param packageName 包名
         */
        public static boolean delWatchdog(String packageName){
            return false;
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
            // The ContentValues are not read, so the non-null field requirement above is not
            // checked here.
            return false;
        }

        /**
         * 删除APN
         */
        public static boolean deleteApnById(String apnId){
            return false;
        }

        /**
         * 恢复APN为系统出厂状态
         */
        public static boolean restoreDefaultApn(){
            return false;
        }

        /**
         * 获取apn信息
         * @param numeric 运营商numeric值
         * @param values 查询结果都在values
         */
        public static boolean getApnConfigs(String numeric,List<ContentValues> values){
            // The values list is left untouched; on false the caller should not read it as an
            // empty query result.
            return false;
        }
    }


    //电子门锁相关接口
    public static class XblDoorLock{
        /**
         * 锁门
         *
         * @param listener    结果回调
         */
        public static void lock(LockResultListener listener){

        }

        /**
         * 开门
         *
         * @param listener    结果回调
         */
        public static void unlock(LockResultListener listener){
        }

        /**
         *  获取锁状态
         */
        public static boolean isLockDown(){
            // Always reports the lock as down regardless of hardware; callers cannot tell a real
            // locked state from this constant.
            return true;
        }

        /**
         *  获取门状态
         */
        public static boolean isDoorOpen(){
            // Always reports the door as open, so logic combining this with isLockDown sees a
            // locked yet open door.
            return true;
        }

        public static void setLockStatusListener(LockStatusListener lockStatusListener){

        }

        /**
         * The interval and counts are ignored; false means the configuration was not applied.
         */
        public static boolean setConfig(int interval,int lockCount,int doorCount){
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

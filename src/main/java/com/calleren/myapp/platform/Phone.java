/*
 * Derives device identifiers, caching each in a static field once computed, so the consent state
 * (AppData.getAgreeToPrivacy() == 1) at first use fixes the value for the process. getIMEI and
 * getIMSI feed DeviceId, which concatenates them and hashes the result with YlCrypt.MD5.
 * getDeviceSerialNo is not cached, and failures in the getters end as an empty string.
 */
package com.calleren.myapp.platform;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.platform.codes.libs.StringUtil;
import com.platform.codes.network.NetState;
import com.calleren.myapp.appBase.AppData;
import com.calleren.myapp.appBase.AppSetting;
import com.calleren.myapp.tools.lib.YlCrypt;

import java.lang.reflect.Method;
import java.util.Random;
import java.util.UUID;

public class Phone {
    /**
     * nextInt(26) gives 0..25 added to 'a', so 2 becomes 'c'; a count of zero or less returns an
     * empty string.
     */
    public static String getSmallLetter(int charCount)
    {
        StringBuffer buff = new StringBuffer();
        Random rand = new Random();
        for (int i = 0; i < charCount; i++) {
            buff.append((char) (rand.nextInt(26) + ((int)'a')));
        }
        return buff.toString();
    }

    static String imei = null;

    public static String getIMEI() {
        if(imei != null){
            return imei;
        }
        try {
            //用户已同意授权
            if(AppData.getAgreeToPrivacy() == 1){
                imei = Settings.Secure.getString(AppSetting.ThisApplication.getContentResolver(), Settings.Secure.ANDROID_ID);
                //没有本地存储则新产生一个imei
            }else{
                // Without consent the id is persisted, so only the first run creates it, as the
                // current millis digits followed by five random letters.
                if(AppData.getStoredIMEI().isEmpty()) {
                    imei = String.valueOf(System.currentTimeMillis()) + getSmallLetter(5);
                    AppData.setStoredIMEI(imei);
                }
                else{
                    imei = AppData.getStoredIMEI();
                }
            }
        }catch (Exception ex){

        }
        // Also reached when the exception above is swallowed; the empty string is then cached, so
        // later calls never retry.
        if(imei == null){
            imei = "";
        }
        return imei;
    }

    static String imsi = null;
    public static String getIMSI(){

        if(imsi != null){
            return imsi;
        }
        try {
        // "35" plus 13 digits, each the last digit of a field's length (a 12-character MODEL gives
        // 2), so the string is always 15 characters.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
                + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10)
                + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
                + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        String serial = null;
        // Without READ_PHONE_STATE the fixed text "calleren" is hashed, so all such devices share
        // the UUID's low 64 bits.
        if(ActivityCompat.checkSelfPermission(AppSetting.ThisApplication, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if(AppData.getAgreeToPrivacy() == 1){
                serial = android.os.Build.getSerial();
            }else{
                serial = android.os.Build.SERIAL;
            }
        }else{
            serial = "calleren";
        }
            UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), ((long) serial.hashCode()));
            imsi = deviceUuid.toString();
        }catch (Exception ex){

        }
        if(imsi == null){
            imsi = "";
        }
        return imsi;
    }

    static String appDeviceId  = null;

    public static String DeviceId() {
        if(appDeviceId != null){
            return appDeviceId;
        }
        String devid = null;
        if(AppData.getAgreeToPrivacy() == 1){
            devid = Settings.Secure.getString(AppSetting.ThisApplication.getContentResolver(), Settings.Secure.ANDROID_ID);
        }else{
            devid = getIMEI();
        }
        // The result is getIMEI() followed by either ANDROID_ID (consent) or getIMEI() again,
        // before the optional MAC and the non-empty getIMSI value.
        devid = getIMEI() + devid;
        if(AppData.getAgreeToPrivacy() == 1){
            String mac = NetState.GetWifiMac();
            if(!StringUtil.StringEmpty(mac)){
                devid += mac;
            }
        }

        String imsi = getIMSI();
        if(!StringUtil.StringEmpty(imsi)) {
            devid += imsi;
        }

        appDeviceId = YlCrypt.MD5(devid);
        return appDeviceId;

    }



    public static String getDeviceSerialNo(){
        String serialNo = "";
        try {
            // Without consent each call returns a new value; with consent it reads ro.serialno
            // through the static SystemProperties.get via reflection.
            if(AppData.getAgreeToPrivacy() != 1){
                serialNo = String.valueOf(System.currentTimeMillis()) + getSmallLetter(5);
            }else {
                Class classObj = Class.forName("android.os.SystemProperties");
                Method getSerialNumber = classObj.getMethod("get", String.class);
                serialNo = (String) getSerialNumber.invoke(classObj, "ro.serialno");
            }
        }
        catch(Exception ex){

        }
        return serialNo;
    }
}

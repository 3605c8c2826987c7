/*
 * Returns a per-install identifier. The value is cached in a static field and stored in a private
 * SharedPreferences file, so later calls and later process starts reuse it. The first call reads
 * the stored value and generates a new one only when that value is blank. It then writes the
 * result back in either case.
 */
package com.base.id;

import android.content.Context;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.encrypt.MD5Util;

import java.util.UUID;

public class Puid {

    private static String puid;

    private static final String keyName = ".freg.rfewty";
    private static final String fileName = ".rwr.eqe";

    /**
     * 获取puid，如果不存在，则生成一个uu开头加16位随机码的puid
     */
    public static String getPuid(Context context) {
        LogUtil.d("getPuid0: " + puid);
        if (puid != null) {
            return puid;
        }
        //从SharedPreferences读取已保存的puid
        puid = getBackUpPuid(context, keyName, fileName);
        //如果没有，则生成一个uu开头的随机码
        if (StringUtil.isBlank(puid)) {
            // A new id starts as a random UUID with its dashes removed (32 hex characters). It is
            // padded with a fixed run of zeros and hashed by MD5Util, and the first 16 characters
            // of the hash are prefixed with "uu", giving 18 characters.
            puid = UUID.randomUUID().toString().replace("-", "");
            puid += "00000000000000000000000000000000000000000000000000000000";
            puid = "uu" + MD5Util.getMD5String(puid).substring(0, 16);
        }
        //存储到SharedPreferences中
        savePuid(context, keyName, puid, fileName);
        LogUtil.d("getPuid1: " + puid);
        return puid;
    }

    private static boolean savePuid(Context context, String key, String value, String fileName) {
        boolean result = false;
        try {
            // commit writes synchronously. The method returns true whenever no exception is
            // thrown, whatever commit itself returns.
            context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    private static String getBackUpPuid(Context context, String key, String fileName) {
        try {
            // A missing key yields "", which getPuid treats as blank and answers by generating a
            // new id.
            return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
        } catch (Exception e) {
            LogUtil.e(e);
            return "";
        }

    }
}

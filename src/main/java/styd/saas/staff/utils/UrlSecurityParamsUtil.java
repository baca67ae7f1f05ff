/*
 * Produces the values used to secure a request: a timestamp in seconds shifted by a stored clock
 * offset, an ID from one shared SnowflakeIdWorker, and an HMAC-SHA256 signature encoded as Base64
 * and then URL-escaped. The offset and the ID worker are static, so every caller shares them, and
 * setTimeOffset changes every later getTimestamp result. Failures in ID generation or signing
 * return an empty string and are not thrown.
 */
package styd.saas.staff.utils;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.text.Charsets;

public class UrlSecurityParamsUtil {

    public static final SnowflakeIdWorker ID_WORKER = new SnowflakeIdWorker(0, 0);
    /**
     * Milliseconds added to the device clock; it is zero until setTimeOffset is called.
     */
    private static long timeOffset = 0L;

    /**
     * 设置时间差值
     */
    public static void setTimeOffset(long timeOffset) {
        UrlSecurityParamsUtil.timeOffset = timeOffset;
    }

    /**
     * 获取加上时间差值后的时间戳（秒）
     */
    public static String getTimestamp() {
        // E.g. 12,345,678 ms plus an offset of 2,000 gives 12,347,678, and integer division by
        // 1000 yields "12347".
        return String.valueOf((System.currentTimeMillis() + timeOffset) / 1000);
    }

    /**
     * 获取雪花ID，失败时返回空字符串
     */
    public static String getSnowflakeId() {
        long id = 0;
        try {
            id = ID_WORKER.nextId();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return String.valueOf(id);
    }

    /**
     * @param params 待签名的参数
     * @param token  签名密钥
     * @return URL编码后的签名，失败时返回空字符串
     */
    public static String securityParams(String params, String token) {
        // The token becomes the HMAC key and params becomes the signed message, which is why the
        // argument order is swapped here.
        return getSignature(token, params);
    }

    private static String getSignature(String signingKey, String params) {
        // NO_WRAP leaves no trailing newline on the Base64 text, and Uri.encode then escapes the
        // '+', '/' and '=' characters that Base64 output can contain.
        try {
            // 获得HmacSHA256实例
            Mac hmacSHA256 = Mac.getInstance("HmacSHA256");
            // 初始化密钥
            hmacSHA256.init(new SecretKeySpec(signingKey.getBytes(Charsets.UTF_8), hmacSHA256.getAlgorithm()));
            // 获取签名
            byte[] hash = hmacSHA256.doFinal(params.getBytes());
            // base64编码
            String b64URLEncodedSignature = Base64.encodeToString(hash, Base64.NO_WRAP);
            // URL编码
            return Uri.encode(b64URLEncodedSignature);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Log.e("info", "Hash algorithm HmacSHA256 is not supported");
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            Log.e("info", "Invalid key");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}

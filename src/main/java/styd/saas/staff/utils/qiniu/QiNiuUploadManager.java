/*
 * Holds one Qiniu UploadManager for the app as an enum singleton. It is configured once in the
 * constructor for chunked uploads, with chunk records kept in the log folder. If that setup
 * throws, a default manager without records is used instead. A converter swaps each upload URL's
 * origin for uploadHost when uploadHost is set. uploadFile starts a put, and on completion posts a
 * "code:success:key" string to the default EventBus so that listeners can match the result by
 * code.
 */
package styd.saas.staff.utils.qiniu;

import com.orhanobut.logger.Logger;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import styd.saas.staff.utils.Constants;

public enum QiNiuUploadManager {

    /**
     * 枚举类型单例模式实现
     */
    INSTANCE;
    UploadManager mUploadManager;
    // 非空时上传改发到该地址（如 http://127.0.0.1:8080），供运行与测试
    public String uploadHost = null;

    QiNiuUploadManager() {
        try {
            String dir = Constants.INSTANCE.getFOLDER_LOG();
            FileRecorder recorder = new FileRecorder(dir);
            KeyGenerator keyGen = new KeyGenerator() {
                // E.g. key "a" and path "/x/y.jpg" give "a_._gpj.y/x/", so the same key uploaded
                // from different files gets separate records.
                @Override
                public String gen(String key, File file) {
                    // 由key和反转的文件路径生成记录标识
                    return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                }
            };
            Configuration config = new Configuration
                    .Builder()
                    .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                    .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                    .connectTimeout(10)           // 链接超时
                    .useHttps(true)               // 是否使用https上传域名
                    .responseTimeout(60)          // 服务器响应超时
                    .recorder(recorder)           // recorder分片上传时，已上传片记录器
                    .recorder(recorder, keyGen)   // keyGen 分片上传时，生成标识符，用于片记录器区分是那个文件的上传记录
                    .zone(FixedZone.zone0)        // 设置区域
                    .urlConverter(url -> uploadHost == null ? url : url.replaceFirst("^https?://[^/]+", uploadHost))
                    .build();
            mUploadManager = new UploadManager(config);
        } catch (Exception e) {
            // On a setup error (e.g. an unusable record folder) uploads go on with the default
            // configuration, without chunk records; the stack trace prints only in debug mode.
            if (Constants.INSTANCE.getIS_DEBUG()) {
                e.printStackTrace();
            }
            mUploadManager = new UploadManager();
        }
    }

    //code广播结果类型
    public void uploadFile(String data, String key, String token, final int code) {
        mUploadManager.put(data, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                if (info.isOK()) {
                    Logger.e("upload success!");
                } else {
                    Logger.e("upload failed!");
                }
                // E.g. code 3, a successful upload and key "img.jpg" post the string
                // "3:true:img.jpg".
                EventBus.getDefault().post(code + ":" + info.isOK() + ":" + key);
                Logger.e(key + ",\r\n " + info + ",\r\n " + res);
            }
        }, null);
    }
}

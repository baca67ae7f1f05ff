/*
 * Carries a WeChat callback result: its source as one of the pay or share constants, an error
 * code, and a message that stays empty when null is passed.
 */
package styd.saas.staff.wxapi;

/**
 * 微信回调结果
 */
public class WXEntryEvent {

    //1.微信支付 2。分享
    public int wxFromType = -1;

    //0.成功 -1 错误 -2 用户取消 -3 发送失败 -4 认证失败 -5 不支持错误
    public int errCode = -1;
    public String errStr = "";

    public static final int WX_FROM_TYPE_WX_PAY = 1;
    public static final int WX_FROM_TYPE_SHARE = 2;

    public WXEntryEvent(int wxFromType, int errCode, String errStr) {
        this.wxFromType = wxFromType;
        this.errCode = errCode;
        if (errStr != null) {
            this.errStr = errStr;
        }
    }
}

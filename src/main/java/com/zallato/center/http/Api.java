/*
 * Holds the server endpoint addresses for the SDK's HTTP calls. Each address is built once, at
 * class initialization, by appending a path to one shared base address. Most fields are final
 * constants, but several login-related ones and GAMEUPDATE are plain static fields that other code
 * can reassign at run time.
 */
package com.zallato.center.http;

/**
 * 存放接口
 *
 */
public class Api {
    /**
     * The base ends with a slash, so each path below is appended without a leading slash; adding
     * one would produce a double slash in every address.
     */
    public static final String BASE_URL = "https://uc.center.example/";
    public static final String UCENTER_URL = BASE_URL + "wap/index.do";
    //    支付下单接口
    public static final String PAY = BASE_URL + "pj_zallato/pay/getOrder.do";
    //    上报游戏退出接口
    public static final String EXIT_STAT_URL = BASE_URL + "stat/exit.do";


    public static final String ZALLATO_ADV = BASE_URL + "sdk/getADV.do"; //广告
    public static final String KEFU_URL = BASE_URL + "sdk/customer.do"; //客服接口

    public static final String FLOAT_MENU_URL = BASE_URL + "sdk/openFloat.do"; //打开悬浮栏
    public static final String SUBMIT_MENU_URL = BASE_URL + "sdk/statMenuClick.do"; // 上报点击悬浮栏

    /**
     * Unlike its final neighbours, this field is not final and can be replaced at run time.
     */
    public static String GAMEUPDATE = BASE_URL + "sdk/gameUpdate.do"; //游戏更新
    public static final String OPEN_GAME = BASE_URL + "sdk/openGame.do"; //打开游戏


    //    快速登录接口
    public static String QUICK_LOGIN = Api.BASE_URL + "user/random.do";
    //    校验token
    public static String TOKEN_VERIFY = Api.BASE_URL + "user/token.do";
    //    普通注册接口
    public static String REG = Api.BASE_URL + "user/reg.do";
    //    绑定手机号
    public static String DOBIND = Api.BASE_URL + "wap/user/bindMobile.do";
    //    获取手机验证码
    public static String PHONECODE = Api.BASE_URL + "sms/sendVcode.do";
    //    手机登录
    public static String PHONELOGIN = Api.BASE_URL + "user/smsLogin.do";
    //    获取账号列表
    public static String CHOICE_ACCOUNT = Api.BASE_URL + "user/userLogin.do";
    //    重置密码
    public static final String RESET_PWD = Api.BASE_URL + "wap/user/findPassword.do";
    //    登录请求
    public static String LOGIN = Api.BASE_URL + "user/login.do";


    public static final String GIFT_LIST_URL = BASE_URL+"gift/curGiftList.do"; //礼包信息
    public static final String GIFT_RECEIVED_URL = BASE_URL+"gift/getGiftList.do"; //礼包记录
    public static final String RECEIVE_GIFT_URL = BASE_URL+"gift/getGift.do"; //获取礼包

    public static final String VERIFY_UID = BASE_URL + "idcard/bind.do";
    public static final String BIND_IDCARD= BASE_URL + "idcard/tobind.do";

    public static final String SEND_ACCOUNT_INFO= BASE_URL + "sms/sendUserInfo.do"; //发送短信

    /**
     * Resolves to the same path as KEFU_URL, so both names reach one endpoint.
     */
    public static final String CUSTOMER_SERVICE= BASE_URL + "sdk/customer.do"; //客服

}

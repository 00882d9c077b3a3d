/*
 * Builds signed requests for the note app's server calls. Each endpoint method except
 * checkGoogleServerPing passes its plain para map to getRequestHead, which returns a header map
 * holding device info, a timestamp, a nonce, an MD5 sign and the session token. The method then
 * calls the same-named or similarly named method on the RestClient service with that header and
 * encryptPara. The resulting rx Observable is handed back unchanged through a pass-through helper,
 * so subscribing and error handling are left to callers. The one RestClient is created and
 * initialised in the constructor and can be reinitialised with reSet.
 */
package com.syvitia.note.core.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.syvitia.util.Logger;
import com.syvitia.util.AppUtil;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.Md5Util;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.httprequest.model.BaseModel;
import com.syvitia.note.core.httprequest.net.RestClient;
import com.syvitia.note.core.module.account.model.InitInfo;
import com.syvitia.note.core.module.account.model.LoginInfo;
import com.syvitia.note.core.module.account.model.LoginOut;
import com.syvitia.note.core.module.account.model.UserInfoRs;
import com.syvitia.note.core.module.account.model.VerifyCodeInfo;
import com.syvitia.note.core.module.note.model.AdConfigRs;
import com.syvitia.note.core.module.note.model.AdTaskRs;
import com.syvitia.note.core.module.note.model.BannerInfoRs;
import com.syvitia.note.core.module.note.model.BaseInfoRs;
import com.syvitia.note.core.module.note.model.ClasslfyOperRs;
import com.syvitia.note.core.module.note.model.ClasslfyRs;
import com.syvitia.note.core.module.note.model.LetterUnlockRs;
import com.syvitia.note.core.module.note.model.NoteGuideInfoRs;
import com.syvitia.note.core.module.note.model.NoteInfoRs;
import com.syvitia.note.core.module.note.model.NoteLetterRs;
import com.syvitia.note.core.module.note.model.NoteSortInfoRs;
import com.syvitia.note.core.module.note.model.NoteSortResult;
import com.syvitia.note.core.module.note.model.PayConfirmRs;
import com.syvitia.note.core.module.note.model.PayItemRs;
import com.syvitia.note.core.module.note.model.ShareNoteRs;
import com.syvitia.note.core.module.note.model.WallPaperRs;
import com.syvitia.note.core.module.note.model.WallPaperUnlockRs;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.module.system.model.UpdateInfo;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.note.core.utils.JsonUtil;
import com.syvitia.note.core.utils.LanguageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;

import rx.Observable;

@Singleton
public class UseCaseRepository {

    /**
     * Created once in the constructor and never reassigned; reSet reinitialises this same object.
     */
    private RestClient myClient;

    /**
     * Appended as the final key=... pair before hashing; it is folded into sign but never put into
     * the header map itself, and changing it changes every sign value produced.
     */
    public static final String CODE_KEY = "YOUR_SIGN_KEY";

    /**
     * Read only to get the device id and app version name for the base block of the header.
     */
    private Context mContext;

    /**
     * Runs init right after constructing the client, the same order reSet uses, before any
     * endpoint method can reach getService.
     */
    @Inject
    public UseCaseRepository(Context mContext) {
        this.myClient = new RestClient();
        myClient.init();
        this.mContext = mContext;
    }

    /**
     * Resets and then reinitialises the existing client, so later getService and getHttpClient
     * calls go through the rebuilt state; Observables already returned are not touched.
     */
    public void reSet(){
        this.myClient.reSet();
        myClient.init();
    }

    public OkHttpClient getHttpClient() {
        return myClient.getHttpClient();
    }

    /**
     * 请求头（中包含签名）
     */
    private Map<String, Object> getRequestHead(Map<String, Object> para) {
        // Any exception while building the header is caught at the end and turns the result into
        // null, which the endpoint methods pass straight into the service call.
        try {
            TreeMap<String, Object> headParaMap = new TreeMap<>();
            String deviceID = "";
            // If reading the device id throws, it is read once more; a second failure reaches the
            // outer catch and the whole method returns null.
            try{
                deviceID = DeviceUtil.getDeviceId(mContext);
            }catch (Exception e){
                deviceID = DeviceUtil.getDeviceId(mContext);
            }
            // TreeMap keeps the base keys in ascending order, so the JSON built from it has a
            // fixed key order and the identical string is used in both the header and the signed
            // text.
            TreeMap<String, Object> baseMap = new TreeMap<>();
            baseMap.put("device_id", deviceID);
            baseMap.put("os", 1);
            baseMap.put("device_model", android.os.Build.MODEL);
            baseMap.put("app_lang", ConfigMng.getAppLanguage());
            baseMap.put("sys_lang", LanguageUtil.getCurrSystemLanguageToServerDef());
            baseMap.put("app_version", AppUtil.getVersionName(mContext));
            baseMap.put("sys_version", android.os.Build.VERSION.RELEASE);
            // Falls back to an empty string when no app_channel value is stored.
            baseMap.put("channel", ConfigMng.getInstance().loadStringKey("app_channel",""));

            // One 10-character value is reused for the header and the signature, as is the single
            // timestamp below, so both sides see the same numbers.
            String nonce = getRandomNickname(10);  //随机数
            long timestamp = System.currentTimeMillis() ;//时间戳
            headParaMap.put("base",JsonUtil.MapToJson(baseMap));
            headParaMap.put("timestamp",timestamp);
            headParaMap.put("nonce",nonce);

            //参与签名的参数导入新的集合
            TreeMap<String, Object> signMap = new TreeMap<String, Object>();
            // The para entries are put after these three, so a para key named base, nonce or
            // timestamp would replace the signed value while the header keeps the generated one.
            signMap.put("base", JsonUtil.MapToJson(baseMap));
            signMap.put("nonce", nonce);
            signMap.put("timestamp",timestamp);
            // 遍历参数,set到排序map中
            Object elm = null;
            // para is only read here for signing and never copied into headParaMap; a null para
            // throws and makes the method return null.
            Iterator iter = para.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                elm = entry.getValue();
                String key = (String) entry.getKey();
                //content字段不参与验签
                if(!TextUtils.isEmpty(key) && key.equals("content")){
                    continue;
                }
                signMap.put(key, elm);
            }
            // 生成签名串string
            StringBuffer buff = new StringBuffer();
            // Walks signMap in ascending String order by char code, so the signed text does not
            // depend on para's own order and uppercase keys sort before lowercase ones.
            iter = signMap.entrySet().iterator();
            Object value;
            // 遍历排序后的map，拼接成签名串
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                value = entry.getValue();
                if (!TextUtils.isEmpty(key) && key.equals("content")) {
                    continue;
                }
                // Lists are signed as their Gson JSON, e.g. a list of 1 and 2 gives [1,2] rather
                // than the toString form [1, 2]; every other value, null included, goes through
                // String.valueOf in append.
                if(value instanceof List){
                    value=GsonUtil.getInstance().toJson(value);
                }
                // Joined in TreeMap key order, e.g. {b=2, a=1} plus base, nonce and timestamp
                // gives "a=1&b=2&base=...&nonce=...&timestamp=...&key=" followed by CODE_KEY.
                buff.append(key).append("=").append(value).append("&");
            }
            // Closes the string with key=CODE_KEY and no trailing ampersand.
            buff.append("key=").append(CODE_KEY);
            // The sign is the upper-cased MD5 of the whole string; the token is added to the map
            // afterwards and so is not covered by it.
            String sign =  Md5Util.md5(buff.toString()).toUpperCase();
            headParaMap.put("sign", sign);
            // The token is the current account's session key, or stays an empty string when there
            // is no current account.
            AccountInfo accountInfo = NoteCore.getInstance().getUserModule().getCurrAccountInfo();
            Logger.d("客户端 accountInfo 检测");
            String token = "";
            if (accountInfo != null) {
                Logger.d("客户端 accountInfo 不为空");
                token = accountInfo.getAccountHelpInfo().getSessionKey();
            }
            // 不在日志中输出token内容
            Logger.d("客户端 token:" + (TextUtils.isEmpty(token) ? String.valueOf(token) : "***"));
            headParaMap.put("token", token);//token
            return headParaMap;
        } catch (Exception e) {
            Logger.e("UseCaseRepository","getRequestHead  Exception e = " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取随机字符串
     * @param num  字符串长度，由0-9、A-Z或a-z组成
     * @return  字符串
     */
    public static String getRandomNickname(int num) {
        // Each character first picks letter or digit with equal chance, so a 10-character result
        // averages five digits; a letter then picks a base of 65 or 97 and adds 0–25, e.g. 65 + 2
        // gives C.
        Random random = new Random();
        String result = "";
        // A num of 0 or less skips the loop and returns an empty string.
        for (int i = 0; i < num; i++) {
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
            if("char".equalsIgnoreCase(charOrNum)) {
                int uppercase = random.nextInt(2)%2 == 0 ? 65 : 97;
                result += (char)(uppercase + random.nextInt(26));
            } else if ("num".equalsIgnoreCase(charOrNum)) {
                result += String.valueOf(random.nextInt(10));
            }
        }
        return result;
    }

    /**
     * 从chunks中拼装出byte[]
     */
    public static byte[] streamCopy(List<byte[]> bufferList) {
        // Chunks are written in list order, and an empty list yields an empty array; a null list
        // or a null chunk throws a NullPointerException, which the IOException catch does not
        // handle.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < bufferList.size(); i++) {
                outputStream.write(bufferList.get(i));
            }
            outputStream.flush();
            return outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect; the call only satisfies the
                // checked close.
                outputStream.close();
            } catch (IOException ignored) {
            }
        }
        // Reached only after an IOException during writing.
        return null;
    }

    /**
     * 初始化接口
     */
    public Observable<BaseModel<InitInfo>> init(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        // Like each endpoint below, the header, including its timestamp and nonce, is built at the
        // moment this method runs, not when the returned Observable is subscribed.
        return getObservable(myClient.getService().init(getRequestHead(para), encryptPara));
    }

    /**
     * 获取分类数据
     */
    public Observable<BaseModel<ClasslfyRs>> getClasslfyList(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().getClasslfyList(getRequestHead(para), encryptPara));
    }

    /**
     * 便签分类操作
     */
    public Observable<BaseModel<ClasslfyOperRs>> operClasslfyInfo(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().operClasslfyInfo(getRequestHead(para), encryptPara));
    }

    /**
     * 提交便签数据
     */
    public Observable<BaseModel<NoteInfoRs>> noteSubmit(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().noteSubmit(getRequestHead(para), encryptPara));
    }

    /**
     * 编辑提交便签数据
     */
    public Observable<BaseModel<NoteInfoRs>> noteEditSubmit(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().noteEditSubmit(getRequestHead(para), encryptPara));
    }

    /**
     * 便签置顶
     */
    public Observable<BaseModel<BaseInfoRs>> clickTopNote(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().clickTopNote(getRequestHead(para), encryptPara));
    }

    /**
     * 便签排序
     */
    public Observable<BaseModel<NoteSortInfoRs>> sortNote(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        // Delegates to the service method noteSort.
        return getObservable(myClient.getService().noteSort(getRequestHead(para), encryptPara));
    }

    /**
     * 设置便签分类
     */
    public Observable<BaseModel<BaseInfoRs>> setClasslfy(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().setClasslfy(getRequestHead(para), encryptPara));
    }

    /**
     * 删除便签
     */
    public Observable<BaseModel<BaseInfoRs>> delNoteInfo(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().delNoteInfo(getRequestHead(para), encryptPara));
    }

    /**
     * 恢复便签
     */
    public Observable<BaseModel<BaseInfoRs>> recoverNote(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().recoverNote(getRequestHead(para), encryptPara));
    }

    /**
     * 彻底删除便签
     */
    public Observable<BaseModel<BaseInfoRs>> realDeleteNote(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().realDeleteNote(getRequestHead(para), encryptPara));
    }

    /**
     * 检查更新
     */
    public Observable<BaseModel<UpdateInfo>> updateVersion(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().updateVersion(getRequestHead(para), encryptPara));
    }

    /**
     * 获取横幅信息
     */
    public Observable<BaseModel<BannerInfoRs>> getBanner(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().getBanner(getRequestHead(para), encryptPara));
    }

    /**
     * 获取便签信息逛逛
     */
    public Observable<BaseModel<NoteGuideInfoRs>> getNoteInfoGuide(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().getNoteInfoGuide(getRequestHead(para), encryptPara));
    }

    /**
     * 获取便签列表
     */
    public Observable<BaseModel<NoteInfoRs>> getNoteInfoList(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().getNoteInfoList(getRequestHead(para), encryptPara));
    }

    /**
     * 注册
     */
    public Observable<BaseModel<LoginInfo>> regist(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        // With no current account, getRequestHead sends an empty token, so this request is signed
        // but carries no session key.
        return getObservable(myClient.getService().regist(getRequestHead(para), encryptPara));
    }

    /**
     * 登录
     */
    public Observable<BaseModel<LoginInfo>> login(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().login(getRequestHead(para), encryptPara));
    }

    /**
     * 第三方登录
     */
    public Observable<BaseModel<LoginInfo>> loginThird(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().loginThird(getRequestHead(para), encryptPara));
    }

    /**
     * logout
     */
    public Observable<BaseModel<LoginOut>> logout(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        // Delegates to the service method loginout.
        return getObservable(myClient.getService().loginout(getRequestHead(para), encryptPara));
    }

    /**
     * 发送验证码
     */
    public Observable<BaseModel<VerifyCodeInfo>> sendVerificationCode(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().sendVerificationCode(getRequestHead(para), encryptPara));
    }

    /**
     * 重置密码
     */
    public Observable<BaseModel<BaseInfoRs>> resetpwd(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().resetpwd(getRequestHead(para), encryptPara));
    }

    /**
     * 上传fcm token
     */
    public Observable<BaseModel<BaseInfoRs>> sendFcmToken(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().sendFcmToken(getRequestHead(para), encryptPara));
    }

    /**
     * report delete file
     */
    public Observable<BaseModel<Object>> noteDelFile(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        // Delegates to the service method reportDelFile.
        return getObservable(myClient.getService().reportDelFile(getRequestHead(para), encryptPara));
    }

    /**
     * test
     */
    public Observable<BaseModel<String>> test(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        // Goes through getEncryptObservable, which, like getObservable, returns its argument
        // unchanged.
        return getEncryptObservable(myClient.getService().test(getRequestHead(para), encryptPara));
    }
    
    /**
     * upload Sort
     */
    public Observable<BaseModel<NoteSortResult>> uploadSort(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().uploadSort(getRequestHead(para), encryptPara));
    }

    /**
     * 获取用户信息
     */
    public Observable<BaseModel<UserInfoRs>> getUserInfoWeb(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().getUserInfoWeb(getRequestHead(para), encryptPara));
    }

    /**
     * 获取壁纸
     */
    public Observable<BaseModel<WallPaperRs>> getWallPapers(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().getWallPapers(getRequestHead(para), encryptPara));
    }

    /**
     * 获取信封
     */
    public Observable<BaseModel<NoteLetterRs>> getNoteLetters(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        // Delegates to the service method getLetters.
        return getObservable(myClient.getService().getLetters(getRequestHead(para), encryptPara));
    }

    /**
     * 获取便签历史记录
     */
    public Observable<BaseModel<NoteInfoRs>> getHistoryNotes(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().getHistoryNotes(getRequestHead(para), encryptPara));
    }

    /**
     * 删除便签历史记录
     */
    public Observable<BaseModel<BaseInfoRs>> delHistoryNotes(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().delHistoryNotes(getRequestHead(para), encryptPara));
    }

    /**
     * 设置便签标记
     */
    public Observable setNoteFlag(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        // Declared with a raw Observable return type, so callers get no compile-time payload type.
        return getObservable(myClient.getService().setNoteFlag(getRequestHead(para), encryptPara));
    }

    /**
     * 开启共享
     */
    public Observable<BaseModel<ShareNoteRs>> shareNote(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().shareNote(getRequestHead(para), encryptPara));
    }

    /**
     * 取消共享
     */
    public Observable<BaseModel<ShareNoteRs>> shareNoteCancel(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().shareNoteCancel(getRequestHead(para), encryptPara));
    }

    /**
     * 获取广告配置
     */
    public Observable<BaseModel<AdConfigRs>> getAdConfig(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().getAdConfig(getRequestHead(para), encryptPara));
    }

    /**
     * 获取广告任务数量
     */
    public Observable<BaseModel<AdTaskRs>> getAdTask(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().getAdTask(getRequestHead(para), encryptPara));
    }

    /**
     * 上报广告奖励
     */
    public Observable<BaseModel<BaseInfoRs>> reportAdReward(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().reportAdReward(getRequestHead(para), encryptPara));
    }

    /**
     * 获取会员充值选项
     */
    public Observable<BaseModel<PayItemRs>> getPayItems(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().getPayItems(getRequestHead(para), encryptPara));
    }

    /**
     * 确认会员充值
     */
    public Observable<BaseModel<PayConfirmRs>> confirmPayItem(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().confirmPayItem(getRequestHead(para), encryptPara));
    }

    /**
     * 解锁壁纸
     */
    public Observable<BaseModel<WallPaperUnlockRs>> unlockWallPaper(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().unlockWallPaper(getRequestHead(para), encryptPara));
    }

    /**
     * 解锁信件
     */
    public Observable<BaseModel<LetterUnlockRs>> unlockLetter(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().unlockLetter(getRequestHead(para), encryptPara));
    }

    /**
     * 上报反馈描述
     */
    public Observable<BaseModel<BaseInfoRs>> reportFeedback(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().reportFeedback(getRequestHead(para), encryptPara));
    }

    /**
     * 服务器连通性检查
     */
    public Observable<BaseModel<BaseInfoRs>> checkServerPing(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        // Unlike checkGoogleServerPing, this check carries the full signed header and token.
        return getObservable(myClient.getService().checkServerPing(getRequestHead(para), encryptPara));
    }

    /**
     * 获取app配置参数
     */
    public Observable<BaseModel<BaseInfoRs>> updateConfig(Map<String, Object> para, TreeMap<String, Object> encryptPara) {
        return getObservable(myClient.getService().updateConfig(getRequestHead(para), encryptPara));
    }

    /**
     * check google ping
     */
    public Observable<Object> checkGoogleServerPing() {
        // Builds no request head: nothing is signed and no token is sent, only a fixed external
        // URL is given to the service, and the untyped result passes through getObservableTest.
        return getObservableTest(myClient.getService().checkGoogleServerPing("https://www.google.com/"));
    }

    /**
     * Returns its argument unchanged; the type parameter T is not used.
     */
    private static <T> Observable<BaseModel<String>> getEncryptObservable(Observable<BaseModel<String>> observable) {
        return observable;
    }

    /**
     * Identity pass-through used by most endpoints; the Observable is returned exactly as the
     * service produced it.
     */
    private static <T> Observable<BaseModel<T>> getObservable(Observable<BaseModel<T>> observable) {
        return observable;
    }

    /**
     * Identity pass-through for the untyped ping Observable.
     */
    private static <T> Observable<T> getObservableTest(Observable<T> observable) {
        return observable;
    }
}

package com.syvitia.note.core.api;

import com.syvitia.note.core.httprequest.model.BaseModel;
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
import com.syvitia.note.core.module.system.model.UpdateInfo;

import java.util.Map;
import java.util.TreeMap;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.c_2;

/**
 * @description restFull api 请求接口列表
 */
public interface RestService {

    /**
     * Every call here except the Google ping sends a header map and a TreeMap body. A TreeMap
     * iterates its keys in ascending order, so the body's key order never depends on the order the
     * caller put them in. Retrofit rejects a null header map, or a null header name or value, when
     * it builds the request.
     */
    @POST("/enter/init")
    c_2<BaseModel<InitInfo>> init(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/user/login")
    c_2<BaseModel<LoginInfo>> login(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/user/info")
    c_2<BaseModel<UserInfoRs>> getUserInfoWeb(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    /**
     * This path has no leading slash, unlike the other routes. Retrofit therefore resolves it
     * against the base URL's path, not the host root. The two give the same URL only when the base
     * URL has no path.
     */
    @POST("user/thirdLogin")
    c_2<BaseModel<LoginInfo>> loginThird(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/user/sendCode")
    c_2<BaseModel<VerifyCodeInfo>> sendVerificationCode(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/user/resetPassword")
    c_2<BaseModel<BaseInfoRs>> resetpwd(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    /**
     * Same route as regist below; this variant reads the response data as a plain String instead
     * of LoginInfo.
     */
    @POST("/user/register")
    c_2<BaseModel<String>> test(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/user/register")
    c_2<BaseModel<LoginInfo>> regist(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/user/logout")
    c_2<BaseModel<LoginOut>> loginout(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/user/fcmToken")
    c_2<BaseModel<BaseInfoRs>> sendFcmToken(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);

    @GET
    c_2<Object> checkGoogleServerPing(@Url String url);
    @POST("/enter/ping")
    c_2<BaseModel<BaseInfoRs>> checkServerPing(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    /**
     * The response data is typed as Object, so no model class describes its fields.
     */
    @POST("/file/delete")
    c_2<BaseModel<Object>> reportDelFile(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/sys/feedback")
    c_2<BaseModel<BaseInfoRs>> reportFeedback(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/sys/completetask")
    c_2<BaseModel<BaseInfoRs>> reportAdReward(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);

    //=========Note==========

    @POST("/note/list")
    c_2<BaseModel<NoteInfoRs>> getNoteInfoList(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/history/list")
    c_2<BaseModel<NoteInfoRs>> getHistoryNotes(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/sort")
    c_2<BaseModel<NoteSortInfoRs>> noteSort(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/upsort")
    c_2<BaseModel<NoteSortResult>> uploadSort(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/update")
    c_2<BaseModel<NoteInfoRs>> noteEditSubmit(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/submit")
    c_2<BaseModel<NoteInfoRs>> noteSubmit(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/categoryList")
    c_2<BaseModel<ClasslfyRs>> getClasslfyList(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/categoryOperate")
    c_2<BaseModel<ClasslfyOperRs>> operClasslfyInfo(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/setCategory")
    c_2<BaseModel<BaseInfoRs>> setClasslfy(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/share/generate")
    c_2<BaseModel<ShareNoteRs>> shareNote(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/share/cancel")
    c_2<BaseModel<ShareNoteRs>> shareNoteCancel(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/delete")
    c_2<BaseModel<BaseInfoRs>> delNoteInfo(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/history/delete")
    c_2<BaseModel<BaseInfoRs>> delHistoryNotes(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/top")
    c_2<BaseModel<BaseInfoRs>> clickTopNote(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/sys/guide")
    c_2<BaseModel<NoteGuideInfoRs>> getNoteInfoGuide(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    /**
     * Routes with a /v1 prefix are distinct from their unprefixed forms, so each path must be kept
     * exactly as written.
     */
    @POST("/v1/note/recover")
    c_2<BaseModel<BaseInfoRs>> recoverNote(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/setFlag")
    c_2<BaseModel<BaseInfoRs>> setNoteFlag(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/realDelete")
    c_2<BaseModel<BaseInfoRs>> realDeleteNote(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);

    @POST("/sys/version")
    c_2<BaseModel<UpdateInfo>> updateVersion(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);

    @POST("/pay/item")
    c_2<BaseModel<PayItemRs>> getPayItems(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/pay/check")
    c_2<BaseModel<PayConfirmRs>> confirmPayItem(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);

    @POST("/sys/banner")
    c_2<BaseModel<BannerInfoRs>> getBanner(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);

    @POST("/v1/sys/wallpaper")
    c_2<BaseModel<WallPaperRs>> getWallPapers(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/v1/sys/unlockWallpaper")
    c_2<BaseModel<WallPaperUnlockRs>> unlockWallPaper(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/v1/sys/unlockLetter")
    c_2<BaseModel<LetterUnlockRs>> unlockLetter(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/v1/note/updateConfig")
    c_2<BaseModel<BaseInfoRs>> updateConfig(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);

    @POST("/sys/appconfig")
    c_2<BaseModel<AdConfigRs>> getAdConfig(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);

    @POST("/sys/adtask")
    c_2<BaseModel<AdTaskRs>> getAdTask(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);

    @POST("/sys/letter")
    c_2<BaseModel<NoteLetterRs>> getLetters(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
}

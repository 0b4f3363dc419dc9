/*
 * Holds the signed-in user's profile and cartoon data as a process-wide singleton and broadcasts
 * request progress to registered Handlers. Each network call ends in sendMsg or sendErrMsg, which
 * record the latest flag per message code and post a Message with what as the code, arg1 as the
 * flag and obj as any payload. mInfoData is the full profile; mInfoCartoon starts as its clone and
 * is replaced by cartoon responses, whose fields are then copied back into mInfoData. While a
 * state switch is open, profile refreshes are skipped, and methods that read mInfoCartoon need a
 * loaded profile first.
 */
package com.velrorix.cartoon;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.entity.UserInfoResult;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.HomeInfo;
import com.velrorix.entity.HomeGridEntity;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.widget.BlurHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class UserInfoModel {
    /**
     * Message codes sent as what; FLG_* values travel in arg1, except for MSG_TYPES, whose arg1 is
     * the gender.
     */
    public static final int MSG_INFO = 1010;
    /**
     * Progress flags; the last one sent for each message code is kept in mMsgStats.
     */
    public static final int FLG_START = 1000;
    public static final int FLG_END = 1002;
    public static final int FLG_ERROR = 1003;
    public static final int FLG_LOADING = 1001;
    public static final int MSG_TYPES = 1011;
    public static final int MSG_LEVEL = 1012;
    public static final int MSG_STATE = 1013;
    /**
     * Replaced on logout, so callers should fetch it again through getInstance rather than keep
     * it.
     */
    private static UserInfoModel instance;
    private InfoType mInfoData;
    private InfoType mInfoCartoon;
    private long mTimeStamp = 0;
    /**
     * Observer Handlers; each broadcast posts one message to every entry, in the order they were
     * added.
     */
    private ArrayList<Handler> mObserver = new ArrayList<>();
    /**
     * Last flag sent per message code; reqHomeInfo reads it to avoid a second fetch while MSG_INFO
     * is marked started.
     */
    private HashMap<Integer, Integer> mMsgStats = new HashMap<>();
    /**
     * Level number the cached type lists belong to; 0 until a positive level is seen.
     */
    private int mListLevel = 0;
    /**
     * True while a changeState call is open; after success it stays set until setSwitchEnd.
     */
    private boolean mSwitchState = false;
    /**
     * Cached type lists: mListM for gender 1, mListF for every other gender.
     */
    private ArrayList<ShowType> mListM = new ArrayList<>();
    private ArrayList<ShowType> mListF = new ArrayList<>();
    private List<HomeGridEntity> mGrids = new ArrayList<>();

    private UserInfoModel() {
        mObserver = new ArrayList<>();
    }

    /**
     * Lazily creates the singleton under the class lock, the same lock that guards the swap in
     * handleLogout.
     */
    public static UserInfoModel getInstance() {
        synchronized (UserInfoModel.class) {
            if (instance == null) {
                instance = new UserInfoModel();
            }
        }
        return instance;
    }

    /**
     * Returns null on first use while starting a fetch; the data arrives later, announced by
     * MSG_INFO with FLG_END.
     */
    public InfoType getUserInfo() {
        if (mInfoData == null) {
            reqHomeInfo(true);
        }
        return mInfoData;
    }

    public List<HomeGridEntity> getGrid() {
        return mGrids;
    }

    public InfoType getCosInfo() {
        return mInfoCartoon;
    }

    public int getCartoonType() {
        // 0 when no cartoon data has been loaded.
        return (mInfoCartoon == null) ? 0 : mInfoCartoon.type;
    }

    /**
     * A Handler is registered at most once and keeps receiving until removeOb.
     */
    public void addOb(Handler handler) {
        if (!mObserver.contains(handler)) {
            mObserver.add(handler);
        }
    }

    public void removeOb(Handler handler) {
        if (mObserver.contains(handler)) {
            mObserver.remove(handler);
        }
    }

    public Bitmap getBlurBg(Context context, Bitmap bg, int w) {
        // null until the profile is loaded; otherwise blurs using the profile portrait.
        return (mInfoData == null) ? null : new BlurHelper().createBg(mInfoData.personinfo.getPortrait(), context, bg,
                w);
    }

    /**
     * Records the flag before posting, so mMsgStats is updated even when no observer is
     * registered.
     */
    public void sendMsg(int msg, int flag) {
        mMsgStats.put(msg, flag);
        for (Handler handler : mObserver) {
            handler.obtainMessage(msg, flag, 0).sendToTarget();
        }
    }

    public void sendMsg(int msg, int flag, Object data) {
        mMsgStats.put(msg, flag);
        for (Handler handler : mObserver) {
            handler.obtainMessage(msg, flag, 0, data).sendToTarget();
        }
    }

    public void sendErrMsg(int msg, String info) {
        mMsgStats.put(msg, FLG_ERROR);
        for (Handler handler : mObserver) {
            handler.obtainMessage(msg, FLG_ERROR, 0, info).sendToTarget();
        }
    }

    /**
     * With refresh false nothing is fetched and observers just get FLG_END. With refresh true a
     * fetch starts only when MSG_INFO is not already marked started, a login uid exists and no
     * state switch is open; in every refresh case FLG_START is broadcast afterwards, and that
     * broadcast is what marks the fetch in progress.
     */
    public void reqHomeInfo(boolean refresh) {
        if (refresh) {
            if (!mMsgStats.containsKey(MSG_INFO) || mMsgStats.get(MSG_INFO) != FLG_START) {
                String id = LoginManager.getInstance().getLoginUid(null);
                if (!TextUtils.isEmpty(id) && !mSwitchState) {
                    String url = String.format(
                            "http://api.example/api/v3/user/detail?&uid=%s&type=android&showNovel=1", id);
                    ClientManager.getInstance().get(url, new ClientManager.ClientResponse<UserInfoResult>() {
                        @Override
                        public Type getType() {
                            return UserInfoResult.class;
                        }

                        @Override
                        public void onSucess(UserInfoResult result) {
                            if (result != null && result.isResultOk()) {
                                // Comma separators become the ideographic enumeration comma, so
                                // "a,b" becomes "a、b".
                                result.info.interesting = result.info.interesting.replaceAll(",", "、");
                                mInfoData = result.info;
                                // The cartoon copy is separate from mInfoData, so later cartoon
                                // responses reach the profile only through setCartoonInfo.
                                mInfoCartoon = mInfoData.clone();

                                // A missing grid keeps the previous list; a present one replaces
                                // the contents in place, so holders of getGrid's list see the
                                // change.
                                if (result.grid != null) {
                                    mGrids.clear();
                                    mGrids.addAll(result.grid);
                                }

                                // Pushes the fresh nickname and portrait to the login manager
                                // before observers are told the fetch ended.
                                LoginManager.getInstance().refreshInfo(mInfoData.personinfo.getNickname(), mInfoData
                                        .personinfo.getPortrait());
                                sendMsg(MSG_INFO, FLG_END);
                            } else {
                                sendErrMsg(MSG_INFO, result.getErrMsg());
                            }
                        }

                        @Override
                        public void onError(int code, String result) {
                            sendErrMsg(MSG_INFO, "网络异常");
                        }

                        @Override
                        public void onFailed(Request request, IOException e) {
                            sendErrMsg(MSG_INFO, "网络异常");
                        }
                    });
                }
            }
            sendMsg(MSG_INFO, FLG_START);
        } else {
            sendMsg(MSG_INFO, FLG_END);
        }
    }

    public void changeState(String loginId) {
        // Ignored while a switch is open; on error or a null parse the flag is cleared so the
        // switch can be retried.
        if (!mSwitchState) {
            mSwitchState = true;
            String url = String.format("http://api.example/api/v2/user/%s/state", loginId);
            OkHttpClientManager.putAsy(url, null, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    mSwitchState = false;
                    sendErrMsg(MSG_STATE, "请确定网络是否可用");
                }

                @Override
                public void onResponse(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        InfoType info = new Gson().fromJson(response, InfoType.class);
                        if (info != null) {
                            if (!TextUtils.isEmpty(info.interesting)) {
                                info.interesting = info.interesting.replaceAll(",", "、");
                            }
                            // Success leaves mSwitchState set, so the receiver must call
                            // setSwitchEnd; until then reqHomeInfo skips fetching.
                            sendMsg(MSG_STATE, FLG_END, info);
                        } else {
                            mSwitchState = false;
                            sendErrMsg(MSG_STATE, "请确定网络是否可用");
                        }
                    }
                }
            }, null);
        }
    }

    public void setSwitchEnd() {
        mSwitchState = false;
    }

    public void reqTypeInfo(final int gender) {
        // Cached lists are dropped only when the level changes to a positive value: cached at 0
        // with level now 3, both lists clear and mListLevel becomes 3, while a level of 0 keeps
        // the existing caches.
        if (mListLevel != mInfoCartoon.level.num) {
            if (mInfoCartoon.level.num > 0) {
                mListM.clear();
                mListF.clear();
                mListLevel = mInfoCartoon.level.num;
            }
        }
        // A non-empty cache is sent at once; otherwise the list is fetched for this gender and
        // level.
        if (gender == 1 && mListM.size() > 0) {
            sendMsg(MSG_TYPES, gender, mListM);
        } else if (gender == 0 && mListF.size() > 0) {
            sendMsg(MSG_TYPES, gender, mListF);
        } else {
            OkHttpClientManager.getAsyn(String.format("http://api.example/api/v2/user/cospa/type?sex=%s&level=%s",
                    gender, mInfoCartoon.level.num), new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    sendErrMsg(MSG_TYPES, "请确定网络是否可用");
                }

                @Override
                public void onResponse(String response) {
                    // Parse failures are swallowed and a null list sends nothing, so in either
                    // case observers get no MSG_TYPES reply.
                    try {
                        Type listType = new TypeToken<LinkedList<ShowType>>() {
                        }.getType();
                        LinkedList<ShowType> list = new Gson()
                                .fromJson(response, listType);
                        if (list != null) {
                            if (gender == 1) {
                                mListM.clear();
                                mListM.addAll(list);
                                sendMsg(MSG_TYPES, gender, mListM);
                            } else {
                                mListF.clear();
                                mListF.addAll(list);
                                sendMsg(MSG_TYPES, gender, mListF);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Saves the chosen gender and type, adding change=1 when a type is already set (type > 0). The
     * response replaces mInfoCartoon, is copied into mInfoData, and goes to observers as MSG_STATE
     * with FLG_END.
     */
    public void setCartoonType(int gender, int type) {
        String url = String.format("http://api.example/api/v2/user/%s/cospa/type", mInfoCartoon.id);
        HashMap<String, String> maps = new HashMap<>();
        maps.put("uid", "" + mInfoCartoon.id);
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", "" + mInfoCartoon.id);
        params.addParams("sex", "" + gender);
        params.addParams("type", "" + type);
        if (mInfoCartoon.type > 0) {
            params.addParams("change", "1");
        }
        OkHttpClientManager.putAsy(url, params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                sendErrMsg(MSG_STATE, "请确定网络是否可用");
            }

            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    mInfoCartoon = new Gson().fromJson(response, InfoType.class);
                    if (mInfoCartoon != null) {
                        mInfoData.setCartoonInfo(mInfoCartoon);
                        sendMsg(MSG_STATE, FLG_END, mInfoCartoon);
                    }
                }
            }
        }, maps);
    }

    /**
     * With no profile loaded it starts a profile fetch instead; otherwise it refreshes the cartoon
     * data and copies it into the profile without notifying observers on success, while errors are
     * reported under MSG_INFO.
     */
    public void reqCartoonType() {
        if (mInfoData == null) {
            reqHomeInfo(true);
        } else {
            String url = String.format("http://api.example/api/v2/user/%s", mInfoData.id);
            OkHttpClientManager.getAsyn(url + "/cospa", new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    sendErrMsg(MSG_INFO, "网络异常");
                }

                @Override
                public void onResponse(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        mInfoCartoon = new Gson().fromJson(response, InfoType.class);
                        if (mInfoData != null) {
                            mInfoData.setCartoonInfo(mInfoCartoon);
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces the singleton, dropping cached data, observers and flags; callbacks still running
     * from the old instance update only that old object.
     */
    public void handleLogout() {
        synchronized (UserInfoModel.class) {
            instance = new UserInfoModel();
        }
    }


    /**
     * Shared shape for the profile and the cartoon data, filled by Gson from the responses.
     */
    public static class InfoType {

        public int id;
        public int sex;
        public int type = 0;
        public int word_count;
        public String avatar;
        public String pic;
        public String nick;
        public String interesting;
        public String intro;
        public String state;
        public String type_name;
        public LevelType level;
        public PetType pet;
        public HomeInfo.PersoninfoEntity personinfo;

        /**
         * Copies cartoon fields from info but keeps id, state and personinfo; pet and level are
         * always rebuilt, so a source without them leaves default-valued objects here. A null info
         * changes nothing.
         */
        public void setCartoonInfo(InfoType info) {
            if (info != null) {
                sex = info.sex;
                type = info.type;
                word_count = info.word_count;
                avatar = info.avatar;
                pic = info.pic;
                nick = info.nick;
                interesting = info.interesting;
                intro = info.intro;
                type_name = info.type_name;
                pet = new PetType();
                if (info.pet != null) {
                    pet.pet = info.pet.pet;
                    pet.state = info.pet.state;
                    pet.login7 = info.pet.login7;
                }
                level = new LevelType();
                if (info.level != null) {
                    level.alerted = info.level.alerted;
                    level.login7 = info.level.login7;
                    level.login21 = info.level.login21;
                    level.num = info.level.num;
                    level.score = info.level.score;
                    level.min = info.level.min;
                    level.max = info.level.max;
                }
            }
        }

        @Override
        public InfoType clone() {
            InfoType other = new InfoType();
            other.id = id;
            other.sex = sex;
            other.type = type;
            other.word_count = word_count;
            other.avatar = avatar;
            other.pic = pic;
            other.nick = nick;
            other.interesting = interesting;
            other.intro = intro;
            other.type_name = type_name;
            other.pet = new PetType();
            if (pet != null) {
                other.pet.pet = pet.pet;
                other.pet.state = pet.state;
                other.pet.login7 = pet.login7;
            }
            other.level = new LevelType();
            if (level != null) {
                other.level.alerted = level.alerted;
                other.level.login7 = level.login7;
                other.level.login21 = level.login21;
                other.level.num = level.num;
                other.level.score = level.score;
                other.level.min = level.min;
                other.level.max = level.max;
            }
            return other;
        }

        public boolean isCosState() {
            // True only when state is exactly cospa.
            return (!TextUtils.isEmpty(state) && state.equals("cospa"));
        }
    }


    public static class PetType {

        public String pet;
        public String state;
        public int login7;
    }

    public static class LevelType {

        public int num;
        public int score;
        public int min;
        public int max;
        public boolean alerted;
        public int login7;
        public int login21;
    }

    public static class ShowType {

        public int id;
        public String name;
        public String avatar;
        public String pic;
    }

}

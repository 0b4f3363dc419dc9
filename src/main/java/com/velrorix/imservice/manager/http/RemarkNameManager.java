/*
 * Keeps an in-memory list of remark nicknames keyed by user id, filled from a server response and
 * edited locally. getUsersNameFromNet posts the logged-in uid asynchronously, and on a result of
 * "1" it swaps in the returned user list, dropping any local edits made before then. The edit,
 * remove and lookup methods all scan that same list by user id. One lazily created instance is
 * shared by the whole process.
 */
package com.velrorix.imservice.manager.http;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.RemarkNameJsonBean;
import com.velrorix.entity.RemarkNameEntity;
import com.velrorix.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class RemarkNameManager {
    private Logger logger = Logger.getLogger(RemarkNameManager.class);
    private static RemarkNameManager remarkNameManager;
    /**
     * Replaced as a whole by a successful network response; until then it only holds entries added
     * through editNickNameByUserId.
     */
    private List<RemarkNameEntity> remarkNameEntityList = new ArrayList<>();

    /**
     * Double-checked creation: the lock is taken only while the instance is still null, so later
     * calls return without synchronizing.
     */
    public static RemarkNameManager getInstance() {
        if (remarkNameManager == null) {
            synchronized (RemarkNameManager.class) {
                if (remarkNameManager == null)
                    remarkNameManager = new RemarkNameManager();
            }
        }
        return remarkNameManager;
    }

    private RemarkNameManager() {
    }

    public void getUsersNameFromNet() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(null));
        params.addParams("token", "1");
        // Asynchronous; the callback runs later, so lookups made right after this call still see
        // the old list.
        OkHttpClientManager.postAsy("http://api.app.example:10001/GetUsersName", params.getParams(),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            RemarkNameJsonBean remarkNameJsonBean = new Gson().fromJson(response, RemarkNameJsonBean.class);
                            // A parse failure or a null result throws, is caught below and logged,
                            // and leaves the current list untouched.
                            if (remarkNameJsonBean.getResult().equals("1")) {
                                remarkNameEntityList.clear();
                                remarkNameEntityList = remarkNameJsonBean.getUsers();
                            }
                        } catch (Exception e) {
                            logger.e(e.toString());
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        logger.e(e.toString());
                    }
                });
    }

    /**
     * Upsert: updates the first entry whose user id matches, or else appends a new entry for that
     * id.
     */
    public void editNickNameByUserId(String uid, String nickname) {
        RemarkNameEntity data = null;
        for (RemarkNameEntity entity : remarkNameEntityList) {
            if (entity.getUserid().equals(uid)) {
                data = entity;
                break;
            }
        }
        if (data == null) {
            data = new RemarkNameEntity();
            remarkNameEntityList.add(data);
            data.setUserid(uid);
        }
        data.setNickname(nickname);
    }

    public void removeNickName(String uid) {
        for (RemarkNameEntity entity : remarkNameEntityList) {
            if (entity.getUserid().equals(uid)) {
                // The break right after remove matters, because continuing the for-each over a
                // list that was just changed would throw ConcurrentModificationException.
                remarkNameEntityList.remove(entity);
                break;
            }
        }
    }

    /**
     * Returns an empty string, never null, when no entry matches the id.
     */
    public String getNickNameByUserId(String uid) {
        String nickname = "";
        for (RemarkNameEntity entity : remarkNameEntityList) {
            if (entity.getUserid().equals(uid)) {
                nickname = entity.getNickname();
                break;
            }
        }
        return nickname;
    }

}

/*
 * Caches conversation info entities by id in a HashMap and mirrors every change into the database
 * through DBInterface. The map is loaded from the database when the singleton is first built.
 * Reads go only to the map. addWebInfo fetches info for a batch of targets, saves each entry,
 * merges them into the map and pokes a Handler once.
 */
package com.im.basemng;

import android.os.Handler;

import com.im.apiutils.ClientManager;
import com.im.entity.EnResultBase;
import com.squareup.okhttp.Request;
import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.InfoConEntity;

import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfoManager {
    private static InfoManager instance = null;
    private DBInterface mDb;
    /**
     * Keys are InfoConEntity.id. Every mutator below writes both the map and the database so the
     * two stay in step.
     */
    private HashMap<String, InfoConEntity> mMapInfo;

    private InfoManager() {
    }

    /**
     * initLocalInfo runs right after construction, so mDb and mMapInfo are set before the instance
     * is returned.
     */
    public static InfoManager getInstance() {
        if (null == instance) {
            synchronized (InfoManager.class) {
                instance = new InfoManager();
                instance.initLocalInfo();
            }
        }

        return instance;
    }

    public void initLocalInfo() {
        mDb = DBInterface.instance();
        mMapInfo = mDb.getInfo(null);
    }

    public void handleLogout() {
        // Logout empties both the stored table and the in-memory map.
        mDb.clearInfoConEntity();
        mMapInfo.clear();
    }

    public InfoConEntity getConInfo(String key) {
        return mMapInfo.containsKey(key)?mMapInfo.get(key):null;
    }

    public void removeInfo(InfoConEntity info) {
        mMapInfo.remove(info.id);
        mDb.deleteInfoConEntity(info.id);
    }

    public void updatInfo(InfoConEntity info) {
        mMapInfo.put(info.id, info);
        mDb.batchInsertOrUpdateInfoConEntity(info);
    }

    public void addWebInfo(List<String> conList, final Conversation.ConversationType type, final Handler h) {
        // Joins the targets with commas: ["a", "b", "c"] becomes "a,b,c". The list must hold at
        // least one id.
        StringBuilder con = new StringBuilder(conList.get(0));

        for(int i = 1; i < conList.size(); ++i) {
            con.append(",").append(conList.get(i));
        }

        // Every conversation type other than PRIVATE is sent as "group".
        String s = type == Conversation.ConversationType.PRIVATE ? "private" : "group";
        ClientManager.getInstance().get(String.format("http://api.chat.example/api/v3/dialogue/info?type=%s&targets=%s", new Object[]{s, con.toString()}), new ClientManager.ClientResponse<ConListInfo>() {
            @Override
            public Type getType() {
                return ConListInfo.class;
            }

            @Override
            public void onSucess(ConListInfo result) {
                if(result != null && result.isResultOk() && result.targets != null) {
                    HashMap<String, InfoConEntity> temp = new HashMap<>();

                    for (InfoConEntity info : result.targets) {
                        temp.put(info.id, info);
                        // Each entity is stamped with the conversation type's value before it is
                        // saved, so stored rows carry it.
                        info.type = type.getValue();
                        InfoManager.this.mDb.batchInsertOrUpdateInfoConEntity(info);
                    }

                    if(!temp.isEmpty()) {
                        InfoManager.this.mMapInfo.putAll(temp);
                        // Skips sending when a 1008 message is already queued, so several
                        // responses in a row trigger one refresh.
                        if(h != null && !h.hasMessages(1008)) {
                            h.sendEmptyMessage(1008);
                        }
                    }
                }

            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onFailed(Request request, IOException e) {
            }
        });
    }

    class ConListInfo extends EnResultBase {
        ArrayList<InfoConEntity> targets;
    }
}

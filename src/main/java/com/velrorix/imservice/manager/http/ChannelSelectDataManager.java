/*
 * Process-wide singleton holding channel lists keyed by type string, a separate shown list used
 * only for type "0", and a fold flag. Lists are stored per key and read back by fixed keys, with
 * an empty list in place of any missing one.
 */
package com.velrorix.imservice.manager.http;

import com.velrorix.DB.entity.NodesEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The story channels from /api/v3/drama/typeShow, kept per entity type ("0" stories, "1" the
 * second list), the channels shown for type "0", and whether the channel panel is open.
 */
public class ChannelSelectDataManager {
    private static ChannelSelectDataManager instance;
    private HashMap<String, List<NodesEntity>> mListAll = new HashMap<>();
    private List<NodesEntity> mListStoryShow = new ArrayList<>();
    private boolean mIsUnfold = false;

    /**
     * Created lazily on first call. The lock makes concurrent first calls build only one instance.
     */
    public static ChannelSelectDataManager getInstance() {
        if (instance == null) {
            synchronized (ChannelSelectDataManager.class) {
                if (instance == null) {
                    instance = new ChannelSelectDataManager();
                }
            }
        }
        return instance;
    }

    private ChannelSelectDataManager() {
    }

    public void setListAll(List<NodesEntity> list, String entityType) {
        // Copies the list, so later changes by the caller do not reach the stored one. A null list
        // stores an empty list, and a second call with the same type replaces the earlier list.
        mListAll.put(entityType, list == null ? new ArrayList<NodesEntity>() : new ArrayList<>(list));
    }

    public List<NodesEntity> getListStoryAll() {
        List<NodesEntity> list = mListAll.get("0");
        // For a type never set, this returns a fresh empty list each call, so adding to it changes
        // nothing stored. For a set type, it returns the stored list itself.
        return list == null ? new ArrayList<NodesEntity>() : list;
    }

    /**
     * The channels of type "1" (the self-stories), read by SelfPlayContainerFragment.
     */
    public List<NodesEntity> getListPlayAll() {
        List<NodesEntity> list = mListAll.get("1");
        return list == null ? new ArrayList<NodesEntity>() : list;
    }

    /**
     * 频道列表：显示所有的筛选项
     */
    public void initListShow(List<NodesEntity> listAll, String entityType) {
        // Only type "0" changes the shown list, and any other type is ignored. The list is copied,
        // so a null listAll makes the copy throw NullPointerException.
        if ("0".equals(entityType)) {
            mListStoryShow = new ArrayList<>(listAll);
        }
    }

    public List<NodesEntity> getListStoryShow() {
        // Returns the live list, not a copy, so callers that change it change what later callers
        // see.
        return mListStoryShow;
    }

    public boolean isUnfold() {
        return mIsUnfold;
    }

    public void setIsUnfold(boolean isUnfold) {
        mIsUnfold = isUnfold;
    }
}

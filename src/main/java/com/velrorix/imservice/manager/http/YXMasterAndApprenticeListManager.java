/*
 * Singleton holding two uid lists, one for masters and one for apprentices, with deletion by uid
 * and type.
 */
package com.velrorix.imservice.manager.http;

import java.util.ArrayList;
import java.util.List;

/**
 * The uids of the current user's masters and apprentices.
 */
public class YXMasterAndApprenticeListManager {
    private static YXMasterAndApprenticeListManager instance;
    private final List<String> mMasters = new ArrayList<>();
    /**
     * Both lists are shared by all callers. remove(Object) drops only the first matching uid, so
     * if a uid was listed twice, one copy stays.
     */
    private final List<String> mApprentices = new ArrayList<>();

    /**
     * Picks the list to delete from: MASTER picks masters, and any other value, null included,
     * picks apprentices. A uid that is absent leaves both lists unchanged.
     */
    public enum Type {
        MASTER, APPRENTICE
    }

    public static YXMasterAndApprenticeListManager getInstance() {
        if (instance == null) {
            synchronized (YXMasterAndApprenticeListManager.class) {
                if (instance == null) {
                    instance = new YXMasterAndApprenticeListManager();
                }
            }
        }
        return instance;
    }

    private YXMasterAndApprenticeListManager() {
    }

    /**
     * 解除师徒关系后从列表中删除
     */
    public void deleteMasterOrApprenticeByUid(String uid, Type type) {
        (type == Type.MASTER ? mMasters : mApprentices).remove(uid);
    }
}

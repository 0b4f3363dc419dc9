/*
 * Singleton holding the person info from the last loaded home page. It is null until first set and
 * is replaced by each later set.
 */
package com.velrorix.imservice.manager.http;

import com.velrorix.JsonBean.HomeInfo;

/**
 * The person whose home page was loaded last.
 */
public class HomeEntityManager {
    private static HomeEntityManager instance;
    private HomeInfo.PersoninfoEntity otherPersoninfo;

    public static HomeEntityManager getInstance() {
        if (instance == null) {
            synchronized (HomeEntityManager.class) {
                if (instance == null) {
                    instance = new HomeEntityManager();
                }
            }
        }
        return instance;
    }

    private HomeEntityManager() {
    }

    /**
     * Keeps the reference as passed, with no copy made.
     */
    public void setOtherPersoninfo(HomeInfo.PersoninfoEntity personinfo) {
        otherPersoninfo = personinfo;
    }
}

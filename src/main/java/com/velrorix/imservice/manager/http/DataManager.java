/*
 * Lazily built singleton that passes square-notice reads and deletes through to DBInterface and
 * relays unread notices to one listener. Construction registers it on the default EventBus, so
 * HttpEvent posts reach onEventMainThread on the main thread. reset drops the listener, database
 * handle and singleton and unregisters, so the next getInstance builds a fresh registered
 * instance.
 */
package com.velrorix.imservice.manager.http;

import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.SquareNoticeEntity;
import com.velrorix.imservice.event.http.HttpEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DataManager {

    private static DataManager instance;
    private DBInterface dbInterface;
    private ISquareNoticeList iSquareNoticeList;

    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    private DataManager() {
        EventBus.getDefault().register(this);
        dbInterface = DBInterface.instance();
    }

    /**
     * Afterwards this object holds a null dbInterface, so callers must fetch a new instance
     * through getInstance.
     */
    public void reset() {
        dbInterface = null;
        instance = null;
        iSquareNoticeList = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * SQUARE_NOTICE_LIST_N, and any event arriving with no listener stored, does nothing.
     */
    public void onEventMainThread(HttpEvent event) {
        switch (event.type) {
            case SQUARE_NOTICE_LIST_Y:
                if (iSquareNoticeList != null) {
                    iSquareNoticeList.haveUnreadItem();
                }
                break;
        }
    }

    /************ 以下接口 *****************/

    public void postSquareNoticeList(ISquareNoticeList iSquareNoticeList) {
        // The argument must be non-null because it is called at once, so a new listener is
        // notified immediately.
        this.iSquareNoticeList = iSquareNoticeList;
        this.iSquareNoticeList.haveUnreadItem();
    }

    public interface ISquareNoticeList {
        //有未读项
        void haveUnreadItem();
    }

    public long haveUnreadSquareNotice() {
        return dbInterface.haveUnreadSquareNotice();
    }

    public List<SquareNoticeEntity> loadAllSquareNoticeEntity(){
        return dbInterface.loadAllSquareNoticeEntity();
    }

    public void setSquareNoticeEntityIsRead(SquareNoticeEntity squareNoticeEntity){
    }

    public void deleteSquareNoticeEntity(SquareNoticeEntity squareNoticeEntity){
        dbInterface.deleteSquareNoticeEntity(squareNoticeEntity);
    }
}

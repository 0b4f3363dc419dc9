package com.im.basemng;

import com.im.apiutils.ClientManager;
import com.im.model.ManagerModel;
import com.squareup.okhttp.Request;
import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.SquareNoticeEntity;
import com.velrorix.JsonBean.SquareNoticeListJsonBean;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表连接管理
 */
public class CommentsManager extends ManagerModel {

    private long mLastTime = 0;
    private DBInterface mDb;
    private List<SquareNoticeEntity> mCommentList;


    private static volatile CommentsManager mInstance;

    /**
     * 单实例
     */
    public static CommentsManager getInstance() {
        synchronized (CommentsManager.class) {
            if (mInstance == null) {
                mInstance = new CommentsManager();
            }
        }
        return mInstance;
    }

    private CommentsManager() {
        mDb = DBInterface.instance();
        mCommentList = new ArrayList<>();
    }

    public List<SquareNoticeEntity> getCommentList() {
        return mCommentList;
    }

    @Override
    public void onLoginOut() {
        // 断开MsgServer
        mImClient.disconnect();
        mCommentList.clear();

        if (mObserver != null) {
            mObserver.sendEmptyMessage(1011);
        }
    }

    @Override
    public int getMsgCount() {
        int no = 0;
        for (SquareNoticeEntity squareNoticeEntity : mCommentList) {
            if (!squareNoticeEntity.getIsRead() && squareNoticeEntity.getTimeCount() > mLastTime) {
                no++;
            }
        }
        return no;
    }


    public void setReadTime() {
        if (!mCommentList.isEmpty()) {
            SquareNoticeEntity squareNoticeEntity = mCommentList.get(0);
            if (squareNoticeEntity.getTimeCount() > mLastTime) {
                mLastTime = squareNoticeEntity.getTimeCount();
            }
        }

    }

    public void loadDbList() {
        List<SquareNoticeEntity> temp = mDb.loadAllSquareNoticeEntity();
        if (temp != null) {
            mCommentList.clear();
            mCommentList.addAll(temp);
            if (mObserver != null) {
                mObserver.sendEmptyMessage(1011);
            }
        } else {
            if (mObserver != null) {
                mObserver.sendEmptyMessage(1014);
            }
        }
    }

    /**
     * 获取广场通知列表
     */
    public void getSquareNoticeList() {
        ClientManager.getInstance().get("http://api.example/api/v3/topic/notify/list?uid=" + LoginManager.getInstance().getLoginUid(null), new ClientManager.ClientResponse<SquareNoticeListJsonBean>() {
            @Override
            public Type getType() {
                return SquareNoticeListJsonBean.class;
            }

            @Override
            public void onSucess(final SquareNoticeListJsonBean result) {
                List<SquareNoticeEntity> temp;
                if (result == null || (temp = result.getSquareNoticeList()) == null || temp.isEmpty()) {
                    if (mObserver != null) {
                        mObserver.sendEmptyMessage(1014);
                    }
                    return;
                }
                mCommentList.addAll(0, temp);


                // 出发通知
                if (mObserver != null) {
                    mObserver.sendEmptyMessage(1012);
                }

                // 更新本地DB
                try {
                    mDb.batchInsertSquareNoticeEntity(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int retCode, String retMsg) {
            }

            @Override
            public void onFailed(Request request, IOException e) {
            }
        });
    }

    public void openComment(SquareNoticeEntity squareNoticeEntity) {
        List<SquareNoticeEntity> temp = new ArrayList<>();
        for (SquareNoticeEntity squareNotice : mCommentList) {
            if (squareNotice.equals(squareNoticeEntity)) {
                squareNotice.setIsRead("1");
                temp.add(squareNotice);
                break;
            }
        }
        if (!temp.isEmpty()) {
            mDb.setSquareNoticeEntityIsRead(temp);
            if (mObserver != null) {
                mObserver.sendEmptyMessage(1012);
            }
        }
    }

    public void removeEntity(SquareNoticeEntity squareNoticeEntity) {
        mCommentList.remove(squareNoticeEntity);
        mDb.deleteSquareNoticeEntity(squareNoticeEntity);
        if (mObserver != null) {
            mObserver.obtainMessage(1003, 1, 0).sendToTarget();
        }
    }
}

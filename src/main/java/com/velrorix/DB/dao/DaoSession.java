/*
 * Builds one DAO per table over a shared database, each from its own copy of the config DaoMaster
 * registered, and exposes them through getters. Cloning gives each session its own identity scope,
 * the entity cache of the type chosen in DaoMaster.newSession, while the table metadata stays the
 * same. registerDao maps every entity class to its DAO so the session's generic calls reach the
 * right one.
 */
package com.velrorix.DB.dao;

import android.database.sqlite.SQLiteDatabase;

import com.velrorix.DB.entity.InfoConEntity;
import com.velrorix.DB.entity.ApplyGroupEntity;
import com.velrorix.DB.entity.SquareNoticeEntity;
import com.velrorix.DB.entity.ExpressionEntity;
import com.velrorix.DB.entity.StoryBookMarkEntity;
import com.velrorix.DB.entity.GroupAnnouncementEntity;
import com.velrorix.DB.entity.LastChatEntity;
import com.velrorix.DB.entity.NodesEntity;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One cloned config per table, each carrying this session's identity scope.
     */
    private final DaoConfig infoConDaoConfig;
    private final DaoConfig applyGroupDaoConfig;
    private final DaoConfig squareNoticeDaoConfig;
    private final DaoConfig expressionDaoConfig;
    private final DaoConfig storyBookMarkDaoConfig;
    private final DaoConfig groupAnnouncementDaoConfig;
    private final DaoConfig lastChatDaoConfig;
    private final DaoConfig nodesDaoConfig;

    /**
     * Built once in the constructor, so each getter returns the same DAO for the whole life of the
     * session.
     */
    private final InfoConDao infoConDao;
    private final ApplyGroupDao applyGroupDao;
    private final SquareNoticeDao squareNoticeDao;
    private final ExpressionDao expressionDao;
    private final StoryBookMarkDao storyBookMarkDao;
    private final GroupAnnouncementDao groupAnnouncementDao;
    private final LastChatDao lastChatDao;
    private final NodesDao nodesDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's cache apart from the shared map; initIdentityScope then
        // attaches a new cache of the requested type, so sessions do not share cached entities.
        infoConDaoConfig = daoConfigMap.get(InfoConDao.class).clone();
        infoConDaoConfig.initIdentityScope(type);

        applyGroupDaoConfig = daoConfigMap.get(ApplyGroupDao.class).clone();
        applyGroupDaoConfig.initIdentityScope(type);

        squareNoticeDaoConfig = daoConfigMap.get(SquareNoticeDao.class).clone();
        squareNoticeDaoConfig.initIdentityScope(type);

        expressionDaoConfig = daoConfigMap.get(ExpressionDao.class).clone();
        expressionDaoConfig.initIdentityScope(type);

        storyBookMarkDaoConfig = daoConfigMap.get(StoryBookMarkDao.class).clone();
        storyBookMarkDaoConfig.initIdentityScope(type);

        groupAnnouncementDaoConfig = daoConfigMap.get(GroupAnnouncementDao.class).clone();
        groupAnnouncementDaoConfig.initIdentityScope(type);

        lastChatDaoConfig = daoConfigMap.get(LastChatDao.class).clone();
        lastChatDaoConfig.initIdentityScope(type);

        nodesDaoConfig = daoConfigMap.get(NodesDao.class).clone();
        nodesDaoConfig.initIdentityScope(type);

        // Every DAO is built from its prepared config and given this session as its owner.
        infoConDao = new InfoConDao(infoConDaoConfig, this);
        applyGroupDao = new ApplyGroupDao(applyGroupDaoConfig, this);
        squareNoticeDao = new SquareNoticeDao(squareNoticeDaoConfig, this);
        expressionDao = new ExpressionDao(expressionDaoConfig, this);
        storyBookMarkDao = new StoryBookMarkDao(storyBookMarkDaoConfig, this);
        groupAnnouncementDao = new GroupAnnouncementDao(groupAnnouncementDaoConfig, this);
        lastChatDao = new LastChatDao(lastChatDaoConfig, this);
        nodesDao = new NodesDao(nodesDaoConfig, this);

        // Lets the inherited generic methods, which take an entity or entity class, find the
        // matching DAO.
        registerDao(InfoConEntity.class, infoConDao);
        registerDao(ApplyGroupEntity.class, applyGroupDao);
        registerDao(SquareNoticeEntity.class, squareNoticeDao);
        registerDao(ExpressionEntity.class, expressionDao);
        registerDao(StoryBookMarkEntity.class, storyBookMarkDao);
        registerDao(GroupAnnouncementEntity.class, groupAnnouncementDao);
        registerDao(LastChatEntity.class, lastChatDao);
        registerDao(NodesEntity.class, nodesDao);
    }

    public InfoConDao getInfoConDao() {
        return infoConDao;
    }

    public SquareNoticeDao getSquareNoticeDao() {
        return squareNoticeDao;
    }

    public ExpressionDao getExpressionDao() {
        return expressionDao;
    }

    public StoryBookMarkDao getStoryBookMarkDao() {
        return storyBookMarkDao;
    }

    public GroupAnnouncementDao getGroupAnnouncementDao() {
        return groupAnnouncementDao;
    }

    public LastChatDao getLastChatDao() {
        return lastChatDao;
    }

    public NodesDao getNodesDao() {
        return nodesDao;
    }

}

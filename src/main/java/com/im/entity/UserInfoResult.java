package com.im.entity;

import com.velrorix.cartoon.UserInfoModel;
import com.velrorix.entity.HomeGridEntity;

import java.util.List;

/**
 * Profile info plus a list of home grid entries.
 */
public class UserInfoResult extends EnResultBase {
    public UserInfoModel.InfoType info;
    public List<HomeGridEntity> grid;
}

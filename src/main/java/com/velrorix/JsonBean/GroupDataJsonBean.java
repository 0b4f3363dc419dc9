/*
 * Holds one GroupData in the field groupInfo, alongside whatever EnResultBase carries.
 */
package com.velrorix.JsonBean;

import com.im.entity.EnResultBase;

public class GroupDataJsonBean extends EnResultBase {
    private GroupData groupInfo;

    public void setGroupData(GroupData groupData){
        groupInfo = groupData;
    }
    public GroupData getGroupData(){
        return groupInfo;
    }
}

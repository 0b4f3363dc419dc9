package com.velrorix.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.velrorix.DB.entity.AddFriendEntity;
import com.velrorix.DB.entity.ApplyGroupEntity;

import java.util.List;

public class DataUtils {

	private DataUtils(){
		
	}
	
	public static List<ApplyGroupEntity> getApplyGroupEntityFamily(Context context){
		return getApplyGroupEntity(context,"family");
	}
	
	public static int getUnReadCountApplyGroupEntity(List<ApplyGroupEntity> groupEntities){
		int unReadCount = 0;
		if (null != groupEntities && ! groupEntities.isEmpty()) {
			
			for (ApplyGroupEntity item : groupEntities) {
				boolean agree = Boolean.parseBoolean(item.getAgree());
				if (!agree) {
					unReadCount++;
				}

			}
		}
		return unReadCount;
	}
	
	public static List<ApplyGroupEntity> getApplyGroupEntityStory(Context context){
		return getApplyGroupEntity(context,"story");
	}
	
	public static List<ApplyGroupEntity> getApplyGroupEntity(Context context,String entityType){
		try {
			DbUtils db = DbUtils.create(context);
			List<ApplyGroupEntity> groupEntities = db.findAll(Selector
																.from(ApplyGroupEntity.class)
																.where(WhereBuilder.b("entityType", "=", entityType)));
			if (null != groupEntities && !groupEntities.isEmpty()) {
				return groupEntities;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static List<AddFriendEntity> getAddFriendEntityList(Context context){
		List<AddFriendEntity> friendEntities = null;
		try {
			DbUtils db = DbUtils.create(context);
			friendEntities = db.findAll(Selector.from(AddFriendEntity.class).where("agree", "=", "false"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return friendEntities;
	}
	
	public static int getUnReadCountAddFriendEntity(List<AddFriendEntity> friendEntities){
		int unReadCount = 0;
		if (null != friendEntities && ! friendEntities.isEmpty()) {
			for (AddFriendEntity item : friendEntities) {
				boolean agree = Boolean.parseBoolean(item.getAgree());
				if (!agree) {
					unReadCount++;
				}
			}
		}
		return unReadCount;
	}

}

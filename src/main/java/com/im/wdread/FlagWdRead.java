package com.im.wdread;

/** 文斗消息常量 **/
public interface FlagWdRead {
    /** 类目选择界面返回 **/
    final static int Flag_Types_Open = 1000;
    /** 故事/道具角色的选择 **/
    final static int Flag_Role_Open = 1002;

    /** 其他阅读操作界面的返回 **/
    final static int Flag_Read_Open = 1003;
    /** 打开编辑界面 **/
    final static int Flag_Edit_Open = 1001;
    /** 编辑界面返回保存**/
    final static int Flag_Edit_Save = 1004;
    /** 发布 **/
    final static int Flag_Edit_Publish = 1005;
    /** 添加新角色 **/
    final static int Flag_Role_Add = 1006;
    /** 编辑角色 **/
    final static int Flag_Role_Edit = 1007;
    /** 删除角色 **/
    final static int Flag_Role_Delete = 1008;
    /** 修改小说图片 **/
    final static int Flag_Edit_Photo = 1009;
}

/*
 * Carries a result string, a describe message and a list of ApplyRoleEntity records. The setters
 * and getters do no checks or conversion, and the setter stores the caller's list reference as
 * given.
 */
package com.velrorix.JsonBean;

import com.velrorix.DB.entity.ApplyRoleEntity;

import java.util.List;

public class MyRoleAuditsJsonBean {
    private String result;
    private String describe;//操作结果描述信息。
    /**
     * Returned as the same reference that setList received, so a change made through either side
     * shows in both.
     */
    private List<ApplyRoleEntity> list;


    public void setResult(String result){
        this.result = result;
    }
    public void setDescribe(String describe){
        this.describe = describe;
    }
    public void setList(List<ApplyRoleEntity> list){
        this.list = list;
    }
    public String getResult(){
        return this.result;
    }
    public String getDescribe(){
        return this.describe;
    }
    public List<ApplyRoleEntity> getList(){
        return this.list;
    }

}

/*
 * Plain data holder for one home-grid item: public fields with no logic, set and read directly by
 * other code.
 */
package com.velrorix.entity;

public class HomeGridEntity {
    /**
     * 统计
     */
    public int count;
    /**
     * 图标url
     */
    public String icon;
    public String q_icon;
    /**
     * 状态
     */
    public String state;
    /**
     * 副标题
     */
    public String subtitle;
    /**
     * 标题
     */
    public String title;
    /**
     * 类型
     */
    public String type;
    /**
     * url
     */
    public String url;
}

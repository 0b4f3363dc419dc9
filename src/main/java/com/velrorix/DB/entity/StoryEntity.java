/*
 * Extends StoryParentEntity with a list of maps, each holding the "groupid" and "title" strings
 * read from one element of a JSON array. setGroupList appends rather than replaces, so repeated
 * calls accumulate entries. A malformed element stops the loop and keeps the entries added before
 * it.
 */
package com.velrorix.DB.entity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class StoryEntity extends StoryParentEntity{
	private ArrayList<HashMap> groupMapList;
	
	public StoryEntity(){
		groupMapList=new ArrayList<HashMap>();
	}
	public void setGroupList(JSONArray array) {
		try {
			for (int i = 0; i < array.length(); i++) {
				HashMap<String,String> map =new HashMap<String, String>();
				map.put("groupid", array.getJSONObject(i).getString("groupid"));
				map.put("title", array.getJSONObject(i).getString("title"));
				groupMapList.add(map);
			}
		} catch (Exception e) {
		     e.printStackTrace();
		}  
	}
	public ArrayList<HashMap> getGroupMapList() {
		return groupMapList;
	}
	
}

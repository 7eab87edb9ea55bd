/*
 * One submitted reply to an oral homework, built from a JSON object. The integers 1 and 0 become
 * the repaired and creator flags, and createTimeStamp is converted from seconds to milliseconds. A
 * null object leaves every field at its default, content included.
 */
package com.cyvorio.fs.modules.detail.beans;

import com.cyvorio.fs.modules.messages.beans.DetailContentBean;

import org.json.JSONObject;

public class OralWorkCommitParentBean {
	
	public String headUrl;
	
	public String name;
	
	public boolean repaired;
	
	public String id;
	
	public boolean  creater;
	
	/**
	 * 提交的内容
	 */
	public DetailContentBean content;
	
	/**
	 * 发布时间
	 */
	public long createTime;
	
	public OralWorkCommitParentBean(JSONObject jsonObject) {
		
		if(jsonObject != null){
			headUrl = jsonObject.optString("headUrl");
			name = jsonObject.optString("name");
			repaired = jsonObject.optInt("repair") == 1;
			id = jsonObject.optString("id");
			creater = jsonObject.optInt("isCreater") == 1;
			String jsonString = jsonObject.optString("content");
			content = new DetailContentBean(jsonString);
			createTime = jsonObject.optLong("createTimeStamp");
			createTime = 1000 * createTime;
		}
	}
}

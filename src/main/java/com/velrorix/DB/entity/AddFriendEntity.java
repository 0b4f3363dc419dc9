/*
 * Describes one incoming friend request as a person profile kept in the local xUtils database, and
 * fetches that profile from the server. getAddFriendEntity posts the two ids and builds an entity
 * from the "personinfo" object, with agree set to "false" and the current time in seconds. It
 * saves the entity only when no not-yet-agreed row for the same uid exists. After a save it
 * refreshes NoticeManager's list and sends the handler what=100 with arg1=uid and arg2=pid. A
 * server result other than "1", or a network failure, sends 101.
 */
package com.velrorix.DB.entity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.im.basemng.NoticeManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.utils.DateUtil;

import org.json.JSONObject;

public class AddFriendEntity {
	/**
	 * The duplicate lookup matches the literal string "false", so this field must hold exactly
	 * "false" or "true" and no other spelling.
	 */
	private String agree;//false 未同意；true已同意
	
	private String uid;
	private String portrait;
	private String nickname;
	private String gender;
	private String age;
	private String intro;
	private String likeStorys;
	/**
	 * Seconds as a decimal string, taken from DateUtil.getTimes()/1000 when the entity is built.
	 */
	private String time;
	/**
	 * xUtils DbUtils takes an int field named id as the table key when no key annotation is
	 * present.
	 */
	private int id;
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getPortrait() {
		return portrait;
	}
	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getLikeStorys() {
		return likeStorys;
	}
	public void setLikeStorys(String likeStorys) {
		this.likeStorys = likeStorys;
	}
	public void setId(int id){
		this.id=id;
	}
	public int getId(){
		return id;
	}
	
	
	public String getAgree() {
		return agree;
	}
	public void setAgree(String agree) {
		this.agree = agree;
	}
	
	/**
	 * Runs asynchronously, and the handler gets at most one message. It gets none when parsing or
	 * the database throws, or when a pending request for that person is already stored.
	 */
	public static void getAddFriendEntity(final int uid,final int pid,final int groupid,final Handler handler,final Context context){
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", ""+uid);
		params.addBodyParameter("personid", ""+pid);
		params.addBodyParameter("token", "2");
		HttpUtils httpUtils= new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetPersonInfo", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject result = new JSONObject(responseInfo.result);
					if(result.getString("result").equals("1")){
						AddFriendEntity entity = new AddFriendEntity();
						JSONObject personinfo = result.getJSONObject("personinfo");
						entity.setAgree("false");
						entity.setAge(personinfo.get("age").toString());
						entity.setGender(personinfo.get("gender").toString());
						// The stored uid is the profile's "id", not the uid argument, so the
						// duplicate check keys on the person returned by the server.
						entity.setUid(personinfo.get("id").toString());
						entity.setIntro(personinfo.get("intro").toString());
						entity.setLikeStorys(personinfo.get("likeStorys").toString());
						entity.setNickname(personinfo.get("nickname").toString());
						entity.setPortrait(personinfo.get("portrait").toString());
						entity.setTime(""+DateUtil.getTimes()/1000);//存秒
						DbUtils db=DbUtils.create(context);

						// Only unagreed rows count, so a person whose earlier request was agreed
						// can still create a new pending row.
						AddFriendEntity temp = db.findFirst(Selector.from(AddFriendEntity.class).where("uid", "=", entity.getUid()).and("agree", "=", "false"));
						
						if(temp==null){
							db.save(entity);
							NoticeManager.getInstance().getWebList();

							Message message = new Message();
							message.what=100;
							message.arg1=uid;
							message.arg2=pid;
							handler.sendMessage(message);
						}
					}else{
						handler.sendEmptyMessage(101);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(101);
			}
		});
		
	}
}

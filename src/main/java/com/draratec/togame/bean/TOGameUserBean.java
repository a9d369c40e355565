/*
 * Parcelable user record holding identity, registration and group values, session, sign, password
 * and access token. The password is transient, so the account history that Gson writes keeps none.
 * Its equality and hash depend only on uid, so two records with the same uid count as one, for
 * example as keys in a HashMap.
 */
package com.draratec.togame.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 用户信息类
 */
public class TOGameUserBean implements Parcelable{
	 /**
	  * Reads the ten fields in exactly the order writeToParcel writes them, mixing strings, ints
	  * and a long. Any change must be made in both methods.
	  */
	 public TOGameUserBean(Parcel in) {
		uid = in.readString();
		username = in.readString();
		reg_type = in.readInt();
		group_id = in.readInt();
		session = in.readString();
		user_state = in.readInt();
		time = in.readLong();
		sign = in.readString();
		password = in.readString();
		accesstoken = in.readString();
	}

	public static final Creator<TOGameUserBean> CREATOR = new Creator<TOGameUserBean>() {
		@Override
		public TOGameUserBean createFromParcel(Parcel in) {
			return new TOGameUserBean(in);
		}

		@Override
		public TOGameUserBean[] newArray(int size) {
			return new TOGameUserBean[size];
		}
	};

	/**
	 * No-arg constructor for building an empty record that is then filled in with the setters.
	 */
	public TOGameUserBean() {

	}
	private String uid;
	private String username;
	private int reg_type;
	private int group_id;
	private String session;
	private int user_state;
	private long time;
	private String sign;
	private transient String password;
	private String accesstoken;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getReg_type() {
		return reg_type;
	}

	public void setReg_type(int reg_type) {
		this.reg_type = reg_type;
	}

	public int getGroup_id() {
		return group_id;
	}

	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public int getUser_state() {
		return user_state;
	}

	public void setUser_state(int user_state) {
		this.user_state = user_state;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAccesstoken() {
		return accesstoken;
	}

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}


	/**
	 * Two records are equal when their uid strings match, whatever their other fields hold; two
	 * null uids match. Arguments that are not TOGameUserBean fall back to identity comparison.
	 * Each call also prints the other record's uid to standard output.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof TOGameUserBean ){
			TOGameUserBean name = (TOGameUserBean)obj;
			System.out.println("equal"+ name.uid);
			return TextUtils.equals(this.uid, name.uid);
		}else{
			return super.equals(obj);
		}
	}
	/**
	 * Hashes uid alone so that it stays consistent with equals; a null uid hashes to 0. Prints uid
	 * on each call.
	 */
	@Override
	public int hashCode() {
		System.out.println("Hash"+uid);
		return uid == null ? 0 : uid.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The password and access token are written into the Parcel along with the other fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(username);
		dest.writeInt(reg_type);
		dest.writeInt(group_id);
		dest.writeString(session);
		dest.writeInt(user_state);
		dest.writeLong(time);
		dest.writeString(sign);
		dest.writeString(password);
		dest.writeString(accesstoken);
	}
}

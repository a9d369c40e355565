/*
 * A game role as the server stores it: user, server, role id and name, and the role's figures.
 */
package com.draratec.togame.bean;

/**
 * A game role with its user, server, role id and name, its figures and remarks, all held as
 * strings with a getter and setter each; the create-role and enter-game callbacks hand one to
 * their listener.
 */
public class TOGameSDKRoleBean {
	/**
	 * Field names match the reply's keys, underscores included, because the reply is parsed by
	 * field name; renaming a field leaves it null.
	 */
	private String uid;
	private String sid;
	private String role_id;
	private String role_name;
	/**
	 * The vip, level, tili, money and balance figures stay text, so any reader that needs a number
	 * must parse it and handle a null.
	 */
	private String vip;
	private String level;
	private String tili;
	private String money;
	private String balance;
	private String remarks;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getRole_id() {
		return role_id;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public String getRole_name() {
		return role_name;
	}

	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getTili() {
		return tili;
	}

	public void setTili(String tili) {
		this.tili = tili;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}

/*
 * Holds a member's username, balance, offline score and profile image url; being Serializable, it
 * can travel in Intent extras.
 */
package cn.zenteria.mobile.isopen.model.member;

import java.io.Serializable;

/**
 * 会员信息
 */
public class MemberInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String username;
	private double balance;
	private double offlineScore;
	private String profileImageUrl;

	public String getUsername() {
		return username;
	}

	public double getBalance() {
		return balance;
	}

	public double getOfflineScore() {
		return offlineScore;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}
}

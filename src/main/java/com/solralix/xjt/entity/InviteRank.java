/*
 * Holds three invite values that the constructor sets once and that never change. Because it is
 * Serializable, it can be passed in an Intent or a Bundle.
 */
package com.solralix.xjt.entity;

import java.io.Serializable;

/**
 * The points of an invite: what the inviter and the invited user get, and the days a new user has
 * to claim them.
 */
public class InviteRank implements Serializable {
	private int inviteScore;
	private int invitedScore;
	private int expireDay;

	public InviteRank(int inviteScore, int invitedScore, int expireDay) {
		this.inviteScore = inviteScore;
		this.invitedScore = invitedScore;
		this.expireDay = expireDay;
	}

	public int getInviteScore() {
		return inviteScore;
	}

	public int getInvitedScore() {
		return invitedScore;
	}

	public int getExpireDay() {
		return expireDay;
	}
}

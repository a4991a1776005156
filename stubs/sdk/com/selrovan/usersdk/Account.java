/* Stand-in for the sign-in SDK's account (com.selrovan.usersdk.Account, not served). */
package com.selrovan.usersdk;

public class Account {
	public long userId;
	public String ticket;
	public String userName;

	public Account(long userId, String ticket, String userName) {
		this.userId = userId;
		this.ticket = ticket;
		this.userName = userName;
	}
}

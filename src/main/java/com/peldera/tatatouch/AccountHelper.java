/*
 * Looks up the device's accounts of type com.google through AccountManager and returns the first
 * one's name, or the literal text "Email Not Found" when the device has no such account.
 */
package com.peldera.tatatouch;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

	public class AccountHelper {
	
	static String getAccountEmail(Context context) {  
	    final Account account = findGoogleAccount(AccountManager.get(context));  
	    return ((account == null) ? "Email Not Found" : account.name);  
	}  

	private static Account findGoogleAccount(final AccountManager accMgr) {  
	    final Account[] accounts = accMgr.getAccountsByType("com.google");  
	    final Account account;  
	    if(accounts.length > 0)  
	        account = accounts[0];  
	        else  
	            account = null;  
	    return account;  
	}

}

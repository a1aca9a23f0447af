/*
 * Reports whether the device holds at least one account of the "com.google" type, by asking
 * AccountManager for accounts of that type.
 */
package com.peldaren.SummonAuntie.helpers;

import android.accounts.AccountManager;
import android.content.Context;

public class GoogleAccountHelper 
{
	private Context mContext;
	
	public GoogleAccountHelper(Context context)
	{
		mContext = context;
	}
	
	public boolean hasGoogleAccounts()
	{
		boolean result = AccountManager.get(mContext).getAccountsByType("com.google").length > 0;
		return (result);
	}
}

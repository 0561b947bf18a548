/*
 * Reads identity and build facts from the device: a default account name taken from the registered
 * accounts or the phone number, the line-one phone number with a leading plus sign, and the app's
 * version code.
 */
package com.jd.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class PhoneUtil
{
    /**
     * Prefers an email account, then the phone number, and otherwise returns an empty string, so
     * the result is never null.
     */
    public static String getDefaultAccount(Context context)
    {
        String account = getAccount(context);
        String phone = getPhoneNumber(context);

        if (account == null)
        {
            if (phone != null && !"".equals(phone))
            {
                account = phone;
            }
            else
            {
                account = "";
            }
        }

        return account;
    }

    public static String getAccount(Context context)
    {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccounts();

        // Two passes: the first returns a Gmail address if one exists, and only then does the
        // second accept any email-shaped account name.
        for (Account account : accounts)
        {
            if (StringUtil.isEmail(account.name) && account.name.endsWith("@gmail.com"))
                return account.name;
        }
        
        for (Account account : accounts)
        {
            if (StringUtil.isEmail(account.name))
                return account.name;
        }

        return null;
    }

    public static String getPhoneNumber(Context mContext)
    {
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = null;

        try
        {
            String tmpNumber = mTelephonyMgr.getLine1Number();
            // Numbers are normalised to start with "+": a number already starting with "+" is kept
            // as it is, any other gets "+" put in front.
            if (tmpNumber != null && !"".equals(tmpNumber))
            {
                if (tmpNumber.startsWith("+"))
                {
                    phoneNumber = mTelephonyMgr.getLine1Number();
                }
                else
                {
                    phoneNumber = "+" + tmpNumber;
                }
            }
        }
        catch (Exception e)
        {
        }

        return phoneNumber;
    }
    
    /**
     * Returns the versionCode of the running package, or 0 if the package manager cannot find it.
     */
    public static int getAppVersionCode(Context context)
    {
    	PackageManager nPackageManager = context.getPackageManager();  
    	PackageInfo nPackageInfo;
    	int nVersion = 0;
		try {
			nPackageInfo = nPackageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			nVersion = nPackageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}  
    	
    	return nVersion;
    }
}

/*
 * Keeps a process-wide stack of activities for bulk finishing, along with helpers for screen
 * position, a stored six-digit counter, zero padding, amount formatting and hex conversion.
 * Callers get the shared instance from getInstance and register each activity with push. Later,
 * finishAllExcept walks the stack from the top and removes each activity it finishes. The stack is
 * created on the first push, so size and finishAllExcept treat a never-used instance as empty.
 */
package com.rennemex.dspsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;

import java.text.DecimalFormat;
import java.util.Stack;

public final class ActivityStack {
	private static ActivityStack instance;
	private Stack<Activity> activities;
	
	private ActivityStack() {
		
	}
	
	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}
	
	public void push(Activity act) {
		if (activities == null) {
			activities = new Stack<Activity>();
		}
		activities.add(act);
	}
	
	/**
	 * Walks from the newest entry downwards, so removing the current entry inside finishActivity
	 * never shifts entries still to be visited. Every activity whose exact class differs from cls
	 * is finished, subclasses included. The 300 ms pause runs only before the bottom entry is
	 * finished.
	 */
	public void finishAllExcept(Class<?> cls) {
		if (activities != null && activities.size() > 0) {			
			for (int idx = activities.size() - 1; idx >= 0; idx--) {
				if (!activities.get(idx).getClass().equals(cls)) {
					if (idx == 0) {
						SystemClock.sleep(300);
					}
					finishActivity(activities.get(idx));
				}
			}
		}
	}
	
	private void finishActivity(Activity activity) {
		if (activity != null) {			
			// Sends the key code to the activity's own onKeyDown with a null event, then drops the
			// activity from the stack. What happens next is up to the activity.
			activity.onKeyDown(45058, null);
			activities.remove(activity);
		}
	}
	
	public int size(){
		return activities == null ? 0 : activities.size();
	}
	
	public float getScreenY(View v){
		int[] ls = { -1, -1 };
		// Only the vertical coordinate is returned, in screen pixels.
		v.getLocationOnScreen(ls);
		return ls[1];
	}
	
	/**
	 * 生成交易流水号
	 * @param ctx
	 * @param refresh 是否刷新
	 * @return
	 */
	public String nextTransactionNo(Context ctx,boolean refresh){
		long transactionNo = 0;
		SharedPreferences sp = ctx.getSharedPreferences("PaySdkQuickPass", Activity.MODE_PRIVATE);
		// Reads the stored counter and increments it only when refresh is set. The value is always
		// written back, as an absolute value, with isUpdate cleared.
		transactionNo = sp.getLong("pAYtRAnSLOgNo", 0);
		if(refresh){
			transactionNo++;
		}
		String transactionNoStr = String.valueOf(transactionNo);
		// The text is left-padded to six digits or cut to its last six. Stored 41 with refresh
		// gives 42 and "000042", while 1234567 gives "234567"; the stored long itself is not
		// wrapped.
		while (transactionNoStr.length() < 6) {
			transactionNoStr = "0" + transactionNoStr;
		}
		if (transactionNoStr.length() > 6) {
			transactionNoStr = transactionNoStr.substring(transactionNoStr.length() - 6);
		}
		SharedPreferences.Editor edi = sp.edit();
		edi.putLong("pAYtRAnSLOgNo", Math.abs(transactionNo));
		edi.putBoolean("isUpdate", false);
		edi.commit();
		return transactionNoStr;
	}
	/**
	 * 补齐12位
	 * @param str
	 * @return
	 */
	public String padTo12(String str){
		// Left-pads with zeros, so "123" becomes "000000000123". Strings of 12 or more characters
		// come back unchanged.
		while (str.length() < 12) {
			str = "0" + str;
		}
		return str;
	}
	
	public String formatAmount(String str){
		if(str == null || str.length() == 0){
			return "0.00";
		}
		try {
			// Treats the input as hundredths: "12345" becomes "123.45" and "5" becomes "0.05". Any
			// parse failure yields "0.00".
			double amount = Double.parseDouble(str) / 100;
			DecimalFormat df2 = new DecimalFormat("##0.00");
			return df2.format(amount);
		} catch (Exception e) {
			return "0.00";
		}
	}
	
	public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        for (byte b : bytes) {
            
            // Masking with 0xff turns the signed byte into 0..255, so -1 prints as "ff".
            // Single-digit values get a leading zero, so each byte yields exactly two lowercase
            // characters.
            int v = b & 0xff;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }
	
	public static byte[] hexToBytes(String hexString) {

        if (hexString == null) {
            return null;
        }
        // Odd-length input cannot be paired into bytes and returns null.
        if (hexString.length() % 2 != 0) {
            return null;
        }

        byte[] encrypted = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            int c1 = (int) hexString.charAt(i * 2);
            int c2 = (int) hexString.charAt(i * 2 + 1);
            byte tmp1 = (byte) -1;
            byte tmp2 = -1;
            // Each character is mapped by ASCII range: '0'-'9' to 0-9, and 'a'-'f' or 'A'-'F' to
            // 10-15. Anything else stays -1 and makes the whole call return null. For "0aFF" the
            // result is {0x0A, (byte) 0xFF}.
            if ((c1 >= 48) && (c1 <= 57))
                tmp1 = (byte) (c1 - 48);
            if ((c1 >= 97) && (c1 <= 102))
                tmp1 = (byte) (c1 - 97 + 10);
            if ((c1 >= 65) && (c1 <= 70))
                tmp1 = (byte) (c1 - 65 + 10);
            if ((c2 >= 48) && (c2 <= 57))
                tmp2 = (byte) (c2 - 48);
            if ((c2 >= 97) && (c2 <= 102))
                tmp2 = (byte) (c2 - 97 + 10);
            if ((c2 >= 65) && (c2 <= 70))
                tmp2 = (byte) (c2 - 65 + 10);
            if ((tmp1 >= 0) && (tmp2 >= 0))
                encrypted[i] = (byte) (((int) (tmp1 << 4)) + (int) tmp2);
            else {
                return null;
            }
        }
        return encrypted;
    }
	
}

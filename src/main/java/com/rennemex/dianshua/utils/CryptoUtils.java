/*
 * Holds one lazily created shared instance whose counter and cached date and time strings advance
 * only while updating is enabled, so setTransLogUpdate(false) makes later calls return the last
 * values. pwdRSA separately builds a length-prefixed, timestamped password block for RSA
 * encryption.
 */
package com.rennemex.dianshua.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CryptoUtils {
	private static CryptoUtils instance = null ;
	private CryptoUtils(){}
	public static CryptoUtils getInstance(){
		if ( instance == null ){
			instance = new CryptoUtils();
		}
		return instance ;
	}
	/////////////////////////////////////////////////////////////
	//交易流水号、交易时间
	private long transLog = 0 ;
	private String  transTime; 
	private String  transDate;
	private boolean bUpdateLogNo= true ; 
	public String getTransTime() {
		if ( bUpdateLogNo){
			SimpleDateFormat df = new SimpleDateFormat("HHmmss");//设置日期格式 
			transDate = df.format(new Date());// 获取当前本地时间  
		}
		return transDate;
	}

	public String getTransDate() {
		if ( bUpdateLogNo){
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");//设置日期格式 
			transTime = df.format(new Date());// 获取当前本地日期  
		}
		return transTime;
	}

	public  String getTransLogNo() {
		if ( bUpdateLogNo){
			transLog++ ;
			if ( transLog  < 0 ){
				transLog = -transLog ;
			}	
		}
		// Negating handles a wrap to negative; the value is zero-padded to six digits and only the
		// last six are kept, e.g. 7 gives "000007" and 1234567 gives "234567".
		String stemp = Long.toString(transLog);
		while( stemp.length() < 6 ){
			stemp = "0" + stemp ; 
		}
		int len  = stemp.length() ; 
		return stemp.substring(len-6, len);
	}
	public void setTransLogUpdate(boolean bUpdateLog){
		bUpdateLogNo = bUpdateLog ; 
	}
	///////////////////////////////////////////////////////////////

	/**
	 * 公钥加密方法(RSA)
	 */
	public static final String pwdRSA(final String pwd,final String serialNo,final String modulus) {
		final RSAHelper rsaHelper = new RSAHelper();
		// The prefix is zeros plus the password length, e.g. length 6 gives "0000000006" and 12
		// gives "0000000012", so one- and two-digit lengths both give ten characters; the
		// yyyyMMddHHmmss clock and serialNo are appended before encryption with modulus.
		String pwdRand = Integer.toString(pwd.length());
		// 密码长度的位数为奇数时前面补9个0，否则补8个0
		pwdRand = pwdRand.length() % 2 == 1 ? "000000000"
				+ Integer.toString(pwd.length()) : "00000000"
				+ Integer.toString(pwd.length());
		String PWD0 = pwdRand + pwd;
		// 获取当前系统时间，格式yyyymmddhhmmss
		final SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		final String _000RMDATE = df.format(new Date());
		final String req = PWD0 + _000RMDATE + serialNo;
		return rsaHelper.EncryptByRSAPublicKey(req, modulus);
	}
	
}

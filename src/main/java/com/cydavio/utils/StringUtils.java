/*
 * Validates phone, name and password input, and formats distances and chat IDs as strings.
 */
package com.cydavio.utils;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * 验证联系电话格式
	 * @param mobiles
	 * @return
	 */
	public static boolean isCurrentPhone(String mobiles) {
		// matches() requires the whole string to be 11 digits: a 1, then one of 3, 4, 5, 7 or 8,
		// then nine more digits.
		Pattern p = Pattern.compile("[1][34587]\\d{9}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 验证参数格式，长度为2到6
	 * @param realname
	 * @return
	 */
	public static boolean isCurrentRealName(String realname){
		// Length counts UTF-16 chars, so spaces and punctuation count too; a null name throws.
		return (realname.length()>=2&&realname.length()<=6);
	}

	/**
	 * 验证密码格式
	 * @param pwd
	 * @return
	 */
	public static boolean isCurrentPwd(String pwd) {
		// Surrounding whitespace is trimmed before the checks, so only inner spaces fail the space
		// test.
		String s = pwd.trim();
		if (s.length() < 6 || s.length() > 20)
			return false;
		if (s.contains(" "))
			return false;
		return true;
	}

	/**
	 * 将米转换为千米
	 * @param distance
	 * @return
	 */
	public static String formatDistance(String distance){
		// Non-numeric input throws NumberFormatException. For example, 999 gives "999m", 1234
		// gives "1.23km" rounded half up, and 25600 gives "25km" because long division drops the
		// remainder.
		Long m = Long.parseLong(distance);
		String s = "";
		if(m < 1000 && m >= 0){
			s = m+"m";
		}else if(m < 10000){
			BigDecimal bd = new BigDecimal((double)m/1000.0).setScale(2, BigDecimal.ROUND_HALF_UP);
			s = bd+"km";
		}else{
			s = m/1000+"km";
		}
		return  s;
	}

	public static String getUidFromJid(String docJid){
		// Returns the text before the first "@", or the whole string when there is no "@".
		String[] s = docJid.split("@");
		return s[0];
	}
}

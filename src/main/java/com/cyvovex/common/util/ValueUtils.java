package com.cyvovex.common.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 值类型有关的通用工具类
 */
public class ValueUtils {

	/**
	 * 判断list是否不为空
	 * 
	 * @param list
	 * @return
	 */
	public static boolean isListNotEmpty(List<?> list) {
		return list != null && list.size() > 0;
	}

	/**
	 * 判断list是否为空
	 * 
	 * @param list
	 * @return
	 */
	public static boolean isListEmpty(List<?> list) {
		return !isListNotEmpty(list);
	}

	public static boolean isMapNotEmpty(Map<?, ?> map) {
		return map != null && map.size() > 0;
	}

	public static boolean isMaptEmpty(Map<?, ?> map) {
		return !isMapNotEmpty(map);
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param s
	 * @return
	 */
	public static boolean isStrEmpty(String s) {
		// A string of only whitespace counts as empty.
		return s == null || "".equals(s.trim());
	}

	/**
	 * 判断字符串是否不为空
	 * 
	 * @param s
	 */
	public static boolean isStrNotEmpty(String s) {
		return !isStrEmpty(s);
	}

	/**
	 * 判断view是否包含空的edit
	 * 
	 * @return
	 */
	public static boolean isHasEmptyView(View... views) {
		for (View view : views) {
			if (view.isShown()) {
				// EditText is a TextView, so it has to be tested first. Views not shown on screen
				// are skipped.
				if (view instanceof EditText) {
					EditText et = (EditText) view;
					if (TextUtils.isEmpty(et.getText().toString().trim())) {
						return true;
					}
				} else if (view instanceof TextView) {
					TextView tv = (TextView) view;
					if (TextUtils.isEmpty(tv.getText().toString().trim()))
						return true;
				}
			}
		}

		return false;
	}

	/**
	 * 将字符串转化为int
	 * 
	 * @param str
	 * @return
	 */
	public static int stringToInteger(String str) {
		if (isStrNotEmpty(str)) {
			// Only the digits before the first dot are kept. "12.7" becomes "12 7" and splits to
			// "12", giving 12 with no rounding.
			if (str.indexOf(".") < 0)
				return Integer.parseInt(str);
			else {
				String[] strs = str.replace(".", " ").split(" ");
				if (strs.length > 0 && strs[0].length() > 0) {
					return Integer.parseInt(strs[0]);
				} else {
					return 0;
				}
			}
		} else {
			return 0;
		}
	}

	/**
	 * 将字符串转化为double
	 * 
	 * @param str
	 * @return
	 */
	public static Double stringToDouble(String str) {
		if (isStrNotEmpty(str)) {
			return Double.parseDouble(str);
		} else {
			return 0d;
		}
	}

	/**
	 * 含小数点时返回小数点前的部分，否则返回空字符串
	 *
	 * @param str
	 * @return
	 */
	public static String stringToString(String str) {
		if (isStrNotEmpty(str) && str.indexOf(".") >= 0) {
			String[] strs = str.replace(".", " ").split(" ");
			if (strs.length > 0) {
				// "3.14" gives "3". A string without a dot gives "".
				return strs[0];
			}
		}
		return "";
	}

	/**
	 * 判断姓名是否正确
	 * @param strs
	 * @return
	 */
	public static Boolean isNameRight(String strs) {
		Pattern p = Pattern.compile("^.{2,6}$");
		Matcher m = p.matcher(strs);
		return m.matches();
	}

	/**
	 * 判断手机号码是否正确
	 * @param strs
	 * @return
	 */
	public static Boolean isPhoneRight(String strs) {
		Pattern p = Pattern
				.compile("^1[3-9]\\d{9}");
		Matcher m = p.matcher(strs);
		return m.matches();
	}

	/**
	 * 判断密码是否正确
	 * @param strs
	 * @return
	 */
	public static Boolean isPwdRight(String strs) {
		// Requires 6 to 12 characters with at least one digit and one letter. "abc123" passes and
		// "abcdef" fails.
		Pattern p = Pattern
				.compile("^(?=.*[0-9].*)(?=.*[a-zA-Z].*).{6,12}$");
		Matcher m = p.matcher(strs);
		return m.matches();
	}

	public static boolean isValidUnifiedSocialCreditIdentifier(String identifier) {
		boolean result=false;
		// Only an 18-character string is checked further.
		if(identifier.equals("")||identifier.length()!=18){
			return result;
		}else{
			// A character's value is its index here. I, O, S, V and Z are absent, so any of them
			// fails the check.
			char jjm[]="0123456789ABCDEFGHJKLMNPQRTUWXY".toCharArray();
			Map<Character, Integer> prefix = new HashMap<Character, Integer>();
			for (int i = 0; i < jjm.length; i++) {
				prefix.put(jjm[i], i);
			}
			char[] charArray = identifier.toCharArray();

			Character parity = charArray[17];
			if("0123456789ABCDEFGHJKLMNPQRTUWXY".indexOf(parity) == -1){
				return result;
			}
			// 前17位的加权因子
			int Xi [] = new int [] { 1,3,9,27,19,26,16,17,20,29,25,13,8,24,10,30,28 };
			int code = 0;
			for(int i=0;i<17;i++){
				Character ch = charArray[i];
				if("0123456789ABCDEFGHJKLMNPQRTUWXY".indexOf(ch) == -1){
					return result;
				}
				code +=prefix.get(ch)*Xi[i];
			}
			// The alphabet positions of the first 17 characters are weighted and summed, and the
			// check character's position must equal (31 minus the sum mod 31) mod 31. For a sum of
			// 100, 100 % 31 = 7, so position 24 is needed, which is 'Q'; a sum divisible by 31 needs '0'.
			if((31-code%31)%31==prefix.get(parity)){
				result=true;
			}
		}
		return result;
	}

	/**
	 * 校验车牌号码是否正确
	 *
	 * @param carNumber
	 * @return
	 */
	public static boolean isValidCarNumber(String carNumber) {

		boolean result;
		// An empty or null plate counts as valid, so the field is optional.
		if (ValueUtils.isStrEmpty(carNumber)) {
			result = true;
		} else {
			// Seven characters, for example "京A12345", or eight for a new-energy plate such as
			// "京AD12345".
			String carnumRegex = "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领A-Z]{1}[A-Z]{1}[A-Z0-9]{4,5}[A-Z0-9挂学警港澳]{1}$";
			if (carNumber.matches(carnumRegex)) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 有效期是否有效
	 *
	 * @param endDate
	 * @return
	 */
	public static boolean isValidTime(String endDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date end = sdf.parse(endDate);
			// The date parses to midnight at its start, so today's date is already before now and
			// gives false. Unparseable input also gives false.
			if (end.after(new Date()))
				return true;
			else
				return false;
		} catch (Exception ex) {
			return false;
		}
	}

	public static boolean isValidUserIdentity(String userIdentity) {
		Boolean result;
		try {
			// Only this exact message counts as valid. Any other result means invalid.
			result = IdCardVerificationUtils.idCardValidate(userIdentity).equals("该身份证有效！");
		} catch (ParseException e) {
			result = false;
		}
		return result;
	}

	/**
	 * 判断银行卡号是否正确
	 * @param strs
	 * @return
	 */
	public static Boolean isBankNoRight(String strs) {
		// Requires exactly 12 characters, at least one of them a digit.
		Pattern p = Pattern
				.compile("^(?=.*[0-9].*).{12}$");
		Matcher m = p.matcher(strs);
		return m.matches();
	}

	/**
	 * 将布尔型值换成字符串
	 *
	 * @param value
	 * @return
	 */
	public static String bolean2String(boolean value) {
		if (value) {
			return "1";
		} else {
			return "0";
		}
	}

	public static boolean isEmpty(Object object) {
		// Only null counts. An empty string or list is not empty here.
		return object == null;
	}

	public static boolean isNotEmpty(Object object) {
		return object != null;
	}

}

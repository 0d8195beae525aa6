/*
 * Zero-pads an int to at least two digits: 7 gives "07", and 123 stays "123".
 */
package com.daltabex.qfxq.util;

import java.text.DecimalFormat;

public class NumberHelper {
	
	/**
	 * 注意：使用DecimalFormat进行格式化
	 * 作用：
	 *      1： 传入的数字如果是1位的，那么变成2位，缺省的补零，如： 1 ==> "01"
	 *      2： 传入的数字如果是2位的，保持原来的数字，如 ： 11 =》 "11"
	 */
	public static String LeftPad_Tow_Zero(int number) {
		
		DecimalFormat df = new DecimalFormat("00");
		return df.format(number);
	}
}

/*
 * Loads server.properties from the classpath once, in a static block, into one shared Properties
 * object that the static getters read. Some getters add defaults or adjust URLs, and getVoteProp
 * gives the win threshold for a draw.
 */
package com.alsara.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Properties;

public class PropUtil {
	private static Properties p;
	static {
		if (p == null) {
			InputStream in = PropUtil.class.getClassLoader().getResourceAsStream(
					"server.properties");
			p = new Properties();
			try {
				p.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static String flashScreenNeedCredits() {
		String useSet = p.getProperty("flash-screen-need-credits");
		// Returns "1000" when the key is absent, otherwise the trimmed value.
		return useSet == null ? String.valueOf(1000) : useSet.trim();
	}

	public static String getCustomMsgAPI() {
		String customAPI = p.getProperty("custom-message-api");
		if (customAPI.indexOf("?") == -1) {
			customAPI = customAPI + "?a=a"; // 接口上如果没有参数则添加一个参数（dummy）。
		}
		return customAPI;
	}

	public static String getDefaultSeatName() {
		return p.getProperty("default-seat-name");
	}

	public static int getInitSeatValue() {
		String iseat = p.getProperty("init-seat-value");
		// Defaults to 199 when the key is absent.
		return iseat == null ? 199 : Integer.parseInt(iseat.trim());
	}

	public static String getIpLimit() {
		return p.getProperty("iplimitation");
	}

	public static String getUpdateCreditsAPI() {
		String updateCreditsAPI = p.getProperty("update-user-credits-api");
		// Adds a dummy parameter so callers can append "&name=value" pairs; e.g. "/credits"
		// becomes "/credits?a=a".
		if (updateCreditsAPI.indexOf("?") == -1) {
			updateCreditsAPI = updateCreditsAPI + "?a=a";
		}
		return updateCreditsAPI;
	}
	/**
	 * 获取砸蛋规则
	 */
	public static int getVoteProp(String type){
		// Reads key "vote" plus type, e.g. "vote100"; the integer is compared with a draw of 0-99,
		// so a value of 30 wins on draws 0 to 29.
		return Integer.parseInt(p.getProperty("vote"+type));
	}

	public static void main(String[] args) {
		System.out.println(PropUtil.getVoteProp("100"));
		String type = "100";
		int gl = PropUtil.getVoteProp(type);
		// 获取一个0-99的随机数字
		int value = new SecureRandom().nextInt(100);
		if(value >= gl){ // 没有中奖
			System.out.println("f");
		}else{ // 中奖
			System.out.println("t");
		}
	}
}

package com.alsara.util;

/**
 * 接口返回结果, 以 JSON 形式输出, 例如 {"result":1}
 */
public class Result {
	private int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String toJson() {
		return "{\"result\":" + result + "}";
	}
}

/*
 * A plain value class, not a Throwable, that pairs an integer error code with a fixed message. The
 * constructor looks the message up once, and both values are read-only afterwards. The codes come
 * in groups: 2xxx are network errors, 3xxx are initialisation errors, HTTP-style 4xx/5xx are
 * server replies, and 1xxx are location failures.
 */
package com.tallano.location;

/**
 * wayz给开发者返回的异常码及对应消息.
 */
public final class WzException {
	/**
	 * 异常错误码
	 */
	private int errorCode = 0;
	/**
	 * 异常消息
	 */
	private String errorMessage = "";

	/**
	 * The message is resolved here and never recomputed, so getErrorMessage always matches the
	 * code given at construction.
	 */
	public WzException(int errorcode) {
		errorCode = errorcode;
		errorMessage = describeError(errorCode);
	}

	/**
	 * 返回错误码.
	 * 
	 * @return 错误码
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * 返回错误提示信息.
	 * 
	 * @return 错误提示信息
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Any code not listed keeps the default "UnknownError", for example 0 or 503. The codes 500
	 * and 502 fall through to one shared message. Because there is no default branch, adding a new
	 * code needs only a new case.
	 */
	private String describeError(int errorCode) {
		String errorMessage = "UnknownError";
		switch (errorCode) {
		// 网络错误信息
		case 2001:
			errorMessage = "无网络,请求服务器过程中的异常，多为网络情况差，链路不通导致。";
			break;
		case 2002:
			errorMessage = "定位时的基站信息错误。";
			break;
		// 初始化异常
		case 3001:
			errorMessage = "定位初始化时出现异常。";
			break;
		case 3002:
			errorMessage = "定位客户端启动失败。";
			break;
		// 服务器返回的错误
		case 400:
			errorMessage = "参数异常。";
			break;
		case 401:
			errorMessage = "Appkey非法或不存在";
			break;
		case 403:
			errorMessage = "Appkey权限异常";
			break;
		case 404:
			errorMessage = "URL路径异常";
			break;
		case 429:
			errorMessage = "API rate limit exceeded";
			break;
		case 500:
		case 502:
			errorMessage = "服务器异常";
			break;
		// 定位错误
		case 1001:
			errorMessage = "没有定位权限。";
			break;
		case 1002:
			errorMessage = "我们无法获取任何定位信息，请尝试打开WI-FI开关和GPS位置服务。";
			break;
		case 1003:
			errorMessage = "因为您开了飞行模式，我们无法获取位置信息。";
			break;
		case 1004:
			errorMessage = "由于仅扫描到单个wifi，且没有基站信息。";
			break;
		case 1005:
			errorMessage = "获取到的请求参数为空，可能获取过程中出现异常。";
			break;
		case 1006:
			errorMessage = "定位结果被模拟导致定位失败。";
			break;
		case 1007:
			errorMessage = "由于手机没插sim卡且WIFI功能被关闭";
			break;
		case 1008:
			errorMessage = "您尚未配置AppKey。";
			break;
		case 1009:
			errorMessage = "网络请求超时";
			break;
		case 1010:
			errorMessage = "定位服务返回定位失败。";
			break;
		case 1011:
			errorMessage = "option参数非法";
			break;
		case 1012:
			errorMessage = "Wi-Fi扫描超时";
			break;
		case 1013:
			errorMessage = "Wi-Fi未开启";
			break;
		case 1014:
			errorMessage = "Wi-Fi扫描无权限";
			break;
		}

		return errorMessage;
	}
}

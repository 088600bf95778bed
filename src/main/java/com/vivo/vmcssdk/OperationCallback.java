package com.vivo.vmcssdk;

public interface OperationCallback {
	/**
	 * @param code 结果码
	 * @param msg code对应的描述
	 */
	void onCallback(int code, String msg);
}

/*
 * Smaller callback set handed to startVideo; EvdavelServiceImpl passes only onCmdResult on to it.
 */
package com.sdk.listener;

public interface OnPlayListener {

	public void onCmdResult(int preTypeId, boolean bResult,
			String strCoreContent);

	public void onReceiveMsg(int preTypeId, String strContent);

	public void onStateChange(int iState, int iCode);
}

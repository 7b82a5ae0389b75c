/*
 * Unchecked exception carrying a message for business errors.
 */
package com.elravo.fingertip.exception;

/**
 * 业务异常：不需声明即可抛出(如定位服务未启动)
 */
public class BizException extends RuntimeException {

	public BizException(String message) {
		super(message);
	}
}

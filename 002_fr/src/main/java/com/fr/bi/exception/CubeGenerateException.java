/*
 * Unchecked, so cube code can throw it through methods without declaring it.
 */
package com.fr.bi.exception;

/**
 * cube生成或读取时找不到需要的索引
 */
public class CubeGenerateException extends RuntimeException {

	public CubeGenerateException(String message) {
		super(message);
	}
}

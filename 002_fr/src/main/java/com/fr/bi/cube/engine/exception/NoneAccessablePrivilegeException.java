package com.fr.bi.cube.engine.exception;

/**
 * 没有权限看这个指标或维度
 */
public class NoneAccessablePrivilegeException extends RuntimeException {
}

/*
 * Connection-conflict error whose parse ignores its argument and returns an instance with no info
 * set.
 */
package com.iqiyi.hcim.entity;

/**
 * 连接冲突错误
 */
public class ConflictError extends BaseError {

    public static ConflictError parse(String errorInfo) {
        return new ConflictError();
    }
}

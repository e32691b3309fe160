/*
 * A process-wide static holder for the current user's id, kept as a string that starts empty and
 * as a long that starts at 0.
 */
package com.iqiyi.hcim.entity;

public class UserEntity {

    // 当前用户id
    public static String uid = "";
    public static long userID;
}

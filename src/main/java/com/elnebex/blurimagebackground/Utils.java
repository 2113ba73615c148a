/*
 * Holds two static strings: a policy link and an account name.
 */
package com.elnebex.blurimagebackground;

public class Utils {

    public static final String Privacy_policy = "https://privacy.example/policy";
    /**
     * Not final, so any class can reassign this shared value.
     */
    public static String DEV_ACC_NAME = "Sample Studio";
}

package com.zenlavo.pollingsdk.utils;

/**
 * Log switches of the polling SDK.
 */
public class Logger {
    public static boolean V = false;
    public static boolean D = false;
    public static boolean E = true;
}

/*
 * Stand-in for the Umeng SDK's log switch (com.umeng.common.Log): the app sets LOG; the analytics
 * stand-in records nothing, so nothing reads it.
 */
package com.umeng.common;

public class Log {
    public static boolean LOG;
}

/*
 * Linear membership test over an object array using equals.
 */
package com.zallato.sdk.utils;

/**
 * 功能描述(Description):数组帮助类
 */
public class Arrays {

    /**
     * Returns false for a null or empty array; elements must be non-null because equals is called
     * on each one.
     */
    public static boolean contain(Object[] arr, Object value) {
        if (arr == null || arr.length == 0) {
            return false;
        }

        for (Object arg : arr) {
            if (arg.equals(value)) {
                return true;
            }
        }

        return false;
    }
}

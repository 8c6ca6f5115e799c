/*
 * Linear membership test for a String array: a null array or a null value gives false, and null
 * items are skipped rather than compared.
 */
package com.obmenia.sdk.utils;

public class Arrays {
    public static boolean contain(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String item : array) {
            if (item != null && item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}

package com.velroria.ywsdk.utils;

public class TransCodeUtils {

    /**
     * value 的大写十六进制，左补 0 到 length 位
     */
    public static String toHex(int value, int length) {
        return String.format("%0" + length + "X", value);
    }
}

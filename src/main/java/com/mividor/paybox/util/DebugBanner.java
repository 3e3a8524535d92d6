/*
 * Prints one fixed line to standard output each time printBanner is called.
 */
package com.mividor.paybox.util;

public class DebugBanner {
    public static void printBanner(String[] banners) {
        System.out.println("ffffffffff");
    }
}

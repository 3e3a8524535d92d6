/*
 * Holds a fixed set of twenty "eCmm" error-code strings in a list built once at class load, and
 * answers whether a given string is one of them. Only isKnownCode is public, so the codes
 * themselves are reachable only through that check.
 */
package com.mividor.paybox.util2;

import java.util.ArrayList;

public class ErrorCodes {
    private static final String CODE_0000 = "eCmm0000";

    private static final String CODE_0001 = "eCmm0001";

    private static final String CODE_0002 = "eCmm0002";

    private static final String CODE_0003 = "eCmm0003";

    private static final String CODE_0004 = "eCmm0004";

    private static final String CODE_0005 = "eCmm0005";

    private static final String CODE_0006 = "eCmm0006";

    private static final String CODE_0007 = "eCmm0007";

    private static final String CODE_0008 = "eCmm0008";

    private static final String CODE_0009 = "eCmm0009";

    private static final String CODE_0010 = "eCmm0010";

    private static final String CODE_1001 = "eCmm1001";

    private static final String CODE_2001 = "eCmm2001";

    private static final String CODE_3001 = "eCmm3001";

    private static final String CODE_1005 = "eCmm1005";

    private static final String CODE_3003 = "eCmm3003";

    private static final String CODE_3004 = "eCmm3004";

    private static final String CODE_3005 = "eCmm3005";

    private static final String CODE_3006 = "eCmm3006";

    private static final String CODE_3007 = "eCmm3007";

    /**
     * The list order does not matter to the lookup. Adding a new constant without also adding it
     * here leaves isKnownCode false for it.
     */
    private static final ArrayList<String> KNOWN_CODES = new ArrayList<>();
    static{
        KNOWN_CODES.add(ErrorCodes.CODE_0000);
        KNOWN_CODES.add(ErrorCodes.CODE_0001);
        KNOWN_CODES.add(ErrorCodes.CODE_0002);
        KNOWN_CODES.add(ErrorCodes.CODE_0003);
        KNOWN_CODES.add(ErrorCodes.CODE_0004);
        KNOWN_CODES.add(ErrorCodes.CODE_0005);
        KNOWN_CODES.add(ErrorCodes.CODE_0006);
        KNOWN_CODES.add(ErrorCodes.CODE_0007);
        KNOWN_CODES.add(ErrorCodes.CODE_0008);
        KNOWN_CODES.add(ErrorCodes.CODE_0009);
        KNOWN_CODES.add(ErrorCodes.CODE_0010);
        KNOWN_CODES.add(ErrorCodes.CODE_1001);
        KNOWN_CODES.add(ErrorCodes.CODE_2001);
        KNOWN_CODES.add(ErrorCodes.CODE_3001);
        KNOWN_CODES.add(ErrorCodes.CODE_1005);
        KNOWN_CODES.add(ErrorCodes.CODE_3003);
        KNOWN_CODES.add(ErrorCodes.CODE_3004);
        KNOWN_CODES.add(ErrorCodes.CODE_3005);
        KNOWN_CODES.add(ErrorCodes.CODE_3006);
        KNOWN_CODES.add(ErrorCodes.CODE_3007);
    }

    /**
     * Exact, case-sensitive match by linear search. Null returns false, because no null entry is
     * ever added.
     */
    public static boolean isKnownCode(String code){
        return KNOWN_CODES.contains(code);
    }
}

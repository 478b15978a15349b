/*
 * Maps each numeric error code of the cloud API to the string resource shown for it. getCode gives
 * the number to compare with a response code. Codes run from 9001 to 9016 without 9009, plus 9999.
 */
package com.quabelio.print.emums;

import com.quabelio.print.R;

/**
 * Error codes of the cloud API and the text shown for each. E9999 is a failed call.
 */
public enum ErrorEnum {

    E9001(9001, R.string.string_e_9001),
    E9002(9002, R.string.string_e_9002),
    E9003(9003, R.string.string_e_9003),
    E9004(9004, R.string.string_e_9004),
    E9005(9005, R.string.string_e_9005),
    E9006(9006, R.string.string_e_9006),
    E9007(9007, R.string.string_e_9007),
    E9008(9008, R.string.string_e_9008),
    E9010(9010, R.string.string_e_9010),
    E9011(9011, R.string.string_e_9011),
    E9012(9012, R.string.string_e_9012),
    E9013(9013, R.string.string_e_9013),
    E9014(9014, R.string.string_e_9014),
    E9015(9015, R.string.string_e_9015),
    E9016(9016, R.string.string_e_9016),
    E9999(9999, R.string.string_e_9999);

    private final int code;
    // 文本资源id
    private final int key;

    ErrorEnum(int code, int key) {
        this.code = code;
        this.key = key;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns a resource id, not text, so it needs a Context and getString to show it.
     */
    public int getKey() {
        return key;
    }
}

/*
 * Enumerates printer-setup and print-job outcomes, each pairing a string resource name with an int
 * code. Text comes from app resources when a Context is given, and hard-coded English is used
 * whenever that lookup cannot be done. getKey always returns the English text.
 */
package com.quabelio.print.emums;

import android.content.Context;

import com.quabelio.print.R;

/**
 * Print states. Negative values mean no printer could be set up (not found, no permission);
 * positive values follow a print job, and printFail also marks a printer that was found but could
 * not be opened or claimed.
 */
public enum PrintStatusEnum {

    noSearchPrinter("print_status_no_search_printer", -1),
    noPermissionPrinter("print_status_no_permission_printer", -2),
    wait("print_status_wait", 1),
    Printing("print_status_printing", 2),
    printSuccess("print_status_success", 3),
    printFail("print_status_fail", 4),
    printNetFail("print_status_net_fail", 5),
    printDownLoadFail("print_status_download_fail", 6),
    printCodeFail("print_status_code_fail", 7),
    printChannelError("print_status_channel_error", 8),
    printSignedError("print_status_signed_error", 9),
    printPDFNoSearch("print_status_pdf_not_found", 10);


    private final String resKey;
    /**
     * This field is not final, so setValue changes the code on the shared enum constant and every
     * holder of that constant sees the new value.
     */
    private int value;

    PrintStatusEnum(String resKey, int value) {
        this.resKey = resKey;
        this.value = value;
    }

    // 从资源中获取本地化文本
    public String getLocalizedKey(Context context) {
        if (context == null) {
            return getDefaultEnglish();
        }
        try {
            // Reads by reflection the static int field of R.string whose name equals resKey. A
            // missing field, an access failure or a missing resource all land in the catch and
            // fall back to English.
            return context.getString(R.string.class.getField(resKey).getInt(null));
        } catch (Exception e) {
            return getDefaultEnglish();
        }
    }

    /**
     * It takes no Context, so it never returns translated text.
     */
    public String getKey() {
        return getDefaultEnglish();
    }

    // 不做任何处理
    public void setKey(String key) {
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    // 英文兜底方案
    private String getDefaultEnglish() {
        // Every current constant has its own case, so none of them returns the default text.
        switch (this) {
            case noSearchPrinter:
                return "Printer not found";
            case noPermissionPrinter:
                return "Print permission not obtained";
            case wait:
                return "Please wait";
            case Printing:
                return "Printing in progress";
            case printSuccess:
                return "All printed successfully";
            case printFail:
                return "Print failed";
            case printNetFail:
                return "Network connection failed";
            case printDownLoadFail:
                return "Download failed";
            case printCodeFail:
                return "QR code error";
            case printChannelError:
                return "Cannot print electronic documents issued by other sellers";
            case printSignedError:
                return "Document not signed successfully yet";
            case printPDFNoSearch:
                return "File does not exist";
            default:
                return "Printer status abnormal";
        }
    }
}

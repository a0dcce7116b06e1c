/*
 * Writes an SDK error as one error-level log line, with the exception's stack trace, when the
 * configured level allows it.
 */
package com.seldenix.ssp.ad.report;

import android.util.Log;

import com.seldenix.ssp.ad.common.SdkConstants;

/**
 * Reports an SDK error. The ad server that would take the report is not rebuilt here, so the
 * report is written to the log.
 */
public class ErrorReporter {
    public void report(int code, int subCode, String type, String message, Exception e) {
        if (SdkConstants.LOG_LEVEL <= Log.ERROR) {
            // For example type "004", codes 0 and 0 and message "m" log as "004 0/0 m".
            Log.e("NMSSP", type + " " + code + "/" + subCode + " " + message, e);
        }
    }
}

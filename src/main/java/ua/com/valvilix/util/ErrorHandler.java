/*
 * Shows error and status messages as toasts, and each method does nothing when given a null
 * context. showHttpError maps a status code to a string resource. The plain, deleted and long
 * toast methods differ only in where the text comes from and in duration.
 */
package ua.com.valvilix.util;

import android.content.Context;
import android.widget.Toast;

import ua.com.valvilix.R;

public class ErrorHandler {
    public static void showInternetError(Context context) {
        if (context == null) {
            return;
        }

        Toast.makeText(context, R.string.error_internet, Toast.LENGTH_LONG).show();
    }

    /**
     * A 200 shows nothing. Codes 400, 401, 403, 404, 405 and 500 each have their own message, and
     * any other code, such as 204 or 502, falls to the unknown-error text.
     */
    public static void showHttpError(Context context, int httpStatusCode) {
        if (context == null) {
            return;
        }

        if (httpStatusCode == 200) {
            return;
        }

        int res_id;
        switch (httpStatusCode) {
            case 400:
                res_id = R.string.error_http_400;
                break;
            case 401:
                res_id = R.string.error_http_401;
                break;
            case 403:
                res_id = R.string.error_http_403;
                break;
            case 404:
                res_id = R.string.error_http_404;
                break;
            case 405:
                res_id = R.string.error_http_405;
                break;
            case 500:
                res_id = R.string.error_http_500;
                break;
            default:
                res_id = R.string.error_http_unknown;
        }

        Toast.makeText(context, context.getString(res_id), Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the short duration, while showLongToast and both error methods use the long one.
     */
    public static void showToast(Context context, String message) {
        if (context == null) {
            return;
        }

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showDeletedToast(Context context) {
        if (context == null) {
            return;
        }

        // Goes through showToast, so the deleted message is shown for the short duration.
        showToast(context, context.getString(R.string.success_deleted));
    }

    public static void showLongToast(Context context, String message) {
        if (context == null) {
            return;
        }

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}

/*
 * Turns a numeric server error code into a localized message from the app's string resources,
 * falling back to a general server error for any code without a case. The int constants are the
 * codes compared; the String constants name request types.
 */
package net.lanlalin.utils;

import android.content.Context;

import net.lanlalin.R;

/**
 * Error Handler class
 */

public class ErrorHandler {

    /**
     * Codes compared against errorCode in getErrorMessage; only some have a case of their own.
     */
    public static final int INCORRECT_EMAIL_CODE = 478;
    public static final int INVALID_OTP_NUMBER = 458;
    public static final int INVALID_MOBILE_NUMBER = 480;
    public static final int INVALID_USER_PASSWORD = 483;
    public static final int USER_NOT_FOUND_CODE = 484;
    public static final int REGISTERED_GOOGLE_USER_CODE = 485;
    public static final int REGISTERED_FACEBOOK_USER_CODE = 486;
    public static final int REGISTERED_NATIVE_USER_CODE = 487;
    public static final int EMAIL_ALREADY_EXISTS = 449;
    public static final int PHONE_NUMBER_CHANGE = 456;
    public static final int DEVICE_CHANGE = 457;
    public static final int FACEBOOK_USER_CHANGE_PASSWORD = 491;
    public static final int GOOGLE_USER_CHANGE_PASSWORD = 492;
    public static final int MAX_ATTEMPT_REACH = 497;
    public static final int INVALID_AUTH_VALUE = 495;
    public static final int INVALID_AUTH_COOKIE_CODE = 498;
    public static final int MISSING_AUTH_COOKIE_CODE = 499;
    public static final int LOCATION_ERROR_CODE = 601;
    /**
     * Request-type labels for the requestType argument; the message returned depends only on
     * errorCode.
     */
    public static final String LOGIN_REQUEST_TYPE = "login";
    public static final String LOCATION_REQUEST_TYPE = "location";
    public static final String SIGN_UP_REQUEST_TYPE = "signup";
    public static final String FORGOT_PASSWORD_REQUEST_TYPE = "forgotpassword";
    public static final String RATE_REVIEW_REQUEST_TYPE = "rate";

    /**
     * Starts with general_server_error and replaces it only when a case matches, so
     * EMAIL_ALREADY_EXISTS, PHONE_NUMBER_CHANGE, DEVICE_CHANGE, MAX_ATTEMPT_REACH,
     * INVALID_AUTH_VALUE or any unknown code returns the general message.
     */
    public static String getErrorMessage(int errorCode, String requestType, Context mContext) {
        String errorMessage = mContext.getResources().getString(R.string.general_server_error);
        switch (errorCode) {
            case INCORRECT_EMAIL_CODE:
                errorMessage = mContext.getResources().getString(R.string.incorrect_email);
                break;
            case INVALID_OTP_NUMBER:
                // Context.getString reads the same resource as getResources().getString, so both
                // call styles give the same text.
                errorMessage = mContext.getString(R.string.otp_incorrect_error_msg);
                break;
            case INVALID_MOBILE_NUMBER:
                errorMessage = mContext.getString(R.string.invalid_phone_number);
                break;
            case INVALID_USER_PASSWORD:
                errorMessage = mContext.getResources().getString(R.string.invalid_username_password_error);
                break;
            case USER_NOT_FOUND_CODE:
                errorMessage = mContext.getResources().getString(R.string.user_not_found_error);
                break;
            case REGISTERED_GOOGLE_USER_CODE:
                errorMessage = mContext.getResources().getString(R.string.registered_google_error);
                break;
            case REGISTERED_FACEBOOK_USER_CODE:
                errorMessage = mContext.getResources().getString(R.string.registered_facebook_error);
                break;
            case REGISTERED_NATIVE_USER_CODE:
                errorMessage = mContext.getResources().getString(R.string.registered_native_error);
                break;
            case FACEBOOK_USER_CHANGE_PASSWORD:
                errorMessage = mContext.getResources().getString(R.string.facebook_password_change);
                break;
            case GOOGLE_USER_CHANGE_PASSWORD:
                errorMessage = mContext.getResources().getString(R.string.google_password_change);
                break;
            // Both cookie codes share one message: 498 and 499 each return cookie_error.
            case INVALID_AUTH_COOKIE_CODE:
            case MISSING_AUTH_COOKIE_CODE:
                errorMessage = mContext.getResources().getString(R.string.cookie_error);
                break;
            case LOCATION_ERROR_CODE:
                errorMessage = mContext.getResources().getString(R.string.location_error_message);
                break;
        }
        return errorMessage;
    }

}

package com.solsabex.framework.error;

/**
 * Hands error codes to the ErrorMap the app registered; without one the server's message is shown.
 */
public class ErrorManager {
    private static final ErrorManager instance = new ErrorManager();
    private ErrorMap errorMap;

    public static ErrorManager getErrorManager() {
        return instance;
    }

    public void setErrorMap(ErrorMap errorMap) {
        this.errorMap = errorMap;
    }

    public String getErrorHint(String errno, String description) {
        return errorMap == null ? description : errorMap.getErrorHint(errno, description);
    }
}

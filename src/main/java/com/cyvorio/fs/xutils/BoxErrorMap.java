/*
 * Maps server errors to hint text. The message is returned unchanged, and error number 20003 also
 * logs the user out.
 */
package com.cyvorio.fs.xutils;

import com.solsabex.framework.error.ErrorMap;
import com.cyvorio.fs.modules.login.service.LogoutListener;

public class BoxErrorMap implements ErrorMap{

    @Override
    public String getErrorHint(String errno, String str) {
        String error = str;
        if("20003".equals(errno)) {
            // The cast selects the Utils.logout overload that takes a LogoutListener, and passes
            // no listener.
            Utils.logout((LogoutListener) null);
        }
        return error;
    }
}

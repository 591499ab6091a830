// Stand-in for the host's context: the current env and the logger.
package com.fr.base;

import com.fr.general.FRLogger;

import java.util.Locale;
import com.fr.general.GeneralContext;

public class FRContext {

    private static Env currentEnv;

    private FRContext() {
    }

    public static Env getCurrentEnv() {
        return currentEnv;
    }

    public static void setCurrentEnv(Env env) {
        currentEnv = env;
        GeneralContext.fireEnvChanged();
    }

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }

    /**
     * 服务器的语言, 即JVM的默认语言
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }
}

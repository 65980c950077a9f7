/*
 * Stand-in for the host game's logging helper, which the registry does not serve: hands out the
 * calling class's slf4j logger.
 */
package com.mojang.logging;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {
    @NotNull
    public static Logger getLogger() {
        return LoggerFactory.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
    }
}

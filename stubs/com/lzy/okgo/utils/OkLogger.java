// Stand-in for the okgo library (com.lzy.okgo.utils.OkLogger), written from its callers in this project.
package com.lzy.okgo.utils;

/**
 * The stand-in logs nothing, so the switch has nothing to turn.
 */
public class OkLogger {
    public static void debug(boolean debug) {
    }
}

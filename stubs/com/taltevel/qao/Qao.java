// Stand-in for the hot-fix SDK's facade (not served): the channel comes from the setting "qao.channel".
package com.taltevel.qao;

public class Qao {
    /** The system property "qao.channel", "default" when unset. */
    public static String getChannel() {
        return System.getProperty("qao.channel", "default");
    }
}

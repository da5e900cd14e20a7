/*
 * Adds minute-tick and system-message callbacks, each returning a boolean result.
 */
package be.belveria.zz.i;

import android.os.Message;

public interface ITK extends IB {
    boolean onMinTick(android.text.format.Time now);
    boolean processSystemMessage(Message msg);
}

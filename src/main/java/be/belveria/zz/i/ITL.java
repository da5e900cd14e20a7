/*
 * Callbacks keyed by task id: before running, on updates, after completion.
 */
package be.belveria.zz.i;

public interface ITL {
    void onPreExecute(int taskId, Object arg);
    void onExecuted(int taskId, Object retValue);
    void onUpdate(int taskId, Object arg);
}

/*
 * Lifecycle callbacks: onCreate receives an IST object, onDestroy takes none.
 */
package be.belveria.zz.i;

public interface IB {
    void onCreate(IST servCtx);
    void onDestroy();
}

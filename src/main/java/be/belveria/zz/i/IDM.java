/*
 * ITK lifecycle plus two string version accessors for implementers.
 */
package be.belveria.zz.i;

public interface IDM extends ITK {
    String getSubVersion();
    String getVersionCode();
}

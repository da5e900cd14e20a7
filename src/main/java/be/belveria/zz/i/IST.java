package be.belveria.zz.i;

/**
 * The context an IB receives in onCreate: PacemakerService, the process's keep-alive service.
 */
public interface IST {
}

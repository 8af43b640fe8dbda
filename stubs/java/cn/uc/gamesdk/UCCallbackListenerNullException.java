// Stand-in for the UC game SDK (cn.uc.gamesdk): thrown when a call that answers through a listener gets none.
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends RuntimeException {
	public UCCallbackListenerNullException() {
		super("callback listener is null");
	}
}

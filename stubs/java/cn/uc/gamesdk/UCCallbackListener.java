// Stand-in for the UC game SDK (cn.uc.gamesdk): the listener through which the SDK answers a call.
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {
	void callback(int statuscode, T data);
}

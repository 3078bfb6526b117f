/* Stand-in for the channel's game SDK (a sign-in and billing service, not rebuilt): its answer to a request. */
package cn.uc.gamesdk.sa.iface.open;

public interface UCCallbackListener<T> {

    void callback(int statuscode, T data);
}

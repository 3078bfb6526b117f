/* Stand-in for the channel's pay SDK (a billing service, not rebuilt): its answer to a request. */
package cn.uc.paysdk.face.commons;

public interface SDKCallbackListener {

    void onSuccessful(int status, Response response);

    void onErrorResponse(SDKError error);
}

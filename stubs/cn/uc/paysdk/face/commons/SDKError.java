/* Stand-in for the channel's pay SDK (a billing service, not rebuilt): a request that failed, and why. */
package cn.uc.paysdk.face.commons;

public class SDKError {

    private final String message;

    public SDKError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "SDKError: " + message;
    }
}

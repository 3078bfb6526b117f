/* Stand-in for the channel's pay SDK (a billing service, not rebuilt): what a request came to, by its type. */
package cn.uc.paysdk.face.commons;

public class Response {

    private final int type;
    private String message;

    public Response(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

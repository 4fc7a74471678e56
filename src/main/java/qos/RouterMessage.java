/*
 * Holds one server reply; until it is filled in, errno keeps its default of -100, errmsg is empty
 * and content is null.
 */
package qos;

/**
 * <p>
 * RouterMessage
 * 对服务器返回信息的包装
 * </p>
 */
public class RouterMessage {

    //服务端请求结果码
    public int errno = -100;

    //错误信息
    public String errmsg = "";
    
    //服务响应内容
    public RouterPayload content = null;

    @Override
    public String toString() {
        return "RouterMsgWrapper::: errno:[" + errno + "], errmsg:[" + errmsg + "];  content:[" + content + "]";
    }
}

/*
 * Parsed reply holding an error code, message, result and private IP, read from a JSON object.
 */
package qos;

import org.json.JSONObject;

public class QosResponse {

    public int errorCode;
    public String message;
    public String result;
    public String privateIp;

    /**
     * Absent keys become 0 for error and "" for the three strings; privateIp is read from the key
     * "privateip".
     */
    public static QosResponse fromJson(JSONObject json) {
        final QosResponse rsp = new QosResponse();
        rsp.errorCode = json.optInt("error", 0);
        rsp.message = json.optString("message", "");
        rsp.result = json.optString("result", "");
        rsp.privateIp = json.optString("privateip", "");
        return rsp;
    }

    @Override
    public String toString() {
        return "QosRsp2{" +
                "error=" + errorCode +
                ", message='" + message + '\'' +
                ", result='" + result + '\'' +
                ", privateIp='" + privateIp + '\'' +
                '}';
    }
}

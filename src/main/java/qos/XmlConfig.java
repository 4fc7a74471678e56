/*
 * Reads the "xml" string from a JSON object and returns a config holding it, or null when the key
 * is missing, the value is empty, or reading throws.
 */
package qos;

import org.json.JSONObject;

public class XmlConfig {

  public String xml = "";

  public static XmlConfig parse(JSONObject json) {
    XmlConfig xmlConfig = null;
    try {
      String xmlValue = json.optString("xml", "");
      if (xmlValue.length() <= 0) {
        return xmlConfig;
      }
      xmlConfig = new XmlConfig();
      xmlConfig.xml = xmlValue;
    } catch (Exception e) {
      TouchLogger.debug("xml parse exception:" + e.getMessage());
    }
    return xmlConfig;
  }
}

package DE.zenlara.followme.useraccess.device.httpdevice;

public class HttpUtils {

  /**
   *
   * This method provides a very simple way for determining the content type
   * from a specific file name.
   * It is neither precise nor complete, but it should be a good start.
   *
   */

  public static String guessContentTypeFromName(String name) {

    if( name.endsWith("html")) {
      return "text/html";
    } else if (name.endsWith("txt")) {
      return "text/plain";
    } else if (name.endsWith("gif")) {
      return "image/gif";
    } else if (name.endsWith("jpg")) {
      return "image/jpeg";
    } else if (name.endsWith("htm")) {
      return "text/html";
    } else if (name.endsWith("xml")) {
      return "text/xml";
    } else if (name.endsWith("xsl")) {
      return "text/xsl";
    } else {
      return "text/html";
    }
  }
}

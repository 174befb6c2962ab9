// Stand-in for lanlalin.net.customlibrary.Interface (native key and header provider): the stand-in keys that the
// stand-in server shares, and plain header values made from the arguments.
package lanlalin.net.customlibrary;

import java.nio.charset.StandardCharsets;

public class Interface {

    private static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** AES key of the getValidUrl replies, hex. */
    public String getDataMData() {
        return hex("stand-in-url-key");
    }

    /** AES IV of the getValidUrl replies, hex. */
    public String getDataVData() {
        return hex("stand-in-url-iv!");
    }

    /** Key of the track files, hex. */
    public String getDataString() {
        return hex("stand-in-trk-key");
    }

    /** IV of the track files, hex. */
    public String getDataSecond() {
        return hex("stand-in-trk-iv!");
    }

    /** The auth-token header: the user's token itself. */
    public String getValString(String fallback, String deviceId, String token, String key) {
        return token;
    }

    /** The lopansjdsiben header: empty, as nothing is computed here. */
    public String getDataRData() {
        return "";
    }

    /** The ndyejskd header: the app's version name. */
    public String getGValue(String key, String versionName, String deviceId) {
        return versionName != null ? versionName : "";
    }
}

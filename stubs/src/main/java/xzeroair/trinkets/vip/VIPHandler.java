// Stand-in for the trinkets mod's VIPHandler: fetches a JSON object of VIP names from a URL.
package xzeroair.trinkets.vip;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VIPHandler {
    public static TreeMap<String, String> Vips;
    public boolean VIPLoaded;

    public void loadJsonFromUrl(String url) {
        try {
            InputStream in = new URL(url).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            TreeMap<String, String> vips = new TreeMap<String, String>();
            Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"([^\"]*)\"")
                    .matcher(new String(out.toByteArray(), StandardCharsets.UTF_8));
            while (m.find()) vips.put(m.group(1), m.group(2));
            Vips = vips;
            VIPLoaded = true;
        } catch (Exception e) {
            VIPLoaded = false;
        }
    }
}

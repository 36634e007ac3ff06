/*
 * Stand-in for the maker's car render service (RenderServiceService, CarRenderUtils): a render
 * request for a VIN is redirected (308) to the stored picture, which is drawn on first request at
 * the asked width (a plain car shape in a colour taken from the VIN) and served as PNG with the
 * "x-ms-copy-source" header of the blob store behind the real service.
 */
package replacements;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class RenderServiceReplacement implements HttpHandler {

    public static final String HOST = "renderservice.vendor.example";

    private static final Pattern RENDER = Pattern.compile("/vehicles/([A-HJ-NPR-Z0-9]{17})/render");
    private static final Pattern BLOB = Pattern.compile("/blobs/([A-HJ-NPR-Z0-9]{17})-w(\\d+)\\.png");

    /** Drawn pictures by blob name. */
    private static final Map<String, byte[]> sBlobs = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = Exchanges.path(exchange, HOST);
        if (!"GET".equals(exchange.getRequestMethod())) {
            Exchanges.sendEmpty(exchange, 405);
            return;
        }
        Matcher render = RENDER.matcher(path);
        if (render.matches()) {
            String view = Exchanges.query(exchange).get("view");
            if (view == null || !view.matches("w\\d{2,4}")) {
                Exchanges.sendEmpty(exchange, 400);
                return;
            }
            String location = exchange.getRequestURI().getPath().replace(path,
                    "/blobs/" + render.group(1) + "-" + view + ".png");
            exchange.getResponseHeaders().set("Location", location);
            Exchanges.sendEmpty(exchange, 308);
            return;
        }
        Matcher blob = BLOB.matcher(path);
        if (blob.matches()) {
            String name = blob.group(1) + "-w" + blob.group(2);
            byte[] png = sBlobs.computeIfAbsent(name, n -> draw(blob.group(1), Integer.parseInt(blob.group(2))));
            exchange.getResponseHeaders().set("x-ms-copy-source", "https://" + HOST + "/renders/" + name + ".png");
            Exchanges.send(exchange, 200, "image/png", png);
            return;
        }
        Exchanges.sendEmpty(exchange, 404);
    }

    private static byte[] draw(String vin, int width) {
        int height = width / 2;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xFF000000 | (vin.hashCode() & 0x00FFFFFF)));
        // body and cabin
        g.fillRoundRect(width / 10, height / 2, width * 8 / 10, height / 4, height / 10, height / 10);
        g.fillRoundRect(width * 3 / 10, height / 4, width * 4 / 10, height / 3, height / 8, height / 8);
        // wheels
        g.setColor(Color.DARK_GRAY);
        int wheel = height / 4;
        g.fillOval(width / 4 - wheel / 2, height * 3 / 4 - wheel / 2, wheel, wheel);
        g.fillOval(width * 3 / 4 - wheel / 2, height * 3 / 4 - wheel / 2, wheel, wheel);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for the outside ZPL rendering service, which can't be reached here. A renderer is not
 * rebuilt: this small HTTP server draws only the text fields (^FO..^FD..^FS) and boxes (^GB) of
 * each ^XA..^XZ label, one PDF page a label, in one plain font. Clients reach it through the JVM's
 * proxy settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
package zplrender;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public class ZplRenderServer {

    private static final Pattern PATH = Pattern.compile(".*/printers/(\\d+)dpmm/labels/(-?[0-9.]+)x(-?[0-9.]+)/(?:(\\d+)/)?");
    private static final Pattern LABEL = Pattern.compile("\\^XA(.*?)\\^XZ", Pattern.DOTALL);
    private static final int MAX_LABELS = 50;
    private static final float FONT_SIZE = 12;
    private static final PDFont FONT = PDType1Font.HELVETICA;

    private final HttpServer server;

    public ZplRenderServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ZplRenderServer s = new ZplRenderServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        s.start();
        System.out.println("ZPL render stand-in on 127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Matcher m = PATH.matcher(ex.getRequestURI().getPath());
            if (!"POST".equals(ex.getRequestMethod()) || !m.matches()) {
                reply(ex, 404, "Not found");
                return;
            }
            int dpmm = Integer.parseInt(m.group(1));
            float width = Float.parseFloat(m.group(2)), height = Float.parseFloat(m.group(3));
            if (width <= 0 || height <= 0) {
                reply(ex, 400, "Invalid label size");
                return;
            }
            List<String> labels = new ArrayList<>();
            // The body is decoded as UTF-8 whatever a ^CI command in it says, unlike ZPL, where
            // ^CI selects the character encoding.
            Matcher l = LABEL.matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            while (l.find()) {
                labels.add(l.group(1));
            }
            if (labels.size() > MAX_LABELS) {
                reply(ex, 413, "Maximum label count exceeded");
                return;
            }
            String rotation = ex.getRequestHeaders().getFirst("X-Rotation");
            int index = m.group(4) == null ? -1 : Integer.parseInt(m.group(4));
            List<String> pages = index < 0 ? labels : labels.subList(index, index + 1);
            byte[] pdf = render(pages, dpmm, width, height, rotation == null ? 0 : Integer.parseInt(rotation));
            ex.getResponseHeaders().add("Content-Type", "application/pdf");
            ex.getResponseHeaders().add("X-Total-Count", Integer.toString(labels.size()));
            ex.sendResponseHeaders(200, pdf.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(pdf);
            }
        } catch (RuntimeException e) {
            reply(ex, 400, String.valueOf(e.getMessage()));
        }
    }

    private static void reply(HttpExchange ex, int code, String message) throws IOException {
        byte[] body = message.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] render(List<String> labels, int dpmm, float width, float height, int rotation) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            for (String label : labels) {
                PDPage page = new PDPage(new PDRectangle(width * 72, height * 72));
                page.setRotation(rotation);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    drawLabel(cs, label, dpmm, height * 72);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    /**
     * Draws each command of the label in order; positions come from the last ^FO, in dots.
     */
    private static void drawLabel(PDPageContentStream cs, String label, int dpmm, float pageHeight) throws IOException {
        float scale = 72f / 25.4f / dpmm;
        int[] fo = {0, 0};
        // Only a caret starts a command here: ~ commands stay inside the text before them, and a
        // prefix changed with ^CC is not followed, though ZPL has both.
        for (String command : label.split("\\^")) {
            if (command.length() < 2) {
                continue;
            }
            String code = command.substring(0, 2).toUpperCase(), args = command.substring(2);
            // ^FT, which in ZPL also places a field, is not read, so a field placed with it is
            // drawn at the last ^FO, or at 0,0 if there was none.
            if (code.equals("FO")) {
                fo = ints(args, 0, 0);
            } else if (code.equals("FD")) {
                cs.beginText();
                cs.setFont(FONT, FONT_SIZE);
                cs.newLineAtOffset(fo[0] * scale, pageHeight - fo[1] * scale - FONT_SIZE);
                cs.showText(encodable(args));
                cs.endText();
            } else if (code.equals("GB")) {
                int[] gb = ints(args, 1, 1, 1);
                int t = gb[2], w = Math.max(gb[0], t), h = Math.max(gb[1], t);
                // The four sides of the border; a border of half the smaller side fills the box.
                int[][] sides = {{0, 0, w, t}, {0, h - t, w, t}, {0, 0, t, h}, {w - t, 0, t, h}};
                for (int[] s : sides) {
                    cs.addRect((fo[0] + s[0]) * scale, pageHeight - (fo[1] + s[1] + s[3]) * scale, s[2] * scale, s[3] * scale);
                }
                cs.fill();
            }
        }
    }

    /**
     * The comma-separated whole numbers of a command, each missing one taken from defaults.
     */
    private static int[] ints(String args, int... defaults) {
        String[] parts = args.split(",");
        for (int i = 0; i < defaults.length && i < parts.length; i++) {
            if (!parts[i].trim().isEmpty()) {
                defaults[i] = Integer.parseInt(parts[i].trim());
            }
        }
        return defaults;
    }

    private static String encodable(String text) throws IOException {
        StringBuilder result = new StringBuilder();
        for (int c : text.codePoints().toArray()) {
            String s = new String(Character.toChars(c));
            if (Character.isISOControl(c)) {
                continue;
            }
            try {
                FONT.encode(s);
                result.append(s);
            } catch (IllegalArgumentException e) {
                result.append('?');
            }
        }
        return result.toString();
    }
}

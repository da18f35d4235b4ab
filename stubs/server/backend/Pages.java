package backend;

import backend.Store.Carrousel;
import backend.Store.Device;
import backend.Store.Feedback;
import backend.Store.News;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The non-JSON paths of the vendor backend stand-in (see {@link Backend}): the environment detail
 * page (/hjdetail/app.jsp), the feedback reply page (/shServer/queryDoingOrder.do), the app
 * download pages, the news and carrousel pages, their pictures (generated PNGs) and the legacy
 * firmware query (/api/v?pd=IPCam+model).
 */
class Pages {

    /** One answer: status, content type and body. */
    static class Page {
        final int status;
        final String type;
        final byte[] body;

        Page(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final Store s;
    private final Map<String, byte[]> pictures = new HashMap<>();

    Pages(Store store) {
        s = store;
    }

    /** The answer for a path, or null when there is none. */
    Page handle(String path, Map<String, String> q) {
        synchronized (s) {
            switch (path) {
                case "/hjdetail/app.jsp": return environmentPage(q.get("city"), q.get("deviceid"));
                case "/shServer/queryDoingOrder.do": return replyPage(q.get("userid"));
                case "/app/android.jsp":
                case "/download/app/app-android.jsp":
                    return html("下载", "<h1>安卓客户端 " + esc(s.appVersion) + "</h1><p>" + esc(s.appInfo) + "</p>");
                case "/api/v": return legacyFirmware(q.get("pd"));
                default: break;
            }
            String name = path.substring(1);
            for (News n : s.news) {
                if (name.equals(n.page)) return html(n.title, "<h1>" + esc(n.title) + "</h1><p>" + esc(n.remark) + "</p>");
                if (name.equals(n.pic)) return picture(name);
            }
            for (Carrousel c : s.carrousel) {
                if (name.equals(c.page)) return html(c.title, "<h1>" + esc(c.title) + "</h1>");
                if (name.equals(c.pic)) return picture(name);
            }
            return null;
        }
    }

    private Page environmentPage(String city, String dids) {
        Device d = s.device(dids);
        if (d == null) return null;
        StringBuilder b = new StringBuilder("<h1>").append(esc(d.alias)).append("</h1><table>");
        for (Map.Entry<String, String> e : d.readings.entrySet()) {
            b.append("<tr><td>").append(esc(e.getKey())).append("</td><td>").append(esc(e.getValue())).append("</td></tr>");
        }
        b.append("</table>");
        String[] w = city == null ? null : s.cityWeather.get(city);
        if (w != null) {
            b.append("<p>").append(esc(city)).append(" ").append(w[0]).append("℃ 湿度").append(w[1])
                    .append("% PM2.5 ").append(w[2]).append("</p>");
        }
        return html(d.alias, b.toString());
    }

    private Page replyPage(String userid) {
        if (userid == null || !s.users.containsKey(userid)) return null;
        StringBuilder b = new StringBuilder("<h1>我的反馈</h1>");
        for (Feedback f : s.feedback) {
            if (!f.userid.equals(userid)) continue;
            b.append("<div><p>").append(esc(f.ctime)).append(" ").append(esc(f.content)).append("</p><p>")
                    .append(f.reply == null ? "等待回复" : esc(f.replyTime) + " 客服: " + esc(f.reply)).append("</p></div>");
        }
        return html("我的反馈", b.toString());
    }

    private Page legacyFirmware(String pd) {
        String model = pd == null ? "" : pd.replaceFirst("^IPCam ", "");
        String[] f = s.legacyFirmware.get(model);
        String json = f == null ? "{}" : "{\"version\":\"" + f[0] + "\",\"url\":\"" + f[1] + "\"}";
        return new Page(200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static Page html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>";
        return new Page(200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A small PNG made for the path, the same bytes each time. */
    private Page picture(String name) {
        byte[] png = pictures.get(name);
        if (png == null) {
            int hue = name.hashCode();
            BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setPaint(new GradientPaint(0, 0, Color.getHSBColor((hue & 0xff) / 255f, 0.6f, 0.9f),
                    320, 160, Color.getHSBColor(((hue >> 8) & 0xff) / 255f, 0.5f, 0.5f)));
            g.fillRect(0, 0, 320, 160);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            png = out.toByteArray();
            pictures.put(name, png);
        }
        return new Page(200, "image/png", png);
    }
}

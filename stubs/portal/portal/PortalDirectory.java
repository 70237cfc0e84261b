/* Part of the portal stand-in: the residents' directory, favourites, messages between residents, the cameras and the web module's pages. */
package portal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class PortalDirectory {

    private PortalDirectory() {
    }

    static void register(PortalServer s) {
        s.on("system/getResidentsDirectory.aspx", r -> {
            StringBuilder xml = new StringBuilder("<directory success=\"1\">");
            for (Map<String, String> d : s.table("directory")) {
                Map<String, String> u = s.first("users", "userID", d.get("userID"));
                if (u == null) continue;
                boolean calls = "1".equals(d.get("receiveCalls")), msg = "1".equals(d.get("receiveMsg"));
                xml.append("<resident directoryID=\"").append(d.get("directoryID")).append("\" userID=\"").append(u.get("userID"))
                        .append("\" calls=\"").append(d.get("receiveCalls")).append("\" msg=\"").append(d.get("receiveMsg"))
                        .append("\" shareResidence=\"").append(d.get("shareResidence")).append("\" shareEmail=\"").append(d.get("receiveMsg"))
                        .append("\" shareTelephone=\"").append(d.get("receiveCalls")).append("\" shareCellPhone=\"").append(d.get("receiveCalls"))
                        .append("\" fullName=\"").append(PortalServer.esc(u.get("name"))).append('"');
                if ("1".equals(d.get("shareResidence"))) xml.append(" residence=\"").append(PortalServer.esc(u.get("unit"))).append('"');
                if (calls && !d.get("phoneNumber").isEmpty()) xml.append(" phone=\"").append(PortalServer.esc(d.get("phoneNumber"))).append('"');
                int devices = s.rows("sessions", "userID", u.get("userID")).size();
                xml.append("><devices devices=\"").append(devices).append("\" deviceAPI=\"").append(devices > 0 ? "android" : "")
                        .append("\"/></resident>");
            }
            return xml.append("</directory>").toString();
        });
        s.on("system/getUserDirectoryFavorites.aspx", r -> {
            Map<String, String> f = s.first("favorites", "userID", r.get("userID"));
            return "<favorites success=\"1\" favorites=\"" + (f == null ? "" : PortalServer.esc(f.get("favorites"))) + "\"/>";
        });
        s.on("system/setUserDirectoryFavorites.aspx", r -> {
            if (s.first("users", "userID", r.get("userID")) == null) return "<favorites success=\"0\"/>";
            Map<String, String> f = s.first("favorites", "userID", r.get("userID"));
            if (f == null) s.table("favorites").add(f = new HashMap<>(Map.of("userID", r.get("userID"))));
            f.put("favorites", r.get("favorites"));
            return "<favorites success=\"1\" favorites=\"" + PortalServer.esc(r.get("favorites")) + "\"/>";
        });
        s.on("system/getUserPhoneNumbers.aspx", r -> {
            Map<String, String> u = s.first("users", "userID", r.get("userID"));
            if (u == null) return "<phones success=\"0\"/>";
            // Kind 1 is the home phone, 2 the mobile.
            return "<phones success=\"1\" userID=\"" + u.get("userID") + "\"><phone id=\"1\" phone=\"" + PortalServer.esc(u.get("phone"))
                    + "\"/><phone id=\"2\" phone=\"" + PortalServer.esc(u.get("mobile")) + "\"/></phones>";
        });
        s.on("system/setResidentsDirectory.aspx", r -> {
            if (s.first("users", "userID", r.get("userID")) == null) return "<closeRequest success=\"0\"/>";
            Map<String, String> d = s.first("directory", "userID", r.get("userID"));
            if (d == null) s.table("directory").add(d = new HashMap<>(Map.of("userID", r.get("userID"), "directoryID", s.newId())));
            d.put("shareResidence", r.get("shareResidence"));
            d.put("receiveCalls", r.get("receiveCalls"));
            d.put("receiveMsg", r.get("receiveMsg"));
            d.put("phoneNumber", r.get("phoneNumber"));
            return "<closeRequest success=\"1\"/>";
        });
        s.on("system/deleteResidentsDirectory.aspx", r -> {
            boolean found = s.table("directory").removeIf(d -> d.get("userID").equals(r.get("userID")));
            return "<closeRequest success=\"" + (found ? 1 : 0) + "\"/>";
        });
        // A message to a resident who takes messages in the directory becomes a new unread row of that resident's messages.
        s.on("system/sendDirectoryMessage.aspx", r -> {
            Map<String, String> from = s.first("users", "userID", r.get("userID"));
            Map<String, String> to = s.first("directory", "userID", r.get("toUserID"));
            if (from == null || to == null || !"1".equals(to.get("receiveMsg")) || r.get("body").isEmpty()) {
                return "<closeRequest success=\"0\" error=\"The message could not be sent\"/>";
            }
            Map<String, String> m = new HashMap<>();
            m.put("messageID", s.newId());
            m.put("toUserID", to.get("userID"));
            m.put("fromUserID", from.get("userID"));
            m.put("subject", "Message from " + from.get("name"));
            m.put("body", r.get("body"));
            m.put("date", new SimpleDateFormat("MM/dd/yyyy HH:mm").format(new Date()));
            m.put("read", "0");
            s.table("messages").add(m);
            return "<closeRequest success=\"1\"/>";
        });
        s.on("mobile/xml/streamingcameras.xml", r -> {
            StringBuilder xml = new StringBuilder("<cameras>");
            for (Map<String, String> c : s.table("cameras")) {
                xml.append("<camera><name>").append(PortalServer.esc(c.get("name"))).append("</name><preview>").append(s.url())
                        .append("mobile/graphics/cameras/").append(c.get("cameraID")).append(".png</preview><url>").append(s.url())
                        .append("mobile/camera.aspx?cameraID=").append(c.get("cameraID")).append("</url></camera>");
            }
            return xml.append("</cameras>").toString();
        });
        s.on("mobile/camera.aspx", r -> {
            Map<String, String> c = s.first("cameras", "cameraID", r.get("cameraID"));
            if (c == null) return page("Camera", "<p>No such camera</p>", "");
            return page(c.get("name"), "<img src=\"graphics/cameras/" + c.get("cameraID") + ".png\" alt=\"" + PortalServer.esc(c.get("name"))
                    + "\" style=\"width:100%\"><p>" + PortalServer.esc(c.get("place")) + "</p>", "");
        });
        // The web module: the index page opens the module that navTo names in a frame, so the page itself does not reload.
        s.on("HTML5_2/index.aspx", r -> {
            Map<String, String> u = s.first("users", "userID", r.get("userID"));
            return page("Park Grove", "<p id=\"who\">" + (u == null ? "" : PortalServer.esc(u.get("name"))) + "</p>"
                    + "<h2 id=\"title\"></h2><iframe id=\"module\" style=\"width:100%;height:90vh;border:0\"></iframe>",
                    "function navTo(target, page, title, icon, fromApp) { document.getElementById('title').textContent = title;"
                            + " var f = document.getElementById('module'); if (f.getAttribute('src') != target) f.setAttribute('src', target); }"
                            + " function backFromApp() { history.back(); }");
        });
        for (String module : new String[]{"HTML5_2/events.aspx", "HTML5_2/dining.aspx", "site.html"}) {
            s.on(module, r -> {
                String name = module.substring(module.lastIndexOf('/') + 1), title = name;
                StringBuilder body = new StringBuilder("<ul>");
                for (Map<String, String> line : s.rows("webpages", "page", name)) {
                    title = line.get("title");
                    body.append("<li>").append(PortalServer.esc(line.get("line"))).append("</li>");
                }
                return page(title, body + "</ul>", "");
            });
        }
    }

    private static String page(String title, String body, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + PortalServer.esc(title) + "</title><script>" + script
                + "</script></head><body><h1>" + PortalServer.esc(title) + "</h1>" + body + "</body></html>";
    }
}

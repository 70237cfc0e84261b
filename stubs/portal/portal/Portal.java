/* Stand-in for the residents' portal server: the routes it answers, each computed from the server's tables. */
package portal;

import java.util.Map;

public final class Portal {

    private Portal() {
    }

    static void register(PortalServer s) {
        s.on("mobile/getURL.asp", r -> {
            Map<String, String> p = s.first("project", "projectID", r.get("projID"));
            if (p == null) return "<GETURL success=\"0\"/>";
            return "<GETURL success=\"1\" URL=\"" + s.url() + "\"" + PortalServer.attrs(p, p.keySet().toArray(new String[0])) + "/>";
        });
        s.on("mobile/ws/dologin.asmx/doLogin", r -> {
            Map<String, String> u = s.first("users", "login", r.get("userName"), "projectID", r.get("projectID"));
            if (u == null || !u.get("password").equals(r.get("password"))) {
                return "<allowedAccess success=\"0\" error=\"Wrong user name or password\"/>";
            }
            String sid = s.newId();
            s.table("sessions").add(new java.util.HashMap<>(Map.of("sessionID", sid, "userID", u.get("userID"))));
            r.setCookie = "ASP.NET_SessionId=" + sid + "; Path=/";
            return "<allowedAccess success=\"1\" sessionID=\"" + sid + "\"" + PortalServer.attrs(u, "userID", "unitID", "unit",
                    "name", "userType", "unitStatus", "email", "mobile", "phone", "mobileKeyID", "seosEndpointID") + "/>";
        });
        s.on("system/getMainMenu.aspx", r -> {
            Map<String, String> p = s.table("project").get(0);
            StringBuilder xml = new StringBuilder("<mainMenu success=\"1\"" + PortalServer.attrs(p, "menuBGColor", "menuFGColor", "separatorColor") + ">");
            Map<String, String> u = user(s, r);
            String menu = u == null ? null : u.get("menu");
            for (Map<String, String> m : s.table("menu")) {
                if (menu != null && !menu.equals(m.get("menu"))) continue;
                xml.append("<item>").append(PortalServer.elems(m, "caption", "icon"))
                        .append("<target type=\"").append(m.get("type")).append("\">").append(PortalServer.esc(m.get("target").replace("{portal}", s.url()))).append("</target>");
                for (String c2c : new String[]{"c2cButton1", "c2cButton2", "c2cButtonCall", "c2cLegend", "c2cPicture"}) {
                    if (m.containsKey(c2c)) xml.append(PortalServer.elems(m, c2c));
                }
                xml.append("</item>");
            }
            return xml.append("</mainMenu>").toString();
        });
        s.on("system/getResources.aspx", r -> {
            StringBuilder xml = new StringBuilder("<resources>");
            for (Map<String, String> res : s.table("resources")) {
                xml.append("<resource").append(PortalServer.attrs(res, "code", "description")).append("/>");
            }
            return xml.append("</resources>").toString();
        });
    }

    /** The signed-in user of a request: its userID parameter, else its session cookie; null when neither names one. */
    static Map<String, String> user(PortalServer s, PortalServer.Req r) {
        String id = r.get("userID");
        if (id.isEmpty()) {
            for (String c : r.cookies.split(";\\s*")) {
                if (c.startsWith("ASP.NET_SessionId=")) {
                    Map<String, String> session = s.first("sessions", "sessionID", c.substring(c.indexOf('=') + 1));
                    if (session != null) id = session.get("userID");
                }
            }
        }
        return s.first("users", "userID", id);
    }
}

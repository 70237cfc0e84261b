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
        // A click-to-call button's document ("Caption^doc|x|file"), under the project's graphics.
        for (Map<String, String> m : s.table("menu")) {
            for (String c2c : new String[]{"c2cButton1", "c2cButton2"}) {
                String[] button = m.getOrDefault(c2c, "").split("\\|");
                if (button.length > 2 && button[0].endsWith("^doc")) {
                    s.on("graphics/" + s.table("project").get(0).get("projectID") + "/" + button[2],
                            r -> PortalServer.page(button[0].substring(0, button[0].indexOf('^')), m.get("caption")));
                }
            }
        }
        s.on("system/getResources.aspx", r -> {
            StringBuilder xml = new StringBuilder("<resources>");
            for (Map<String, String> res : s.table("resources")) {
                xml.append("<resource").append(PortalServer.attrs(res, "code", "description")).append("/>");
            }
            return xml.append("</resources>").toString();
        });
        registerAccount(s);
        PortalMessages.register(s);
        PortalAccount.register(s);
        PortalDirectory.register(s);
        PortalVisitors.register(s);
        PortalKeys.register(s);
        PortalActivities.register(s);
    }

    /** Sign-out, password change, credentials reminder and the dashboard's counts and message board. */
    private static void registerAccount(PortalServer s) {
        s.on("mobile/ws/dologin.asmx/doLogOut", r -> {
            Map<String, String> session = s.first("sessions", "sessionID", r.get("sessionID"));
            if (session == null) return "<logOut success=\"0\"/>";
            s.table("sessions").remove(session);
            return "<logOut success=\"1\"/>";
        });
        s.on("system/changePassword.aspx", r -> {
            Map<String, String> u = user(s, r);
            if (u == null || !u.get("password").equals(r.get("oldPassword"))) {
                return "<changePassword success=\"0\">The current password is not correct</changePassword>";
            }
            if (r.get("newPassword").isEmpty()) return "<changePassword success=\"0\">The new password cannot be empty</changePassword>";
            u.put("password", r.get("newPassword"));
            return "<changePassword success=\"1\">Your password has been changed</changePassword>";
        });
        s.on("system/credentialsReminder.aspx", r -> {
            boolean password = r.get("forgot").equals("password");
            Map<String, String> u = s.first("users", password ? "login" : "email", r.get("value"), "projectID", r.get("projectID"));
            if (u == null) {
                return "<credentialsReminder success=\"0\">No resident matches the " + (password ? "user name " : "e-mail ")
                        + PortalServer.esc(r.get("value")) + "</credentialsReminder>";
            }
            s.table("reminders").add(new java.util.HashMap<>(Map.of("userID", u.get("userID"), "forgot", r.get("forgot"), "sentTo", u.get("email"))));
            return "<credentialsReminder success=\"1\">Your " + (password ? "password" : "user name") + " has been sent to "
                    + PortalServer.esc(u.get("email")) + "</credentialsReminder>";
        });
        s.on("html5_2/contents/getDashboardData.aspx", r -> {
            Map<String, String> u = user(s, r);
            String id = u == null ? "" : u.get("userID"), unit = u == null ? "" : u.get("unitID");
            String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
            long reservations = s.rows("reservations", "userID", id).stream().filter(x -> String.valueOf(x.get("date")).compareTo(today) >= 0).count();
            StringBuilder xml = new StringBuilder("<dashboardData>")
                    .append("<statistics totalNewMessages=\"").append(s.rows("messages", "toUserID", id, "read", "0").size()).append("\"/>")
                    .append("<statistics totalNewPackages=\"").append(s.rows("packages", "unitID", unit, "status", "pending").size()).append("\"/>")
                    .append("<statistics totalReservations=\"").append(reservations).append("\"/>");
            for (Map<String, String> m : s.table("messageboard")) {
                xml.append("<item>").append(PortalServer.elems(m, "title", "synopsis", "body", "InAppMessage")).append("</item>");
            }
            return xml.append("</dashboardData>").toString();
        });
        // A board message's document ("../path^doc^icon"), under the project's URL.
        for (Map<String, String> m : s.table("messageboard")) {
            String link = m.getOrDefault("InAppMessage", "");
            if (link.contains("^")) s.on(link.substring(0, link.indexOf('^')).replace("../", ""), r -> PortalServer.page(m.get("title"), m.get("body")));
        }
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

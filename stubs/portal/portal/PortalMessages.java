/* Part of the portal stand-in: messages, documents, service requests with their photos and waivers. */
package portal;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PortalMessages {

    private PortalMessages() {
    }

    static void register(PortalServer s) {
        s.on("system/getMessages.aspx", r -> {
            Map<String, String> u = Portal.user(s, r);
            if (u == null) return "<messages success=\"0\"/>";
            StringBuilder xml = new StringBuilder("<messages success=\"1\">");
            List<Map<String, String>> mine = s.rows("messages", "toUserID", u.get("userID"));
            for (int i = mine.size() - 1; i >= 0; i--) xml.append(message(s, mine.get(i), false));
            return xml.append("</messages>").toString();
        });
        s.on("system/getMessage.aspx", r -> {
            Map<String, String> m = mine(s, r);
            if (m == null) return "<messages success=\"0\"/>";
            m.put("read", "1");
            return "<messages success=\"1\">" + message(s, m, true) + "</messages>";
        });
        s.on("system/replyMessage.aspx", r -> {
            Map<String, String> m = mine(s, r);
            if (m == null || r.get("body").trim().isEmpty()) return "<replyMessage success=\"0\"/>";
            Map<String, String> reply = new HashMap<>(Map.of("messageID", s.newId(), "toUserID", m.get("fromUserID"),
                    "fromUserID", m.get("toUserID"), "subject", "RE: " + m.get("subject"), "body", r.get("body"),
                    "date", new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm").format(new java.util.Date()), "read", "0"));
            s.table("messages").add(reply);
            return "<replyMessage success=\"1\" messageID=\"" + reply.get("messageID") + "\"/>";
        });
        s.on("system/deleteMessage.aspx", r -> {
            Map<String, String> m = mine(s, r);
            return "<deleteMessage success=\"" + (m != null && s.table("messages").remove(m) ? 1 : 0) + "\"/>";
        });
        s.on("system/getDocuments.aspx", r -> {
            StringBuilder xml = new StringBuilder("<documents success=\"1\">");
            for (Map<String, String> c : s.table("categories")) {
                xml.append("<category").append(PortalServer.attrs(c, "categoryID", "category", "subCategoryOf", "orderBy")).append("/>");
            }
            for (Map<String, String> d : s.table("documents")) {
                Map<String, String> c = s.first("categories", "categoryID", d.get("categoryID"));
                xml.append("<document").append(PortalServer.attrs(d, "docID", "categoryID", "documentName", "fileName", "keyWords",
                        "expirationDate", "postedOn")).append(" category=\"").append(PortalServer.esc(c == null ? "" : c.get("category"))).append("\"/>");
            }
            return xml.append("</documents>").toString();
        });
        for (Map<String, String> d : s.table("documents")) {
            String file = d.get("fileName");
            s.on("graphics/" + s.table("project").get(0).get("projectID") + "/" + d.get("docID") + file.substring(file.lastIndexOf('.')),
                    r -> "<html><body><h1>" + PortalServer.esc(d.get("documentName")) + "</h1></body></html>");
        }
        s.on("system/getWebConfigConfiguration.aspx", r -> {
            Map<String, String> c = s.first("config", "key", r.get("key"));
            return c == null ? "<configuration/>" : "<configuration>" + PortalServer.elems(Map.of(c.get("key"), c.get("value")), c.get("key")) + "</configuration>";
        });
        s.on("system/getServices.aspx", r -> {
            Map<String, String> u = Portal.user(s, r);
            if (u == null) return "<services success=\"0\"/>";
            StringBuilder xml = new StringBuilder("<services success=\"1\">");
            for (Map<String, String> sv : s.table("services")) {
                boolean signed = s.first("waivers", "userID", u.get("userID"), "serviceID", sv.get("serviceID")) != null;
                xml.append("<service").append(PortalServer.attrs(sv, "serviceID", "service", "usesAcknowledgement", "acknowledge", "usesWaiver",
                        "waiverAdditionalInfo")).append(" waiverSigned=\"").append(signed ? 1 : 0).append("\"/>");
            }
            return xml.append("</services>").toString();
        });
        for (Map<String, String> sv : s.rows("services", "usesWaiver", "1")) {
            s.on("services/templates/waiver-service-" + sv.get("serviceID") + ".htm", r -> "<html><body><h2>" + PortalServer.esc(sv.get("service"))
                    + "</h2><p>" + PortalServer.esc(sv.get("waiver")) + "</p></body></html>");
        }
        s.on("system/setRequest.aspx", r -> {
            Map<String, String> u = Portal.user(s, r);
            String when = r.get("when");
            if (u == null || s.first("services", "serviceID", r.get("serviceID")) == null || when.length() < 8) {
                return "<setRequest success=\"0\" error=\"The request could not be saved\"/>";
            }
            Map<String, String> q = new HashMap<>(Map.of("requestID", s.newId(), "recurrenceID", "0", "userID", u.get("userID"),
                    "serviceID", r.get("serviceID"), "requestDate", when.substring(4, 6) + "/" + when.substring(6, 8) + "/" + when.substring(0, 4),
                    "dueDate", r.get("until"), "status", "Open", "note", r.get("description"), "authorizeToEnter", r.get("authorizeToEnter")));
            s.table("requests").add(q);
            return "<setRequest success=\"1\" requestID=\"" + q.get("requestID") + "\"/>";
        });
        s.on("system/updateRequest.aspx", r -> {
            Map<String, String> q = request(s, r);
            if (q == null || !"Open".equals(q.get("status"))) return "<setRequest success=\"0\" error=\"This request can no longer be changed\"/>";
            q.put("note", r.get("note"));
            return "<setRequest success=\"1\" requestID=\"" + q.get("requestID") + "\"/>";
        });
        s.on("system/setWaiver.aspx", r -> {
            Map<String, String> u = Portal.user(s, r);
            if (u == null || r.get("signature").trim().isEmpty()) return "<setWaiver success=\"0\"/>";
            s.table("waivers").add(new HashMap<>(Map.of("userID", u.get("userID"), "serviceID", r.get("serviceID"),
                    "requestID", r.get("requestID"), "signature", r.get("signature"), "note", r.get("note"))));
            return "<setWaiver success=\"1\"/>";
        });
        s.on("system/uploadRequestPhoto.aspx", r -> {
            Map<String, String> q = request(s, r);
            if (q == null || r.get("photo").isEmpty()) return "<uploadPhoto success=\"0\"/>";
            String id = s.newId();
            s.table("requestPhotos").add(new HashMap<>(Map.of("photoID", id, "requestID", q.get("requestID"), "fileName", r.get("fileName"), "photo", r.get("photo"))));
            return "<uploadPhoto success=\"1\" photoID=\"" + id + "\"/>";
        });
        s.on("system/getRequests.aspx", r -> {
            Map<String, String> u = Portal.user(s, r);
            if (u == null) return "<requests success=\"0\"/>";
            StringBuilder xml = new StringBuilder("<requests success=\"1\">");
            List<Map<String, String>> mine = s.rows("requests", "userID", u.get("userID"));
            for (int i = mine.size() - 1; i >= 0; i--) {
                Map<String, String> q = mine.get(i);
                xml.append("<request").append(PortalServer.attrs(q, "recurrenceID", "requestID", "serviceID", "requestDate", "dueDate", "status", "note"))
                        .append(" service=\"").append(PortalServer.esc(s.first("services", "serviceID", q.get("serviceID")).get("service"))).append("\"/>");
            }
            return xml.append("</requests>").toString();
        });
        s.on("system/getRequestPhotos.aspx", r -> {
            Map<String, String> q = request(s, r);
            StringBuilder xml = new StringBuilder("<photos success=\"" + (q == null ? 0 : 1) + "\">");
            if (q != null) {
                for (Map<String, String> p : s.rows("requestPhotos", "requestID", q.get("requestID"))) {
                    xml.append("<photo").append(PortalServer.attrs(p, "photoID", "fileName")).append(" url=\"")
                            .append(s.url()).append("system/getRequestPhoto.aspx?photoID=").append(p.get("photoID")).append("\"/>");
                }
            }
            return xml.append("</photos>").toString();
        });
        s.on("system/getRequestPhoto.aspx", r -> {
            Map<String, String> p = s.first("requestPhotos", "photoID", r.get("photoID"));
            return p == null ? PortalServer.PLACEHOLDER : Base64.getDecoder().decode(p.get("photo"));
        });
    }

    /** A message row; the detail carries its body. "from" is the sender's name. */
    private static String message(PortalServer s, Map<String, String> m, boolean body) {
        Map<String, String> from = s.first("users", "userID", m.get("fromUserID"));
        return "<message" + PortalServer.attrs(m, body ? new String[]{"messageID", "fromUserID", "subject", "date", "read", "body"}
                : new String[]{"messageID", "fromUserID", "subject", "date", "read"}) + " from=\"" + PortalServer.esc(from == null ? "" : from.get("name")) + "\"/>";
    }

    /** The message named by messageID, when it was sent to the signed-in user. */
    private static Map<String, String> mine(PortalServer s, PortalServer.Req r) {
        Map<String, String> u = Portal.user(s, r);
        return u == null ? null : s.first("messages", "messageID", r.get("messageID"), "toUserID", u.get("userID"));
    }

    /** The request named by requestID, when it is the signed-in user's. */
    private static Map<String, String> request(PortalServer s, PortalServer.Req r) {
        Map<String, String> u = Portal.user(s, r);
        return u == null ? null : s.first("requests", "requestID", r.get("requestID"), "userID", u.get("userID"));
    }
}

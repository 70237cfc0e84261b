/* Part of the portal stand-in: my information and notification channels, my units' account and payments, and the marketplace host. */
package portal;

import java.util.Map;

final class PortalAccount {

    private PortalAccount() {
    }

    static void register(PortalServer s) {
        s.on("system/getUserNotification.aspx", r -> {
            Map<String, String> u = s.first("users", "userID", r.get("userID"));
            StringBuilder xml = new StringBuilder("<notifications>");
            for (Map<String, String> n : s.rows("notifications", "userID", r.get("userID"))) {
                xml.append("<notification").append(PortalServer.attrs(n, "notificationID", "status", "notificationType", "voice", "sms", "email"))
                        .append(" voiceAddress1=\"").append(PortalServer.esc(u.get("mobile"))).append("\" voiceAddress2=\"").append(PortalServer.esc(u.get("phone")))
                        .append("\" smsAddress=\"").append(PortalServer.esc(u.get("mobile"))).append("\" emailAddress=\"").append(PortalServer.esc(u.get("email"))).append("\"/>");
            }
            return xml.append("</notifications>").toString();
        });
        s.on("system/setUserNotification.aspx", r -> {
            Map<String, String> n = s.first("notifications", "notificationID", r.get("notificationID"), "userID", r.get("userID"),
                    "notificationType", r.get("notificationType"));
            // voice: 0 none, 1 mobile, 2 phone; sms and e-mail: 0 or 1.
            if (n == null || !r.get("voice").matches("[012]") || !r.get("sms").matches("[01]") || !r.get("email").matches("[01]")) {
                return "<setUserNotification success=\"0\"/>";
            }
            for (String channel : new String[]{"voice", "sms", "email"}) n.put(channel, r.get(channel));
            return "<setUserNotification success=\"1\"/>";
        });
        s.on("system/setUserInformation.aspx", r -> {
            Map<String, String> u = s.first("users", "userID", r.get("userID"));
            if (u == null) return "<setUsers success=\"0\" error=\"Unknown user\"/>";
            for (String field : new String[]{"email", "mobile", "phone"}) u.put(field, r.get(field));
            return "<setUsers success=\"1\" userID=\"" + u.get("userID") + "\"><description>Your information has been saved</description></setUsers>";
        });
        s.on("system/getAccountInformation.aspx", r -> {
            StringBuilder xml = new StringBuilder("<accountInformation>");
            for (Map<String, String> a : s.table("accounts")) {
                if (!("," + a.get("owners") + ",").contains("," + r.get("userID") + ",")) continue;
                boolean pay = "yes".equals(a.get("allowPay"));
                xml.append("<unitAccount").append(PortalServer.attrs(a, "unitID", "legal")).append('>').append(PortalServer.elems(a, "unit"))
                        .append("<accountInfo").append(PortalServer.attrs(a, "currentBalance", "balance30", "balance60", "balance90", "balance120")).append("/>")
                        .append(PortalServer.elems(a, "accountName", "billingAddress", "billingCity", "billingSate", "billingZip"))
                        .append("<payment").append(PortalServer.attrs(a, "allowPay")).append("/><URL>")
                        .append(pay ? PortalServer.esc(s.url() + "payment.aspx?unitID=" + a.get("unitID")) : "").append("</URL>");
                for (Map<String, String> t : s.rows("transactions", "unitID", a.get("unitID"))) {
                    xml.append("<entry>").append(PortalServer.elems(t, "date", "amount", "description")).append("</entry>");
                }
                xml.append("</unitAccount>");
            }
            return xml.append("</accountInformation>").toString();
        });
        s.on("payment.aspx", r -> {
            Map<String, String> a = s.first("accounts", "unitID", r.get("unitID"));
            if (a == null || !"yes".equals(a.get("allowPay"))) return "<html><body>No payment is due online for this unit.</body></html>";
            return "<html><body><h1>Pay unit " + PortalServer.esc(a.get("unit")) + "</h1><p>Current balance: "
                    + PortalServer.esc(a.get("currentBalance")) + "</p></body></html>";
        });
        s.on("marketplace/getMarketplace.asp", r -> {
            String market = s.url() + "marketplace/";
            StringBuilder xml = new StringBuilder("<marketplace>");
            for (Map<String, String> t : s.rows("markettags", "communityID", r.get("communityID"))) {
                xml.append("<tag").append(PortalServer.attrs(t, "tagID", "tag")).append("/>");
            }
            for (Map<String, String> c : s.rows("companies", "communityID", r.get("communityID"))) {
                xml.append("<company").append(PortalServer.attrs(c, "companyID", "companyName", "address", "zipCode", "telephone", "website", "owner", "companyTags"))
                        .append(" logo=\"").append(PortalServer.esc(market + c.get("logo"))).append("\">");
                for (Map<String, String> p : s.rows("promotions", "companyID", c.get("companyID"))) {
                    xml.append("<promotion").append(PortalServer.attrs(p, "promotionID", "typeID", "from", "datePlaced", "until", "promotionName", "type",
                            "discount", "condition", "additionalInformation")).append(" link=\"").append(PortalServer.esc(market + p.get("link"))).append("\"/>");
                }
                xml.append("</company>");
            }
            return xml.append("</marketplace>").toString();
        });
        // A promotion's offer page, at its link under the marketplace.
        for (Map<String, String> p : s.table("promotions")) {
            s.on("marketplace/" + p.get("link"), r -> PortalServer.page(p.get("promotionName"), p.get("condition") + ". " + p.get("additionalInformation")));
        }
    }
}

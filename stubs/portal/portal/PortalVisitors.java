/* Part of the portal stand-in: a unit's visitors (saved, edited, deleted), packages, valet vehicles and valet requests. */
package portal;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class PortalVisitors {

    private static final String[] VISITOR = {"unitID", "visitorID", "userID", "eKeyHolder", "name", "lastName", "phone", "email",
            "allowEntrance", "receivePackages", "accessType", "accessDescription", "from", "to", "passID", "duration", "parkingDate",
            "requestedDate", "vehicle", "license"};

    private PortalVisitors() {
    }

    static void register(PortalServer s) {
        s.on("system/getVisitors.aspx", r -> {
            Map<String, String> u = Portal.user(s, r);
            if (u == null) return "<visitors success=\"0\" error=\"Not signed in\"/>";
            StringBuilder xml = new StringBuilder("<visitors success=\"1\"" + PortalServer.attrs(u, "unitID", "unit") + ">");
            for (Map<String, String> v : s.rows("visitors", "unitID", u.get("unitID"))) {
                // A field the visitor has no value for is left out of its entry.
                xml.append("<user").append(PortalServer.attrs(v, Arrays.stream(VISITOR).filter(v::containsKey).toArray(String[]::new))).append("/>");
            }
            return xml.append("</visitors>").toString();
        });
        s.on("system/setVisitor.aspx", r -> {
            Map<String, String> u = Portal.user(s, r);
            if (u == null) return "<setUsers success=\"0\" error=\"Not signed in\"/>";
            if (r.get("name").isEmpty() || r.get("lastName").isEmpty()) return "<setUsers success=\"0\" error=\"The visitor's name is missing\"/>";
            Map<String, String> v;
            if (r.get("visitorID").isEmpty() || r.get("visitorID").equals("0")) {
                v = new HashMap<>();
                v.put("visitorID", s.newId());
                v.put("userID", s.newId());
                v.put("unitID", u.get("unitID"));
                v.put("eKeyHolder", "0");
                v.put("passID", "0");
                v.put("requestedDate", new SimpleDateFormat("MM/dd/yyyy").format(new Date()));
                s.table("visitors").add(v);
            } else {
                v = s.first("visitors", "visitorID", r.get("visitorID"), "unitID", u.get("unitID"));
                if (v == null) return "<setUsers success=\"0\" error=\"No such visitor\"/>";
            }
            for (String f : new String[]{"name", "lastName", "email", "phone", "vehicle", "license"}) v.put(f, r.get(f));
            for (String f : new String[]{"allowEntrance", "receivePackages"}) v.put(f, r.get(f));
            v.put("from", day(r.get("fromDate")));
            v.put("to", day(r.get("toDate")));
            String type = r.get("visitorType").equals("1") && r.get("isOneTimeVisitor").equals("1") ? "-1" : r.get("visitorType");
            boolean eKey = r.get("eKey").equals("1") && !r.get("revokeKey").equals("1");
            if (eKey && r.get("sendElectronicKey").equals("1")) v.put("eKeyHolder", "1");
            if (r.get("revokeKey").equals("1")) v.put("eKeyHolder", "0");
            v.put("accessType", eKey ? "4" : type);
            v.put("accessDescription", eKey ? "E-key" : describe(type));
            if (r.get("parking").equals("1")) {
                if (v.get("passID").equals("0")) v.put("passID", s.newId());
                v.put("parkingDate", day(r.get("parkingDate")));
                v.put("duration", r.get("duration"));
            } else {
                v.put("passID", "0");
                v.put("parkingDate", "");
                v.put("duration", "");
            }
            return "<setUsers success=\"1\"" + PortalServer.attrs(v, "userID", "passID") + "><description>The visitor has been saved</description></setUsers>";
        });
        s.on("system/deleteVisitor.aspx", r -> {
            Map<String, String> u = Portal.user(s, r);
            Map<String, String> v = u == null ? null : s.first("visitors", "visitorID", r.get("visitorID"), "unitID", u.get("unitID"));
            if (v == null) return "<DeleteGuest success=\"0\" error=\"No such visitor\"/>";
            s.table("visitors").remove(v);
            return "<DeleteGuest success=\"1\"/>";
        });
        s.on("system/getPackages.aspx", r -> {
            Map<String, String> u = Portal.user(s, r);
            if (u == null) return "<packages success=\"0\"/>";
            StringBuilder xml = new StringBuilder("<packages success=\"1\"" + PortalServer.attrs(s.first("servicePhones", "service", "frontdesk"), "phone") + ">");
            for (Map<String, String> p : s.rows("packages", "unitID", u.get("unitID"))) {
                xml.append("<package").append(PortalServer.attrs(p, "packageID", "fromm", "courier", "receivedDate", "deliveredDate", "status")).append("/>");
            }
            return xml.append("</packages>").toString();
        });
        s.on("system/getValet.aspx", r -> {
            Map<String, String> u = Portal.user(s, r);
            if (u == null) return "<valet success=\"0\"/>";
            StringBuilder xml = new StringBuilder("<valet success=\"1\"" + PortalServer.attrs(s.first("servicePhones", "service", "valet"), "phone") + ">");
            for (Map<String, String> c : s.rows("valet", "unitID", u.get("unitID"))) {
                xml.append("<vehicle").append(PortalServer.attrs(c, "vehicleID", "unitID", "vehicle", "plate", "ticket", "status", "parkedDate")).append("/>");
            }
            return xml.append("</valet>").toString();
        });
        s.on("system/setValetRequest.aspx", r -> {
            Map<String, String> u = Portal.user(s, r);
            if (u == null) return "<valetRequest success=\"0\" error=\"Not signed in\"/>";
            Map<String, String> car;
            String answer;
            if (r.get("requestType").equals("1")) {
                car = s.first("valet", "vehicleID", r.get("param1"), "unitID", u.get("unitID"));
                if (car == null) return "<valetRequest success=\"0\" error=\"This vehicle is not at the valet\"/>";
                if (car.get("status").equals("Requested")) return "<valetRequest success=\"0\" error=\"Your vehicle has already been requested\"/>";
                car.put("status", "Requested");
                answer = "Your vehicle " + car.get("vehicle") + " has been requested";
            } else if (r.get("requestType").equals("2")) {
                car = s.first("valet", "ticket", r.get("param1"), "unitID", "");
                if (car == null) return "<valetRequest success=\"0\" error=\"Ticket " + PortalServer.esc(r.get("param1")) + " was not found\"/>";
                car.put("unitID", u.get("unitID"));
                answer = "The guest car with ticket " + car.get("ticket") + " has been registered";
            } else {
                return "<valetRequest success=\"0\" error=\"Unknown request\"/>";
            }
            String id = s.newId();
            s.table("valetRequests").add(new HashMap<>(Map.of("requestID", id, "userID", u.get("userID"), "unitID", u.get("unitID"),
                    "requestType", r.get("requestType"), "vehicleID", car.get("vehicleID"),
                    "requestedDate", new SimpleDateFormat("MM/dd/yyyy HH:mm").format(new Date()))));
            return "<valetRequest success=\"1\" requestID=\"" + id + "\" description=\"" + PortalServer.esc(answer) + "\"/>";
        });
    }

    /** yyyyMMdd[HHmm] as MM/dd/yyyy; "" stays "". */
    private static String day(String d) {
        return d.length() < 8 ? "" : d.substring(4, 6) + "/" + d.substring(6, 8) + "/" + d.substring(0, 4);
    }

    private static String describe(String type) {
        switch (type) {
            case "3": return "Permanent";
            case "-1": return "One time";
            case "1": return "Temporary";
            case "2": return "Denied";
            default: return "";
        }
    }
}

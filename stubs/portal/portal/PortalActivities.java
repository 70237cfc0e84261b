/* Part of the portal stand-in: activities, their facilities, shifts, limits, documents and waivers, and the reservations. */
package portal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PortalActivities {

    private PortalActivities() {
    }

    static void register(PortalServer s) {
        s.on("modules/activities/getActivities.aspx", r -> {
            StringBuilder xml = new StringBuilder("<activities success=\"1\">");
            for (Map<String, String> a : s.table("activities")) {
                boolean signed = s.first("waivers", "activityID", a.get("activityID"), "userID", r.get("userID")) != null;
                xml.append("<activity").append(PortalServer.attrs(a, "typeID", "activityID", "name", "usesWaiver", "waiverAdditionalInfo",
                        "usesAcknowledgement", "acknowledgement")).append(" waiverSigned=\"").append(signed ? 1 : 0).append("\"/>");
            }
            return xml.append("</activities>").toString();
        });
        s.on("modules/activities/getDetailActivity.aspx", r -> {
            Map<String, String> a = s.first("activities", "activityID", r.get("activityID"));
            if (a == null) return "<detail success=\"0\"/>";
            StringBuilder xml = new StringBuilder("<detail success=\"1\"" + PortalServer.attrs(a, "minHoursByReservation") + ">");
            for (Map<String, String> f : s.rows("facilities", "activityID", a.get("activityID"))) {
                xml.append("<facility").append(PortalServer.attrs(f, "facilityID", "facility", "notes", "maxNumReservationsByUnit",
                        "maxNumDailyReservationsByUnit", "maxNumReservationsByUser", "maxNumDailyReservationsByUser", "maxTimePermitted",
                        "minDaysInTheFuture", "maxUntilDays")).append("/>");
            }
            for (Map<String, String> f : s.rows("facilities", "activityID", a.get("activityID"))) {
                for (Map<String, String> t : s.rows("shifts", "facilityID", f.get("facilityID"))) {
                    for (char day : t.get("days").toCharArray()) {
                        xml.append("<shift").append(PortalServer.attrs(t, "shiftsID", "facilityID", "hourFrom", "minuteFrom", "hourTo",
                                "minuteTo", "capacity")).append(" dayNum=\"").append(day).append("\" horas=\"")
                                .append(minutes(t, "hourTo", "minuteTo") - minutes(t, "hourFrom", "minuteFrom")).append("\"/>");
                    }
                }
            }
            return xml.append("</detail>").toString();
        });
        s.on("modules/activities/getDocumentsActivity.aspx", r -> {
            StringBuilder xml = new StringBuilder("<documents success=\"1\">");
            for (Map<String, String> d : s.rows("activityDocuments", "activityID", r.get("activityID"))) {
                xml.append("<document").append(PortalServer.attrs(d, "docID", "documentName", "fileName", "description")).append("/>");
            }
            return xml.append("</documents>").toString();
        });
        s.on("modules/activities/getUsersByUnit.aspx", r -> {
            StringBuilder xml = new StringBuilder("<users success=\"1\">");
            for (Map<String, String> u : s.rows("users", "unitID", r.get("unitID"))) {
                xml.append("<user userID=\"").append(u.get("userID")).append("\" residentName=\"").append(PortalServer.esc(u.get("name")))
                        .append("\" profileID=\"").append(u.get("userType")).append("\"/>");
            }
            for (Map<String, String> m : s.rows("unitMembers", "unitID", r.get("unitID"))) {
                xml.append("<user").append(PortalServer.attrs(m, "userID", "residentName", "profileID")).append("/>");
            }
            return xml.append("</users>").toString();
        });
        // Per facility of the activity: the unit's and the user's reservations from today on, and on the given day.
        s.on("modules/activities/getLimits.aspx", r -> {
            Map<String, String> u = s.first("users", "userID", r.get("userID"));
            if (u == null) return "<limits success=\"0\"/>";
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            String day = r.get("date").length() >= 8 ? r.get("date").substring(0, 8) : today;
            StringBuilder xml = new StringBuilder("<limits success=\"1\">");
            for (Map<String, String> f : s.rows("facilities", "activityID", r.get("activityID"))) {
                int[] n = new int[4];
                for (Map<String, String> b : s.rows("reservations", "facilityID", f.get("facilityID"), "recurrenceID", "0")) {
                    boolean unit = u.get("unitID").equals(b.get("unitID")), mine = u.get("userID").equals(b.get("userID"));
                    boolean active = b.get("date").compareTo(today) >= 0, onDay = b.get("date").equals(day);
                    n[0] += unit && active ? 1 : 0;
                    n[1] += unit && onDay ? 1 : 0;
                    n[2] += mine && active ? 1 : 0;
                    n[3] += mine && onDay ? 1 : 0;
                }
                xml.append(String.format("<limit facilityID=\"%s\" activeReservationsByUnit=\"%d\" todayReservationsByUnit=\"%d\""
                        + " activeReservationsByUser=\"%d\" todayReservationsByUser=\"%d\"/>", f.get("facilityID"), n[0], n[1], n[2], n[3]));
            }
            return xml.append("</limits>").toString();
        });
        s.on("modules/activities/getReservationsForApp.aspx", r -> {
            String month = r.get("date").length() >= 6 ? r.get("date").substring(0, 6) : "";
            StringBuilder xml = new StringBuilder("<reservations success=\"1\">");
            for (Map<String, String> b : s.rows("reservations", "activityID", r.get("activityID"))) {
                if (!b.get("date").startsWith(month) || !(r.get("userID").equals("0") || r.get("userID").equals(b.get("userID")))) continue;
                Map<String, String> f = s.first("facilities", "facilityID", b.get("facilityID"));
                xml.append("<reservation").append(PortalServer.attrs(b, "reservationID", "recurrenceID", "activityID", "facilityID",
                        "userID", "from", "to", "note")).append(" activity=\"").append(b.get("activityID")).append("\" facility=\"")
                        .append(PortalServer.esc(f.get("facility"))).append("\"/>");
            }
            return xml.append("</reservations>").toString();
        });
        s.on("modules/activities/setReservation.aspx", r -> {
            Map<String, String> f = s.first("facilities", "facilityID", r.get("facilityID"), "activityID", r.get("activityID"));
            Map<String, String> by = s.first("users", "userID", r.get("reservedBy"));
            String from = r.get("from"), to = r.get("to");
            if (f == null || by == null || !from.matches("\\d{12}") || !to.matches("\\d{12}") || from.compareTo(to) >= 0) {
                return "<setReservation success=\"0\" error=\"Invalid reservation\"/>";
            }
            String error = full(s, f.get("facilityID"), from, to);
            if (error != null) return "<setReservation success=\"0\" error=\"" + error + "\"/>";
            String id = s.newId();
            Map<String, String> b = new HashMap<>();
            b.put("reservationID", id);
            b.put("recurrenceID", "0");
            b.put("userID", r.get("userID"));
            b.put("reservedBy", by.get("userID"));
            b.put("unitID", by.get("unitID"));
            b.put("facilityID", f.get("facilityID"));
            b.put("activityID", f.get("activityID"));
            b.put("date", from.substring(0, 8));
            b.put("from", from);
            b.put("to", to);
            b.put("shiftsID", r.get("shiftsID"));
            b.put("note", r.get("note"));
            b.put("other", r.get("other"));
            s.table("reservations").add(b);
            return "<setReservation success=\"1\" reservationID=\"" + id + "\"/>";
        });
        // One more day of a 24-hour reservation: a segment under the same reservationID, unless the day is taken.
        s.on("modules/activities/setReservationRecurrence24Hours.aspx", r -> {
            Map<String, String> first = s.first("reservations", "reservationID", r.get("reservationID"), "recurrenceID", "0");
            if (first == null || !r.get("from").matches("\\d{12}") || !r.get("to").matches("\\d{12}")) {
                return "<recurrence success=\"0\" error=\"Invalid reservation\"/>";
            }
            String error = full(s, first.get("facilityID"), r.get("from"), r.get("to"));
            if (error != null) return "<recurrence success=\"0\" error=\"" + error + "\"/>";
            Map<String, String> b = new HashMap<>(first);
            b.put("recurrenceID", s.newId());
            b.put("date", r.get("from").substring(0, 8));
            b.put("from", r.get("from"));
            b.put("to", r.get("to"));
            s.table("reservations").add(b);
            return "<recurrence success=\"1\"/>";
        });
        // Recurrence "0" deletes the whole reservation, another one only that day.
        s.on("modules/activities/deleteReservation.aspx", r -> {
            List<Map<String, String>> gone = r.get("recurrenceID").equals("0") ? s.rows("reservations", "reservationID", r.get("reservationID"))
                    : s.rows("reservations", "reservationID", r.get("reservationID"), "recurrenceID", r.get("recurrenceID"));
            if (gone.isEmpty() || !(r.get("userID").equals(gone.get(0).get("userID")) || r.get("userID").equals(gone.get(0).get("reservedBy")))) {
                return "<delete success=\"0\" error=\"This reservation is not yours\"/>";
            }
            s.table("reservations").removeAll(gone);
            return "<delete success=\"1\"/>";
        });
        s.on("modules/activities/createWaiver.aspx", r -> {
            if (r.get("signature").trim().isEmpty() || s.first("activities", "activityID", r.get("activityID")) == null) {
                return "<waiver success=\"0\" error=\"A signature is needed\"/>";
            }
            Map<String, String> w = new HashMap<>();
            for (String k : new String[]{"activityID", "userID", "reservationID", "date", "signature", "note"}) w.put(k, r.get(k));
            s.table("waivers").add(w);
            return "<waiver success=\"1\"/>";
        });
        // Waiver pages and document files, one path each, read from the tables when asked for.
        for (Map<String, String> a : s.table("activities")) {
            String id = a.get("activityID");
            s.on("services/templates/waiver-" + id + ".htm", r -> page(s.first("activities", "activityID", id), "name", "waiver"));
        }
        for (Map<String, String> d : s.table("activityDocuments")) {
            String id = d.get("docID"), file = d.get("fileName");
            s.on("graphics/activities/documents/" + id + file.substring(file.lastIndexOf('.')),
                    r -> page(s.first("activityDocuments", "docID", id), "documentName", "description"));
        }
    }

    /** Why the facility can take no reservation from..to (both yyyyMMddHHmm), or null: the shift of that weekday that holds
     * the start, and its capacity (0 = no limit) against the reservations that overlap. */
    private static String full(PortalServer s, String facilityID, String from, String to) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyyMMdd").parse(from.substring(0, 8)));
        int start = Integer.parseInt(from.substring(8, 10)) * 60 + Integer.parseInt(from.substring(10, 12));
        for (Map<String, String> t : s.rows("shifts", "facilityID", facilityID)) {
            if (t.get("days").indexOf('0' + c.get(Calendar.DAY_OF_WEEK)) < 0 || start < minutes(t, "hourFrom", "minuteFrom")
                    || start >= minutes(t, "hourTo", "minuteTo")) continue;
            int taken = 0;
            for (Map<String, String> b : s.rows("reservations", "facilityID", facilityID)) {
                taken += b.get("from").compareTo(to) < 0 && b.get("to").compareTo(from) > 0 ? 1 : 0;
            }
            int capacity = Integer.parseInt(t.get("capacity"));
            return capacity > 0 && taken >= capacity ? "No availability" : null;
        }
        return "The facility is closed at that time";
    }

    private static int minutes(Map<String, String> row, String hour, String minute) {
        return Integer.parseInt(row.get(hour)) * 60 + Integer.parseInt(row.get(minute));
    }

    private static String page(Map<String, String> row, String title, String text) {
        return PortalServer.page(row.get(title), row.get(text));
    }
}

/* Part of the portal stand-in: invitation codes and mobile keys per user, the keys service's check of a code, device records, and the push host. */
package portal;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PortalKeys {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private PortalKeys() {
    }

    static void register(PortalServer s) {
        // The battery status a phone last heard from a door's reader, kept per door.
        s.on("modules/assaabloy/updateBatteryStatus.aspx", r -> {
            Map<String, String> door = s.first("batteries", "door", r.get("door"));
            if (door == null) s.table("batteries").add(door = new HashMap<>(Map.of("door", r.get("door"))));
            door.put("status", r.get("status"));
            return "<updateBatteryStatus success=\"1\"/>";
        });
        s.on("modules/assaAbloy/getInvitationCode.aspx", r -> {
            Map<String, String> u = Portal.user(s, r);
            if (u == null) return "<invitationCode success=\"0\">Unknown user</invitationCode>";
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 16; i++) code.append(i > 0 && i % 4 == 0 ? "-" : "").append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
            s.table("invitations").add(new HashMap<>(Map.of("invitationCode", code.toString(), "userID", u.get("userID"), "redeemed", "0")));
            return "<invitationCode success=\"1\">" + code + "</invitationCode>";
        });
        // The keys service redeems a code when a phone is set up with it: once, and only a code the portal issued.
        s.on("modules/assaAbloy/checkInvitationCode.aspx", r -> {
            Map<String, String> inv = s.first("invitations", "invitationCode", r.get("invitationCode"), "redeemed", "0");
            if (inv != null) inv.put("redeemed", "1");
            return "<invitationCode success=\"" + (inv != null ? 1 : 0) + "\"/>";
        });
        s.on("modules/assaAbloy/issueKey_C.aspx", r -> {
            Map<String, String> inv = s.first("invitations", "invitationCode", r.get("invitationCode"));
            if (inv == null || !"1".equals(inv.get("redeemed"))) {
                return "<issueKey success=\"-22\">No phone was set up with this invitation code</issueKey>";
            }
            if (inv.containsKey("keyID")) return "<issueKey success=\"-22\">A key was already issued for this invitation</issueKey>";
            String keyID = s.newId();
            inv.put("keyID", keyID);
            s.table("keys").add(new HashMap<>(Map.of("keyID", keyID, "userID", inv.get("userID"), "invitationCode", inv.get("invitationCode"))));
            s.first("users", "userID", inv.get("userID")).put("mobileKeyID", keyID);
            return "<issueKey success=\"1\">Your mobile key is ready</issueKey>";
        });
        // Moves a key off the phone it is registered to: the old endpoint is dropped and a validation code is handed out.
        s.on("modules/assaAbloy/transferKey.aspx", r -> {
            Map<String, String> u = Portal.user(s, r);
            if (u == null || "0".equals(u.get("seosEndpointID"))) {
                return "<transferKey success=\"0\">No key of yours is registered to another phone</transferKey>";
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.table("transfers").add(new HashMap<>(Map.of("userID", u.get("userID"), "endpointID", u.get("seosEndpointID"), "code", code)));
            u.put("seosEndpointID", "0");
            u.put("mobileKeyID", "0");
            return "<transferKey success=\"1\" code=\"" + code + "\">Your key was removed from the other phone. Type the validation code "
                    + code + " to request it on this one</transferKey>";
        });
        // Step 1 (deviceAPI=1) records the phone by its UUID; step 2 (deviceAPI=2) ties it to the user and gives its token.
        s.on("system/setMobileDevice.aspx", r -> {
            Map<String, String> d = s.first("devices", "deviceUUID", r.get("deviceUUID"));
            if ("1".equals(r.get("deviceAPI"))) {
                if (d == null) {
                    d = new HashMap<>(Map.of("deviceID", s.newId(), "deviceUUID", r.get("deviceUUID")));
                    s.table("devices").add(d);
                }
            } else if (d == null || s.first("users", "userID", r.get("userID")) == null) {
                return "<setMobileDevice success=\"0\" error=\"Unknown device or user\"/>";
            } else {
                d.put("userID", r.get("userID"));
                d.put("deviceToken", r.get("deviceToken").isEmpty() ? s.newId() : r.get("deviceToken"));
            }
            for (String f : new String[]{"deviceName", "deviceType", "lastLogin"}) d.put(f, r.get(f));
            return "<setMobileDevice success=\"1\" deviceID=\"" + d.get("deviceID") + "\">"
                    + (d.containsKey("deviceToken") ? PortalServer.elems(d, "deviceToken") : "") + "</setMobileDevice>";
        });
        // The push host: the number of messages queued for the account and the latest of them.
        s.on("push/prod/push-notification", r -> {
            Matcher m = Pattern.compile("\"accountId\"\\s*:\\s*\"([^\"]*)\"").matcher(r.body);
            List<Map<String, String>> queued = s.rows("push", "accountId", m.find() ? m.group(1) : "");
            String message = queued.isEmpty() ? "" : queued.get(queued.size() - 1).get("message");
            return "{\"count\":" + queued.size() + ",\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        });
    }
}

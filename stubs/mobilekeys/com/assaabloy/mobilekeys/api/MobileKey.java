// Stand-in for the mobile-keys SDK (its maker's service and door readers are not available here).
package com.assaabloy.mobilekeys.api;

import java.util.Calendar;

/**
 * A key the endpoint holds. Plain fields, so it goes through Gson both ways.
 */
public class MobileKey {
    private Identifier identifier;
    private String externalId;
    private String label;
    private String type;
    private String issuer;
    private String cardNumber;
    private Calendar beginDate;
    private Calendar endDate;
    /**
     * This stub never assigns configurationURL or readbackURL, so their getters always return
     * null.
     */
    private String configurationURL;
    private String readbackURL;

    MobileKey(String identifier, String externalId, String label, String type, String issuer,
              String cardNumber, Calendar beginDate, Calendar endDate) {
        this.identifier = new Identifier(identifier);
        this.externalId = externalId;
        this.label = label;
        this.type = type;
        this.issuer = issuer;
        this.cardNumber = cardNumber;
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public Calendar getBeginDate() {
        return beginDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public String getConfigurationURL() {
        return configurationURL;
    }

    public String getReadbackURL() {
        return readbackURL;
    }

    public static class Identifier {
        private String value;

        Identifier(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }
}

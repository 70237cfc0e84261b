// Stand-in for the mobile-keys SDK (its maker's service and door readers are not available here).
package com.assaabloy.mobilekeys.api;

import java.util.Date;

public class EndpointInfo {
    private final String seosId;
    private final String server;
    private final String mobileKeysAPIVersion;
    private final String endpointAppVersion;
    private final Date lastServerSyncDate;
    private final boolean personalized;

    EndpointInfo(String seosId, String server, String mobileKeysAPIVersion, String endpointAppVersion,
                 Date lastServerSyncDate, boolean personalized) {
        this.seosId = seosId;
        this.server = server;
        this.mobileKeysAPIVersion = mobileKeysAPIVersion;
        this.endpointAppVersion = endpointAppVersion;
        this.lastServerSyncDate = lastServerSyncDate;
        this.personalized = personalized;
    }

    public String getSeosId() {
        return seosId;
    }

    public String getServer() {
        return server;
    }

    public String getMobileKeysAPIVersion() {
        return mobileKeysAPIVersion;
    }

    public String getEndpointAppVersion() {
        return endpointAppVersion;
    }

    public Date getLastServerSyncDate() {
        return lastServerSyncDate;
    }

    public boolean isPersonalized() {
        return personalized;
    }
}

// Stand-in for the mobile-keys SDK (its maker's service and door readers are not available here).
package com.assaabloy.mobilekeys.api;

public class EndpointSetupConfiguration {

    public static class Builder {
        public EndpointSetupConfiguration build() {
            return new EndpointSetupConfiguration();
        }
    }
}

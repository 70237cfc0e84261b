// Stand-in for the mobile-keys SDK (its maker's service and door readers are not available here).
package com.assaabloy.mobilekeys.api.hce;

public interface NfcParameters {
    int numberOfNfcTransactionsNeeded();

    long transactionBackOff();
}

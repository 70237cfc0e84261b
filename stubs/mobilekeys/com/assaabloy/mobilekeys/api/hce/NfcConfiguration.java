// Stand-in for the mobile-keys SDK (its maker's service and door readers are not available here).
package com.assaabloy.mobilekeys.api.hce;

/**
 * NFC settings: one transaction opens, no back-off between transactions.
 */
public class NfcConfiguration implements NfcParameters {
    private final boolean attemptNfcWithScreenOff;

    private NfcConfiguration(Builder builder) {
        attemptNfcWithScreenOff = builder.attemptNfcWithScreenOff;
    }

    @Override
    public int numberOfNfcTransactionsNeeded() {
        return 1;
    }

    @Override
    public long transactionBackOff() {
        return 0;
    }

    public static class Builder {
        private boolean attemptNfcWithScreenOff;

        public Builder unsafe_setAttemptNfcWithScreenOff(boolean attempt) {
            attemptNfcWithScreenOff = attempt;
            return this;
        }

        public NfcConfiguration build() {
            return new NfcConfiguration(this);
        }
    }
}

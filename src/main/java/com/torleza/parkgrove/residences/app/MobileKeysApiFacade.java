/*
 * Extends the key factory with an endpoint setup check and callbacks for start-up, setup
 * completion and unpersonalized endpoints.
 */
package com.torleza.parkgrove.residences.app;

public interface MobileKeysApiFacade extends MobileKeysApiFactory {

    boolean isEndpointSetUpComplete();

    void onStartUpComplete();
    void onEndpointSetUpComplete();
    void endpointNotPersonalized();


}

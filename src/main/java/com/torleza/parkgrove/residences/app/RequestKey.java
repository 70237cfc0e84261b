package com.torleza.parkgrove.residences.app;

import com.torleza.parkgrove.residences.app.registration.EndpointSetupFragment;

/**
 * The key-request screen that the dashboard opens by class name for "ekeysview" while the user
 * has no mobile key: the endpoint set-up screen itself.
 */
public class RequestKey extends EndpointSetupFragment {
}

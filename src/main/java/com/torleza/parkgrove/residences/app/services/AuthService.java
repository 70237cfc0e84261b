package com.torleza.parkgrove.residences.app.services;

import com.torleza.parkgrove.residences.app.entities.allowedAccess;
import com.torleza.parkgrove.residences.app.entities.session;

import g.d0;

import j.b_2;
import j.q.e_2;
import j.q.l;
import j.q.u;

public interface AuthService {
    @l
    b_2<allowedAccess> getAuthentication(@u String url);

    @l
    b_2<session> getSession(@u String url);

    @e_2
    b_2<d0> getPhone(@u String url);

    @e_2
    b_2<d0> openDoor(@u String url);

    @e_2
    b_2<d0> getActivity(@u String url);

    @e_2
    b_2<d0> getMenu(@u String url);

    @e_2
    b_2<d0> getReservationActivities(@u String url);

    @e_2
    b_2<d0> setAAEP(@u String url);

    @e_2
    b_2<d0> requestKeys(@u String url);

    @e_2
    b_2<d0> getActivities(@u String url);

    @e_2
    b_2<d0> getInvitationCode(@u String url);

    @e_2
    b_2<d0> deRegisterKey(@u String url);

    @e_2
    b_2<d0> getDocumentsActivities(@u String url);

    @e_2
    b_2<d0> getDetailActivities(@u String url);

    @e_2
    b_2<d0> setEndpoint(@u String url);

    @e_2
    b_2<d0> transferKey(@u String url);

    @e_2
    b_2<d0> doLogOut(@u String url);

    @e_2
    b_2<d0> changePassword(@u String url);

    @e_2
    b_2<d0> getSetReservation(@u String url);

    @e_2
    b_2<d0> getUsers(@u String url);

    @e_2
    b_2<d0> getBeacons(@u String url);

    @e_2
    b_2<d0> users(@u String url);
}

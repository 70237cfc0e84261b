package com.torleza.parkgrove.residences.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends PortalTest {

    @Test
    public void signsInAndShowsTheDashboard() {
        signIn("jdoe", "grove2024");
        assertEquals("101", TorlezaClass.UserID);
        assertEquals(12, TorlezaClass.lmenu.size());
        assertEquals(PackagesFragment.class, open(signIn("jdoe", "grove2024"), "packages", "Packages").getClass());
    }
}

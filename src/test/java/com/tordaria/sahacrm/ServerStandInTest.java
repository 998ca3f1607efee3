package com.tordaria.sahacrm;

import static org.junit.Assert.assertEquals;

import com.tordaria.sahacrm.UtilHelper.DBController;

import org.junit.Test;

public class ServerStandInTest extends ScreenTestBase {

    @Test
    public void technicianLoginReachesTheStandInAndOpensTheDashboard() {
        DBController stored = new DBController(login(TECHNICIAN));
        assertEquals("15", stored.getPersonLvl());
        assertEquals(TECHNICIAN, stored.getPersonUsername());
    }
}

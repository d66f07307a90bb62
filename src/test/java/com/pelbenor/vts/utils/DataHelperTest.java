/*
 * Runs the local driver store against a Robolectric application context: it saves two drivers
 * under "demo", updates one, reads it back and lists them all. Every call goes through one helper,
 * so each step sees the rows that the earlier steps wrote.
 */
package com.pelbenor.vts.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelbenor.vts.pojo.DriverData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

// J27: the local driver store
@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

    @Test
    public void insertUpdateGetAndListDrivers() {
        DataHelper helper = new DataHelper(RuntimeEnvironment.getApplication());
        helper.insertDetails(new DriverData("359000000000001", "Ravi", "9000000001"), "demo");
        helper.insertDetails(new DriverData("359000000000002", "Asha", "9000000002"), "demo");

        assertEquals(1, helper.upDateDetails("demo", "359000000000001", "Ravi Kumar", "9000000009"));
        assertEquals(0, helper.upDateDetails("other", "359000000000002", "Nobody", "0"));

        DriverData driver = helper.getDrivername("demo", "359000000000001");
        assertEquals("Ravi Kumar", driver.getDrivername());
        assertEquals("9000000009", driver.getDriverMobile());
        assertNull(helper.getDrivername("other", "359000000000001"));

        ArrayList<DriverData> drivers = helper.getDriverList();
        assertEquals(2, drivers.size());
        // Asha at index 1 shows that the list is not sorted by name; it follows the order of the
        // two inserts, which is also the order of their ids.
        assertEquals("Asha", drivers.get(1).getDrivername());
    }
}

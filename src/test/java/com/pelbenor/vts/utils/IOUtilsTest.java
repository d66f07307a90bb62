/*
 * Pins exact results for IOUtils' vehicle filters, its time texts and its query encoding, and for
 * WebApis.serverUrl. Each VehicleData is built from a small Gson JSON text, so it carries only the
 * fields a case needs. The URL case uses the server field inherited from AppTestBase. It then
 * clears the vts.server property, so its asserts must stay in the order written.
 */
package com.pelbenor.vts.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.pelbenor.vts.AppTestBase;
import com.pelbenor.vts.pojo.VehicleData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The rules the jobs rest on: the summary tiles' filters (J3, J4), the time texts (J3, J8, J15), the encoding of calls (all)
public class IOUtilsTest extends AppTestBase {

    /**
     * Gson fills only the fields named in the JSON, and any others are left as VehicleData sets
     * them; "{}" gives a vehicle with no status, message or link.
     */
    private static VehicleData vehicle(String json) {
        return new Gson().fromJson(json, VehicleData.class);
    }

    @Test
    public void tileFiltersIgnoreTheStatusCaseAndOverlap() {
        // There is one vehicle per tile, plus one bare vehicle that checks that missing fields
        // match no filter.
        VehicleData running = vehicle("{status:'running'}");
        VehicleData waiting = vehicle("{status:'Idle',waitingStatusMessage:'Waiting since 5 min',urlMsg:''}");
        VehicleData expired = vehicle("{status:'In-Active',urlMsg:'https://pay.example.com/renew/6',waitingStatusMessage:''}");
        VehicleData bare = vehicle("{}");
        ArrayList<VehicleData> all = new ArrayList<>(Arrays.asList(running, waiting, expired, bare));
        // Status matching ignores case: "Running" finds "running" and "IDLE" finds "Idle". The
        // bare vehicle matches no status.
        assertEquals(Arrays.asList(running), IOUtils.doFilterVehicleDataAsPerStatus(all, "Running"));
        assertEquals(Arrays.asList(waiting), IOUtils.doFilterVehicleDataAsPerStatus(all, "IDLE"));
        // On this data the waiting filter agrees with the Idle status filter, and the expired
        // filter agrees with the In-Active status filter.
        assertEquals(Arrays.asList(waiting), IOUtils.doFilterVehicleDataAsPerWaitingStatus(all));
        assertEquals(Arrays.asList(expired), IOUtils.doFilterVehicleDataAsPerStatus(all, "In-Active"));
        assertEquals(Arrays.asList(expired), IOUtils.doFilterVehicleDataAsPerExpired(all));
        // A status that no vehicle has, and an empty input list, each give an empty result rather
        // than a failure.
        assertTrue(IOUtils.doFilterVehicleDataAsPerStatus(all, "No GPS").isEmpty());
        assertTrue(IOUtils.doFilterVehicleDataAsPerStatus(new ArrayList<>(), "Idle").isEmpty());
        assertTrue(IOUtils.doFilterVehicleDataAsPerWaitingStatus(new ArrayList<>()).isEmpty());
        assertTrue(IOUtils.doFilterVehicleDataAsPerExpired(new ArrayList<>()).isEmpty());
    }

    @Test
    public void timeTextsAtTheirBoundaries() {
        // calculateTime takes seconds and drops the leftover seconds: 59 s is 00 min and 3599 s is
        // 59 min. 90300 s = 90000 (25 h) + 300 (5 min), so hours do not wrap at 24, and minutes
        // are padded to two digits.
        assertEquals("0 Hrs 00 Min", IOUtils.calculateTime(59));
        assertEquals("0 Hrs 01 Min", IOUtils.calculateTime(60));
        assertEquals("0 Hrs 59 Min", IOUtils.calculateTime(3599));
        assertEquals("1 Hrs 00 Min", IOUtils.calculateTime(3600));
        assertEquals("25 Hrs 05 Min", IOUtils.calculateTime(90300));
        // Each boundary is met at or below its edge (exactly 1 min, exactly 60 min, exactly 24 h).
        // The few milliseconds before getTimeAgo reads its own clock can only push the age further
        // in, never back across the edge.
        long now = System.currentTimeMillis(), min = 60000;
        assertEquals("Last scan: never", IOUtils.getTimeAgo(0));
        assertEquals("Last scan: just now", IOUtils.getTimeAgo(now - 50000));
        assertEquals("Last scan: 1 min ago", IOUtils.getTimeAgo(now - min));
        assertEquals("Last scan: 59 min ago", IOUtils.getTimeAgo(now - 59 * min));
        assertEquals("Last scan: 1 hours ago", IOUtils.getTimeAgo(now - 60 * min));
        assertEquals("Last scan: 23 hours ago", IOUtils.getTimeAgo(now - (24 * 60 - 1) * min));
        // From 24 h on, the text becomes a date and a 12-hour time, checked by pattern because it
        // depends on the current clock and time zone.
        String day = IOUtils.getTimeAgo(now - 24 * 60 * min);
        assertTrue(day, day.matches("Last scan: \\d\\d [A-Z][a-z]{2} \\d{4} \\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void queriesAndUrlsAreEncodedForTheServer() {
        ContentValues values = new ContentValues();
        // An empty ContentValues gives an empty string, not a lone separator.
        assertEquals("", IOUtils.getQuery(values));
        // The address holds a space, "#", ",", "&", "=", "/" and a non-ASCII letter. Each is
        // form-encoded as UTF-8 (a space becomes "+", é becomes %C3%A9), so the "&" and "=" inside
        // it cannot split the query.
        values.put("address", "Flat #4, MG Road & 5=6/é");
        values.putNull("date");
        values.put("status", 1);
        // The pairs are sorted before comparing because ContentValues promises no order. The null
        // date gives an empty "date=" pair.
        List<String> parts = Arrays.asList(IOUtils.getQuery(values).split("&"));
        parts.sort(null);
        assertEquals(Arrays.asList("address=Flat+%234%2C+MG+Road+%26+5%3D6%2F%C3%A9", "date=", "status=1"), parts);

        // For a server URL, the host is swapped for the test server's URL and only the JSON tail
        // is percent-encoded, with %20 for a space. Colons and commas stay as they are.
        String api = "/mobile_v2_ec_apps/api/v3/setMisCertificateAIS140Details/demo/x/";
        assertEquals(server.getUrl() + api + "%7B%22a%22:%5B%22Flat%20%234%22,%22%C3%A9%22%5D%7D",
                WebApis.serverUrl("http://203.0.113.10" + api + "{\"a\":[\"Flat #4\",\"é\"]}"));
        assertEquals("https://pay.example.com/renew/6", WebApis.serverUrl("https://pay.example.com/renew/6"));
        // With vts.server cleared the host stays as given and only the space is encoded, so the
        // last assert depends on this clear.
        System.clearProperty("vts.server");
        assertEquals("http://203.0.113.10/a%20b", WebApis.serverUrl("http://203.0.113.10/a b"));
    }
}

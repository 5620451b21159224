package com.sybedor.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class IpUtilsTest {

    @Test
    public void outerAddressComesFromTheIpService() throws Exception {
        TestSupport.server();
        String[] ips = new String[2];
        CountDownLatch done = new CountDownLatch(1);
        IpUtils.loadOutNetIp((inIp, outIp) -> {
            ips[0] = inIp;
            ips[1] = outIp;
            done.countDown();
        });
        // The await result is ignored: on a timeout the asserts below fail on the still-null array
        // entries instead.
        done.await(10, TimeUnit.SECONDS);

        assertNotNull(ips[0]);
        assertEquals("127.0.0.1", ips[1]); // the caller's address as the service sees it
    }
}

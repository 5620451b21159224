/*
 * Checks the device-identifier helper on a Robolectric device. isSupport reports true, yet a
 * DemoHelper lookup answers its callback with false and null ids. load then leaves OaidHelper.get
 * null and stores nothing under kp_mock_oaids.
 */
package com.sybedor.game.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sybedor.game.utils.ProferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OaidHelperTest {

    @Test
    public void deviceWithoutIdentifierServiceIsNotSupportedAndNothingIsCached() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(OaidHelper.isSupport());

        List<String> answers = new ArrayList<>();
        // The callback's arguments are joined into text, so the single entry shows exactly one
        // call with false and null.
        new OaidHelper.DemoHelper((success, ids) -> answers.add(success + " " + ids)).getDeviceIds(context);
        assertEquals(List.of("false null"), answers);

        OaidHelper.load(context);
        assertNull(OaidHelper.get());
        assertNull(ProferencesUtils.getString(context, "kp_mock_oaids", null));
    }
}

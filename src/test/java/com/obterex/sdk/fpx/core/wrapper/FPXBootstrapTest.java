package com.obterex.sdk.fpx.core.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obterex.lproject.ExampleApp;
import com.obterex.sdk.fpx.core.FPX;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app has started (ExampleApp) and FPX.init has not run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class FPXBootstrapTest {

    @Test
    public void modulesOfTheConfigAreCreatedAndAttachedInFileOrder() throws Exception {
        BaseWrapperManager manager = BaseWrapperManager.getInstance();
        // the hard-coded ones first ("tools", "permission"; "tracking" is not written), then the file's
        assertEquals(Arrays.asList("tools", "permission", "common", "crash", "push", "notice", "advert", "platform"), new ArrayList<>(manager.getWrappersCache().keySet()));
        assertEquals("{}", manager.getWrappersCache().get("tools").mConfig);
        for (String module : Arrays.asList("common", "crash", "push", "notice", "advert", "platform")) {
            BaseCoreWrapper wrapper = manager.getWrappersCache().get(module);
            assertEquals(module, new JSONObject(wrapper.mConfig).getString("module_name"));
        }
    }

    @Test
    public void callBeforeInitIsRefused() {
        List<String> results = new ArrayList<>();
        BaseWrapperManager.getInstance().registerOnWrapperCallbackListener("test",
                (module, func, result) -> results.add(module + "/" + func + result));

        FPX.call("nomodule", "hello", null);

        assertEquals("", FPX.callString("nomodule", "hello", null));
        assertTrue(results.isEmpty());
    }
}

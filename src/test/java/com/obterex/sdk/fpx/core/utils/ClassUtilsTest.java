package com.obterex.sdk.fpx.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ClassUtilsTest {

    public static class Singleton {
        static final Singleton INSTANCE = new Singleton();

        private Singleton() {
        }

        public static Singleton getInstance() {
            return INSTANCE;
        }

        public String echo(Map<String, Object> params) {
            return "echo " + params.get("x");
        }
    }

    public static class Plain {
        private Plain() {
        }
    }

    @Test
    public void loadingPrefersGetInstanceThenThePrivateConstructor() {
        String singleton = Singleton.class.getName();
        assertSame(Singleton.INSTANCE, ClassUtils.getInstance(singleton, Singleton.class));
        assertSame(Singleton.INSTANCE, ClassUtils.classLoading(singleton));
        assertNotNull(ClassUtils.getInstance(Plain.class.getName(), Plain.class));

        assertTrue(ClassUtils.checkClass(singleton, Object.class));
        assertFalse(ClassUtils.checkClass(singleton, Plain.class));
        assertNull(ClassUtils.getInstance(singleton, Plain.class));
        assertNull(ClassUtils.classLoading("com.obterex.NoSuchWrapper"));
    }

    @Test
    public void invokeCallsTheMethodOfThatNameWithTheParams() {
        Map<String, Object> params = Collections.singletonMap("x", 1);
        assertEquals("echo 1", ClassUtils.invoke(Singleton.INSTANCE, "test", "echo", params));
        assertNull(ClassUtils.invoke(Singleton.INSTANCE, "test", "missing", params));
        assertNull(ClassUtils.invoke(null, "test", "echo", params));
    }
}

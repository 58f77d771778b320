/*
 * Checks that DebugConfigs reads META-INF/configs.properties through the context's class loader,
 * and that LogUtils writes logs only when that file switches them on. withConfig makes a context
 * that serves the given text as that file. forgetConfig empties DebugConfigs' static properties
 * after each test, so a config read in one test cannot leak into the next. Without the file,
 * debugging is off and the tag is AD-SDK. With debug=true, the file's tag is used and each message
 * is prefixed with the caller's file, line and method.
 */
package com.evsavio.firstsdk.utils.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class DebugConfigsTest {

    /** A context whose class loader serves META-INF/configs.properties with the given text. */
    private static Context withConfig(final String text) {
        // Other lookups go to the test's own loader; only the one resource name is answered, and
        // any other name gets null.
        final ClassLoader parent = DebugConfigsTest.class.getClassLoader();
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public ClassLoader getClassLoader() {
                return new ClassLoader(parent) {
                    @Override
                    public InputStream getResourceAsStream(String name) {
                        // A new stream is made on each request, so every read sees the whole text.
                        return "META-INF/configs.properties".equals(name)
                                ? new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)) : null;
                    }
                };
            }
        };
    }

    @After
    public void forgetConfig() {
        // Replacing the static field with empty Properties clears whatever config an earlier test
        // loaded.
        ReflectionHelpers.setStaticField(DebugConfigs.class, "properties", new Properties());
    }

    @Test
    public void withoutConfigNothingIsLogged() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(DebugConfigs.isDebugEnable(context));
        assertEquals("AD-SDK", DebugConfigs.getTag(context));
        // With debugging off, neither the debug nor the error call writes anything under the
        // default tag.
        LogUtils.log(context, "quiet");
        LogUtils.loge(context, "quiet");
        assertTrue(ShadowLog.getLogsForTag("AD-SDK").isEmpty());
    }

    @Test
    public void configSwitchesLoggingOnWithItsTag() {
        Context context = withConfig("debug=true\ntag=GAME\n");
        LogUtils.log(context, "", "hello");
        LogUtils.loge(context, "", new IllegalStateException("broken"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GAME");
        // With debug=true and tag=GAME, both calls are logged under GAME: first the debug entry,
        // then the error entry.
        assertEquals(2, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
        // The message is "at (DebugConfigsTest.java:N) [configSwitchesLoggingOnWithItsTag]hello",
        // naming the calling test method.
        assertTrue(logs.get(0).msg, logs.get(0).msg.matches("at \\(DebugConfigsTest\\.java:\\d+\\) \\[configSwitchesLoggingOnWithItsTag\\]hello"));
        assertEquals(Log.ERROR, logs.get(1).type);
        // For an exception, the text after the bracket is the exception's message.
        assertTrue(logs.get(1).msg.endsWith("]broken"));
    }

    @Test
    public void onlyTheExactValueTrueSwitchesLoggingOn() {
        // The value is compared case-sensitively, so TRUE leaves logging off; with no tag line,
        // the default tag stays.
        Context context = withConfig("debug=TRUE\n");
        assertFalse(DebugConfigs.isDebugEnable(context));
        assertEquals("AD-SDK", DebugConfigs.getTag(context));
    }
}

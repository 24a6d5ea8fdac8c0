/*
 * Checks that SoaModuleManager loads the modules declared as services and that SoaApplication
 * passes its lifecycle events and route calls on to them. ModuleA logs every callback into events,
 * and its subclass ModuleB differs only in the scheme it accepts, so both logs can be compared
 * entry by entry. The first test expects the logs to start with an onCreate call made before the
 * test code ran. The second test counts relative to the sizes it finds first.
 */
package com.talberel.soa.android.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoaModulesTest {

    /** Listed in src/test/resources/META-INF/services; accepts urls of its own scheme and "any:". */
    public static class ModuleA implements SoaModule {
        final List<String> events = new ArrayList<>();

        String scheme() {
            return "a:";
        }

        public void onCreate(Application application, boolean isUiProcess) { events.add("create " + isUiProcess); }

        public void onLowMemory() { events.add("lowMemory"); }

        public void onSystemNotice(String method, String content) { events.add("notice " + method + " " + content); }

        public void onTerminate() { events.add("terminate"); }

        public void onTrimMemory(int level) { events.add("trim " + level); }

        public boolean methodCall(Context obj, String url, String payload, RouteCallback callback) {
            return routerOther(obj, url);
        }

        public boolean routerOther(Context obj, String url) {
            events.add(url);
            // Returning true tells the manager the url was handled. Both modules accept "any:",
            // which lets the test check that only one of them is asked.
            return url.startsWith(scheme()) || url.startsWith("any:");
        }
    }

    public static class ModuleB extends ModuleA {
        @Override
        String scheme() {
            return "b:";
        }
    }

    private final SoaApplication app = (SoaApplication) RuntimeEnvironment.getApplication();
    /**
     * Fetched from the manager rather than created, so the test sees the very instances the
     * application notifies.
     */
    private final ModuleA a = (ModuleA) SoaModuleManager.INSTANCE.getModules().get("ModuleA");
    private final ModuleA b = (ModuleA) SoaModuleManager.INSTANCE.getModules().get("ModuleB");

    @Test
    public void modulesAreLoadedAndReceiveTheAppEventsAndCalls() {
        app.onLowMemory();
        app.onTrimMemory(40);
        app.onMessageReceive("push", "hello");
        app.onTerminate();
        // "create true" means the modules were created for the UI process when the application
        // started.
        List<String> expected = List.of("create true", "lowMemory", "trim 40", "notice push hello", "terminate");
        assertEquals(expected, a.events);
        assertEquals(expected, b.events);

        // methodCall delegates to routerOther, so each module that is asked logs the url; ModuleB
        // logs b:open as its sixth entry, right after the five lifecycle events.
        SoaModuleManager.INSTANCE.callMethod(app, "b:open", "{}", new RouteCallback() { });
        SoaModuleManager.INSTANCE.routeOther(app, "a:page");
        assertEquals("b:open", b.events.get(5));
        assertEquals("a:page", a.events.get(a.events.size() - 1));
    }

    @Test
    public void aSecondModuleIsNotCalledOnceOneAccepts() {
        int before = a.events.size() + b.events.size();
        SoaModuleManager.INSTANCE.callMethod(app, "any:call", "", new RouteCallback() { });
        // Only one more entry across both logs: once one module accepts any:call the other is not
        // asked, and the same holds for any:page.
        assertEquals(before + 1, a.events.size() + b.events.size());
        SoaModuleManager.INSTANCE.routeOther(app, "any:page");
        assertEquals(before + 2, a.events.size() + b.events.size());
    }
}

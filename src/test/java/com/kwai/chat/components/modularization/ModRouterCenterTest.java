/*
 * Tests the module router: providers register named actions, ModRouterCenter keeps them by
 * provider name, and a request built with ModRequest.obtain is routed to the matching action,
 * which returns a ModActionResult. Missing providers, missing actions and disabled providers each
 * give their own result code. Change events broadcast by a provider reach only the registered
 * callbacks that accept them. The registry is static and shared by all tests, so each test
 * registers under its own provider name, and the pool test resets the request table first.
 */
package com.kwai.chat.components.modularization;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModRouterCenterTest {

    /**
     * Registers its single "greet" action in the constructor, so the action exists as soon as the
     * provider is built; the name lets each test register a separate entry.
     */
    static class TestProvider extends ModActionProvider {
        private final String name;

        TestProvider(String name) {
            this.name = name;
            registerAction(new ModAction() {
                @Override
                public String getActionName() {
                    return "greet";
                }

                @Override
                public ModActionResult invoke(HashMap<String, String> dataMap, String jsonData, Object object) {
                    // Echoes every request field: the message is built from the "who" entry, and
                    // the JSON and object pass through unchanged, so one route shows all of them
                    // arriving.
                    return new ModActionResult.Builder().code(ModActionResult.CODE_SUCCESS)
                            .msg("hello " + dataMap.get("who")).jsonData(jsonData).object(object).build();
                }
            });
        }

        @Override
        protected String getProviderName() {
            return name;
        }
    }

    @Test
    public void requestReachesTheProvidersAction() {
        ModRouterCenter.registerActionProvider(new TestProvider("greeter"));
        Object payload = new Object();

        // data puts "who" into the data map, so the action answers "hello world".
        ModActionResult result = ModRequest.obtain().provider("greeter").action("greet")
                .data("who", "world").jsonData("{\"a\":1}").dataObject(payload).route();

        assertEquals(ModActionResult.CODE_SUCCESS, result.getCode());
        assertEquals("hello world", result.getMsg());
        assertEquals("{\"a\":1}", result.getJsonData());
        assertSame(payload, result.getObject());
    }

    @Test
    public void aNewPooledRequestIsNotHandedOutAgainBeforeRouting() {
        // Starts from an empty pool of MAX_LENGHT slots, so requests left by earlier tests cannot
        // affect this one.
        ModRequest.sTable = new ModRequest[ModRequest.MAX_LENGHT];
        ModRequest first = ModRequest.obtain().provider("first");
        // Obtains as many requests as the pool holds; none may be the unrouted first request,
        // which must still carry its provider name.
        for (int i = 0; i < ModRequest.MAX_LENGHT; i++) {
            assertNotSame(first, ModRequest.obtain());
        }
        assertEquals("first", first.getProviderName());
    }

    @Test
    public void errorCodes() {
        TestProvider provider = new TestProvider("codes");
        ModRouterCenter.registerActionProvider(provider);

        // An unknown provider gives CODE_NOT_FOUND_PROVIDER, even though the action name exists on
        // another provider.
        assertEquals(ModActionResult.CODE_NOT_FOUND_PROVIDER,
                ModRequest.obtain().provider("missing").action("greet").route().getCode());
        assertEquals(ModActionResult.CODE_INVALID_ACTION,
                ModRequest.obtain().provider("codes").action("missing").route().getCode());
        // Once disabled, routing gives CODE_PROVIDER_DISABLED even though the action is
        // registered.
        provider.setEnable(false);
        assertEquals(ModActionResult.CODE_PROVIDER_DISABLED,
                ModRequest.obtain().provider("codes").action("greet").route().getCode());
    }

    @Test
    public void providerChangeReachesAcceptingCallbacks() {
        TestProvider provider = new TestProvider("notifier");
        ModRouterCenter.registerActionProvider(provider);
        final List<ModChangeEvent> received = new ArrayList<>();
        ModChangeCallback callback = new ModChangeCallback() {
            @Override
            public boolean isAccepted(ModChangeEvent event) {
                // Accepts only "changed", so the "other" event below is filtered out and received
                // holds one event.
                return "changed".equals(event.eventName);
            }

            @Override
            public void onModChanged(ModChangeEvent event) {
                received.add(event);
            }
        };
        ModRouterCenter.registerModChangeCallback(callback);
        // Unregisters in finally, so the callback never stays in the shared static registry for
        // later tests, even if a broadcast throws.
        try {
            provider.broadcastModChange(new ModChangeEvent("changed", "{}"));
            provider.broadcastModChange(new ModChangeEvent("other", "{}"));
        } finally {
            ModRouterCenter.unregisterModChangeCallback(callback);
        }

        assertEquals(1, received.size());
        // The event was built with only a name and JSON, so the provider's name was filled in when
        // it broadcast the event.
        assertEquals("notifier", received.get(0).providerName);
    }
}

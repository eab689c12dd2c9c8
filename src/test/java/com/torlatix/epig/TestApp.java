package com.torlatix.epig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import listings.ListingsServer;
import tvprovider.TvProviderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the listings stand-in on this machine, the TV provider stand-in, and an
 * app state as after a fresh install (ChannelsLab, UserData and the Retrofit instance keep theirs in
 * static fields, which Robolectric keeps from test to test).
 */
final class TestApp {

    static ListingsServer server;

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void reset(String userCode) throws Exception {
        if (server == null) {
            server = new ListingsServer(new File("stubs/listings/data")).start();
        }
        server.requests().clear();
        System.setProperty(RetrofitInstance.SERVICE_URL_PROPERTY, server.baseUrl());
        setStatic(RetrofitInstance.class, "retrofit", null);
        ChannelsLab lab = (ChannelsLab) getStatic(ChannelsLab.class, "sChannelsLab");
        if (lab != null) {
            lab.cancelTimerTask();
            lab.quitDataLoaderThread();
            setStatic(ChannelsLab.class, "sChannelsLab", null);
        }
        UserData.instance = null;
        context().getSharedPreferences("com.torlatix.epig.userdata", Context.MODE_PRIVATE).edit().clear().commit();
        Robolectric.setupContentProvider(TvProviderStandIn.class, "android.media.tv");
        if (userCode != null) {
            UserData.getInstance(context()).setUserCode(userCode);
        }
    }

    /** Runs the main looper until the condition holds; replies from the network come on other threads. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the app asked for last, as Android would. */
    static <T extends Activity> T startNext(Class<T> activityClass) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Every text shown in a view tree, in order, one per line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text.length() == 0) {
                text = ((android.widget.TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static Object getStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

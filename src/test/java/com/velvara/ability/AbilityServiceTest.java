/*
 * Exercises the ability service end to end under Robolectric. bindService creates
 * RemoteAbilityService, takes its binder from onBind, registers that binder with the shadow
 * application so that bindService calls reach it, and wraps it in the IAbilityBinder proxy the
 * tests call. GeometryUnit receives typed AbilityParam lists, adds them into a Point and returns
 * it. The tests pass the arguments as the JSON in ARGS. One test registers the unit through
 * AbilityProxy with remote abilities on; the other binds an AbilityUnitHandler directly and checks
 * the numeric code returned for each kind of failure.
 */
package com.velvara.ability;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.velvara.ability.c.AbilityJsonUtil;
import com.velvara.ability.interfaces.IAbilityUnit;
import com.velvara.ability.remote.RemoteAbilityService;
import com.velvara.ability.unit.AbilityProxy;
import com.velvara.ability.unit.AbilityUnitHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbilityServiceTest {
    /**
     * Six values in the order of sumSignature; 3.5 and 4.5 go to float and double and are
     * truncated to 3 and 4 by the unit.
     */
    private static final String ARGS = "[{\"value\":1},{\"value\":2},{\"value\":3.5},{\"value\":4.5},"
            + "{\"value\":true},{\"value\":[{\"x\":0,\"y\":10},{\"x\":0,\"y\":20}]}]";

    public static class Point {
        int x;
        int y;
    }

    /** sum(int, long, float, double, boolean, List<Point>) adds its typed arguments into a Point; fail() throws. */
    static class GeometryUnit implements IAbilityUnit {
        @Override
        @SuppressWarnings("unchecked")
        public AbilityResult onInvokeMethod(String methodName, List<AbilityParam> p) throws Exception {
            if ("fail".equals(methodName)) {
                throw new IllegalStateException("unit failed");
            }
            // The cast holds only if the sixth value was converted using the List<Point> class
            // name from sumSignature.
            List<Point> points = (List<Point>) p.get(5).getValue();
            Point sum = new Point();
            // Each value is unboxed to its declared type before narrowing to int: with ARGS, 1 + 2
            // + 3 + 4 = 10.
            sum.x = (Integer) p.get(0).getValue() + (int) (long) (Long) p.get(1).getValue()
                    + (int) (float) (Float) p.get(2).getValue() + (int) (double) (Double) p.get(3).getValue();
            // With ARGS, y is 10 + 20 from the points plus 100 for true, so 130.
            sum.y = points.get(0).y + points.get(1).y + ((Boolean) p.get(4).getValue() ? 100 : 0);
            AbilityParam payload = new AbilityParam();
            payload.setClassName(Point.class.getName());
            payload.setValue(sum);
            AbilityResult result = new AbilityResult();
            Field field = AbilityResult.class.getDeclaredField("payload");
            field.setAccessible(true);
            field.set(result, payload);
            return result;
        }

        @Override
        public String getAbilityKey() {
            return "geometry";
        }

        @Override
        public void initUnit(Context context, String abilityKey) { }

        @Override
        public void unInitUnit() { }

        @Override
        public void registerUnit(Context context) { }
    }

    private IAbilityBinder service;

    /** The host's part: bindService reaches the real service's binder. */
    @Before
    public void bindService() {
        Application app = RuntimeEnvironment.getApplication();
        // One binder serves both the bindService calls made through the shadow application and the
        // test's direct calls.
        IBinder binder = Robolectric.buildService(RemoteAbilityService.class).create().get()
                .onBind(new Intent(RemoteAbilityService.ACTION));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RemoteAbilityService.class), binder);
        service = IAbilityBinder.Stub.asInterface(binder);
    }

    @After
    public void remoteOff() {
        // The remote flag is set through a static call on AbilityRouter, so it is turned off after
        // each test to keep it from reaching the next.
        AbilityRouter.setRemoteAbilityEnabled(false);
    }

    private static List<AbilityParam> sumSignature() {
        List<AbilityParam> signature = new ArrayList<>();
        for (String type : new String[]{"DT_Integer", "DT_Long", "DT_Float", "DT_Double", "DT_Boolean", "DT_Object"}) {
            AbilityParam param = new AbilityParam();
            param.setDataType(type);
            signature.add(param);
        }
        // The generic type is given as text so that the JSON list can be rebuilt as Point objects.
        signature.get(5).setClassName("java.util.List<" + Point.class.getName() + ">");
        return signature;
    }

    private static int code(String json) {
        return JsonParser.parseString(json).getAsJsonObject().get("code").getAsInt();
    }

    @Test
    public void registeredUnitIsReachedThroughTheBoundService() throws Exception {
        AbilityRouter.setRemoteAbilityEnabled(true);
        AbilityProxy proxy = new AbilityProxy(RuntimeEnvironment.getApplication(), new GeometryUnit());
        // Declares sum with its signature before register; idling then runs whatever work the
        // registration posted to the main looper.
        proxy.invoke("sum", sumSignature());
        proxy.register();
        shadowOf(Looper.getMainLooper()).idle();

        AbilityResult result = AbilityJsonUtil.parseResult(service.invokeAbility("geometry", "sum", ARGS));
        Point sum = (Point) result.getPayload().getValue();
        assertEquals(1 + 2 + 3 + 4, sum.x);
        assertEquals(10 + 20 + 100, sum.y);
    }

    @Test
    public void errorsComeBackAsCodes() throws Exception {
        AbilityUnitHandler handler = new AbilityUnitHandler(new GeometryUnit());
        handler.registerMethod("sum", sumSignature());
        handler.registerMethod("fail", new ArrayList<>());
        service.bindModule("errors", handler);

        // The codes the test expects: 404 for an unknown module key, 501 for a method the module
        // never registered, 400 for an argument count that differs from the signature, and 502
        // when the unit throws.
        assertEquals(404, code(service.invokeAbility("nobody", "sum", ARGS)));
        assertEquals(501, code(service.invokeAbility("errors", "area", ARGS)));
        assertEquals(400, code(service.invokeAbility("errors", "sum", "[{\"value\":1}]")));
        assertEquals(502, code(service.invokeAbility("errors", "fail", "[]")));

        List<AbilityParam> wrongType = sumSignature();
        wrongType.get(0).setDataType("DT_String");
        // Calling the handler directly, with DT_String declared where DT_Integer was registered,
        // gives the same 400 once the result is turned into JSON.
        assertEquals(400, code(AbilityJsonUtil.toJson(handler.invokeUnit("sum", wrongType))));
    }
}

// Stand-in for AbilityKit's com.taobao.android.abilitykit.mega.Mega2AKBuilder (not served by any
// registry): an AbilityKit ability that calls one method of a mega ability,
// method(IAbilityContext, JSONObject params, AbilityCallback). A result given before the method
// returns is the call's result; a later one goes to the callback (error results as "failure").
package com.taobao.android.abilitykit.mega;

import android.view.View;

import com.alibaba.ability.builder.IAbilityBuilder;
import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.callback.IOnCallbackListener;
import com.alibaba.ability.env.AbilityEnv;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.env.IAbilityEnv;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecutingResult;
import com.alibaba.ability.result.FinishResult;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityExecutingResult;
import com.taobao.android.abilitykit.AKAbilityFinishedErrorResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.abilitykit.AKBaseAbility;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKIAbilityCallback;
import com.taobao.android.abilitykit.AKIBuilderAbility;
import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class Mega2AKBuilder implements AKIBuilderAbility<Object> {
    private final IAbilityBuilder builder;
    private final String method;

    public Mega2AKBuilder(IAbilityBuilder builder, String method) {
        this.builder = builder;
        this.method = method;
    }

    @Override
    public AKBaseAbility build(Object pageModel) {
        return new AKBaseAbility() {
            private AKAbilityExecuteResult syncResult;
            private boolean returned;

            @Override
            public AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData data, AKAbilityRuntimeContext context,
                                                            AKIAbilityCallback callback) {
                Object target = builder.build();
                AbilityCallback abilityCallback = new AbilityCallback(new IOnCallbackListener() {
                    @Override
                    public void onCallback(FinishResult result) {
                        deliver(callback, result.getType(), new AKAbilityFinishedResult(result.getData()));
                    }

                    @Override
                    public void onErrorCallback(ErrorResult result) {
                        JSONObject error = new JSONObject();
                        error.put("code", result.getCode());
                        error.put("msg", result.getMsg());
                        deliver(callback, "failure", new AKAbilityFinishedErrorResult(error));
                    }

                    @Override
                    public void ongoingCallback(ExecutingResult result) {
                        if (callback != null) {
                            callback.callback(result.getType(), new AKAbilityFinishedResult(result.getData()));
                        }
                    }
                });
                try {
                    target.getClass().getMethod(method, IAbilityContext.class, JSONObject.class, AbilityCallback.class)
                            .invoke(target, new Context(context), data.getParams(), abilityCallback);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                synchronized (this) {
                    returned = true;
                    return syncResult != null ? syncResult : new AKAbilityExecutingResult();
                }
            }

            private void deliver(AKIAbilityCallback callback, String type, AKAbilityExecuteResult result) {
                synchronized (this) {
                    if (!returned) {
                        if (syncResult == null) {
                            syncResult = result;
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.callback(type, result);
                }
            }
        };
    }

    /** The mega context of one call: the runtime context's Android context and view. */
    private static class Context implements IAbilityContext {
        private Object userContext;
        private Map<String, Object> userDataMap;
        private WeakReference<View> invokeViewRef;
        private IAbilityEnv env;

        Context(AKAbilityRuntimeContext context) {
            env = new AbilityEnv("AbilityKit", "").withContext(context.getContext());
            userContext = context;
            if (context instanceof AKUIAbilityRuntimeContext) {
                withInvokeView(((AKUIAbilityRuntimeContext) context).getView());
            }
        }

        @Override public Object getUserContext() { return userContext; }
        @Override public void setUserContext(Object userContext) { this.userContext = userContext; }
        @Override public Map<String, Object> getUserDataMap() { return userDataMap; }
        @Override public void setUserDataMap(Map<String, Object> map) { userDataMap = map; }
        @Override public WeakReference<View> getInvokeViewRef() { return invokeViewRef; }
        @Override public void setInvokeViewRef(WeakReference<View> ref) { invokeViewRef = ref; }
        @Override public IAbilityEnv getEnv() { return env; }
        @Override public void setEnv(IAbilityEnv env) { this.env = env; }
    }
}

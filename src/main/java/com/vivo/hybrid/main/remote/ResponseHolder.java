/*
 * Binds a request key to a handler class found by naming convention, and caches the reflection
 * needed to call it. create builds the class name, finds the constructor and the @RemoteMethod
 * method that matches the action, and records one descriptor per @RemoteParam. invoke reads each
 * descriptor's value from the request by type, builds a handler instance (or, for reused requests,
 * updates one shared instance under this holder's lock) and calls the method. responseClass is
 * public so the executor can read its exposure annotation.
 */
package com.vivo.hybrid.main.remote;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.ResponseCallback;
import com.vivo.hybrid.main.remote.annotation.RemoteMethod;
import com.vivo.hybrid.main.remote.annotation.RemoteParam;
import com.vivo.hybrid.main.remote.response.Response;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ResponseHolder {
    private Method method;
    private List<ParamDescriptor> params;
    /**
     * Takes (Context, RemoteRequest, ResponseCallback), the three arguments invoke passes on each
     * construction.
     */
    private Constructor constructor;
    /**
     * Shared handler for reused requests; it is created on first use and only touched inside
     * synchronized(this).
     */
    private Response response;
    public Class<?> responseClass;

    private ResponseHolder() {}

    /**
     * Returns 0 when the method was called, -501 for a missing required param, and -500 when
     * construction or the call throws. A handler exception, wrapped in InvocationTargetException,
     * is logged and not rethrown.
     */
    public int invoke(Context context, RemoteRequest request, ResponseCallback client) {
        List<Object> args = new ArrayList<>();
        if(this.params != null && this.params.size() > 0) {
            int count = this.params.size();
            for(int index = 0; index < count; index++) {
                ParamDescriptor descriptor = this.params.get(index);
                String key = descriptor.name;
                int type = descriptor.type;
                boolean required = descriptor.required;
                Object value;
                // Type codes: 2 int, 3 boolean, 4 double, 5 long, 6 string array, 7 hybrid
                // message; any other code reads a string.
                switch (type) {
                    case 2:
                        value = request.getInt(key);
                        break;
                    case 3:
                        value = request.getBoolean(key);
                        break;
                    case 4:
                        value = request.getDouble(key);
                        break;
                    case 5:
                        value = request.getLong(key);
                        break;
                    case 6:
                        value = request.getStringArray(key);
                        break;
                    case 7:
                        value = request.getHybridMessage(key);
                        break;
                    default:
                        value = request.getString(key);
                        break;
                }
                args.add(value);
                // Only a null value fails a required param, and the first such param stops the
                // loop before any handler is built.
                if(required && value == null) {
                    return -501;
                }
            }
        }
        try {
            // Reused requests share one handler, so building or updating it and calling the method
            // happen under one lock, which serializes those calls on this holder.
            if(request.getReused()) {
                synchronized (this) {
                    if(this.response == null) {
                        response = (Response) this.constructor.newInstance(context, request, client);
                    } else {
                        response.updateRequest(context, request, client);
                    }
                    // Arguments are positional, so each method parameter must carry one
                    // @RemoteParam with a non-empty key for the values to line up.
                    this.method.invoke(response, args.toArray());
                }
            } else {
                Object res = this.constructor.newInstance(context, request, client);
                this.method.invoke(res, args.toArray());
            }
            return 0;
        } catch (Exception e) {
            Logger.warn("ResponseHolder", "exec exception: ", e);
        }
        return -500;
    }

    /**
     * Example: key "foo" maps to class com.vivo.hybrid.main.remote.response.FooResponse, and key
     * "f" maps to FResponse. An empty key makes substring throw, and a missing class, constructor
     * or method also throws; getResponseHolder catches all of these.
     */
    @SuppressWarnings("unchecked")
    static ResponseHolder create(String requestKey, String requestAction) throws Exception {
        String firstWord = requestKey.substring(0, 1);
        int requestKeyLength = requestKey.length();
        String remainingWords = null;
        if(requestKeyLength > 1) {
            remainingWords = requestKey.substring(1, requestKeyLength);
        }

        StringBuilder sb = new StringBuilder("com.vivo.hybrid.main.remote.response.");
        // Only the first character is upper-cased; the rest keeps its case.
        sb.append(firstWord.toUpperCase());
        if(!TextUtils.isEmpty(remainingWords)) {
            sb.append(remainingWords);
        }
        sb.append("Response");
        final Class responseClass = Class.forName(sb.toString());
        Constructor constructor = responseClass.getConstructor(Context.class, RemoteRequest.class, ResponseCallback.class);
        Method targetMethod = null;

        Method[] methods = responseClass.getMethods();
        if(methods != null) {
            for(Method method : methods) {
                Annotation annotation = method.getAnnotation(RemoteMethod.class);
                if (null != annotation) {
                    // Without an action, the unnamed @RemoteMethod is used where the class has one
                    // (getMethods' order is unspecified), else its annotated method.
                    String name = ((RemoteMethod)annotation).name();
                    if (TextUtils.isEmpty(requestAction) || name.equals(requestAction)) {
                        targetMethod = method;
                        if (!TextUtils.isEmpty(requestAction) || name.isEmpty()) {
                            break;
                        }
                    }
                }
            }
        }
        if(targetMethod == null) {
            throw new Exception("Failed to find target method.");
        }

        List<ParamDescriptor> params = new ArrayList<>();
        Annotation[][] paramAnnotations = targetMethod.getParameterAnnotations();
        int count = paramAnnotations.length;
        for(int index = 0; index < count; index++) {
            Annotation[] index_annotations = paramAnnotations[index];
            for(Annotation annotation : index_annotations) {
                if(annotation instanceof RemoteParam) {
                    RemoteParam param = (RemoteParam) annotation;
                    // A non-empty key wins over name, and a non-zero paramType wins over type; a
                    // param with neither key nor name gets no descriptor.
                    String key = TextUtils.isEmpty(param.key()) ? param.name() : param.key();
                    int type = param.paramType() != 0 ? param.paramType() : param.type();
                    boolean required = param.required();
                    if(TextUtils.isEmpty(key)) {
                        continue;
                    }
                    ParamDescriptor descriptor = new ParamDescriptor();
                    descriptor.name = key;
                    descriptor.type = type;
                    descriptor.required = required;
                    params.add(descriptor);
                }
            }
        }
        ResponseHolder holder = new ResponseHolder();
        holder.constructor = constructor;
        holder.method = targetMethod;
        holder.params = params;
        holder.responseClass = responseClass;
        return holder;
    }


    /**
     * One positional argument: the request param to read, the type code for invoke's switch, and
     * whether null is rejected.
     */
    public static class ParamDescriptor {
        public ParamDescriptor() {}

        public String name;
        public int type;
        public boolean required = false;
    }
}

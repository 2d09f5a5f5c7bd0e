/*
 * Defines a callback base whose lifecycle hooks (request, response, progress, success, failure,
 * cleanup) do nothing and whose getters return null, so callers override only what they need. An
 * optional APM span travels with the callback. wrapWithClassArgConversion builds an adapter for
 * another type argument: it converts each incoming value through a function and forwards every
 * hook to the original callback. threadSafe runs the action directly on the calling thread unless
 * a subclass overrides it.
 */
package com.misarel.sdk.javalib.callbacks;

import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Func1;

public class ServiceCallback<Service> {

    private ApmSpan<?> apmSpan;

    public ServiceCallback(ApmSpan<?> apmSpan) {
        this.apmSpan = apmSpan;
    }

    public ServiceCallback() {
    }

    public ApmSpan<?> getSpan(){
        return apmSpan;
    }

    /**
     * Runs the action synchronously on the caller's thread. A subclass can override this to hand
     * the action to another thread, and the wrapper forwards to this method so such an override
     * still applies.
     */
    public void threadSafe (Action action){
        action.invoke();
    }

    /**
     * Each hook that carries data (invoke, onSuccess, onProgress, handle) converts its argument
     * with conversionFunc before forwarding, and the other hooks forward unchanged. The wrapper is
     * built without a span, so getSpan is overridden to return the wrapped callback's span.
     */
    public <T> ServiceCallback<T> wrapWithClassArgConversion (Func1<T,Service> conversionFunc){
        ServiceCallback<Service> self = this;
        return new ServiceCallback<T>(){
            @Override public void invoke (T t) {
                self.invoke(conversionFunc.invoke(t));
            }
            @Override public void onRequest () {
                self.onRequest();
            }
            @Override public void onResponse () {
               self.onResponse();
            }
            @Override public void onSuccess (T t) {
                self.onSuccess(conversionFunc.invoke(t));
            }
            @Override public void onProgress (T t) {
                self.onProgress(conversionFunc.invoke(t));
            }
            @Override public void onFailure (ServiceFailure failure) {
                self.onFailure(failure);
            }
            @Override public void onCleanup () {
                self.onCleanup();
            }
            @Override public ApmSpan<?> getSpan () {
                return self.getSpan();
            }
            @Override public Object handle(T t){
                return self.handle(conversionFunc.invoke(t));
            }
            @Override public Object get () {
                return self.get();
            }
            @Override public Object get (String id) {
                return self.get(id);
            }

            @Override public void threadSafe (Action action) {
                self.threadSafe(action);
            }
        };
    }

    public void invoke(Service service){}

    public void onRequest(){}

    public void onResponse(){}

    public void onSuccess(Service result){}

    public void onProgress(Service progress){}

    public void onFailure(ServiceFailure failure){}

    public void onCleanup(){}

    public Object get(){return null;}

    public Object get(String pointer){return null;}

    public Object handle(Service handle){return null;}

}

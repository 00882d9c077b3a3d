/*
 * Holds one lazily created single-thread executor in static state, plus a reflection helper that
 * reads a generic type argument from an object's direct superclass. Tasks given to
 * getResendMessageExecutor run one at a time in submission order. After
 * shutdownResendMessageExecutor, the next get creates a fresh executor.
 */
package com.syvitia.note.core.task;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @note 核心库异步任务
 * */
public class CoreTask {

    /**
     * Volatile so that the unlocked first check in getResendMessageExecutor sees an executor fully
     * published by another thread.
     */
    private static volatile ExecutorService sResendMessageExecutor;


    /**
     * @note 单线程任务的连续执行
     * */
    public
    static Executor getResendMessageExecutor() {
        if (sResendMessageExecutor == null || sResendMessageExecutor.isShutdown()) {
            synchronized (CoreTask.class) {
                if (sResendMessageExecutor == null || sResendMessageExecutor.isShutdown()) {
                    sResendMessageExecutor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return sResendMessageExecutor;
    }

    /**
     * @note  关闭重发线程
     * */
    public static void shutdownResendMessageExecutor(){
        if (sResendMessageExecutor != null && !sResendMessageExecutor.isShutdown()) {
            synchronized (CoreTask.class) {
                if (sResendMessageExecutor != null) {
                    sResendMessageExecutor.shutdown();
                    sResendMessageExecutor = null;
                }
            }
        }
    }

    /**
     * Example: for new ListenerCallable<FooListener>() {...}, index 0 returns FooListener.class.
     * Returns null when the superclass is not parameterized, when the argument is a type variable
     * or a parameterized type, or when index is out of range.
     */
    public static Class getInterfaceType(Object callable, int index) {
        try {
            Type objParamType = callable.getClass().getGenericSuperclass();
            if (objParamType instanceof ParameterizedType) {
                Type type = ((ParameterizedType) objParamType).getActualTypeArguments()[index];
                if (type instanceof Class) {
                    return (Class) type;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}

/*
 * Builds a runtime List<X> type so Gson can parse a JSON array into an element class chosen at
 * runtime, e.g. gson.fromJson(json, new ListOfSomething<>(Foo.class)) yields a List<Foo>.
 */
package com.velrivik.tsmart.cloud;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * List<X> 的 Type，供 Gson 按运行时的元素类型解析列表
 */
public class ListOfSomething<X> implements ParameterizedType {

    private final Class<?> wrapped;

    public ListOfSomething(Class<X> wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{wrapped};
    }

    @Override
    public Type getRawType() {
        return List.class;
    }

    @Override
    public Type getOwnerType() {
        // List is a top-level type, so it has no owner.
        return null;
    }
}

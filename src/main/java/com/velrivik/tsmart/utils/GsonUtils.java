/*
 * Builds a Gson instance that leaves out any field whose declared type is java.lang.reflect.Field
 * or Method. The same rule applies to both serializing and deserializing.
 */
package com.velrivik.tsmart.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GsonUtils {
    /**
     * Construct Gson that skips Field and Method classes when serializing and deserializing.
     *
     * @return Gson
     */
    public static Gson builder() {
        ExclusionStrategy strategy = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // No field is skipped by its own attributes; exclusion happens only by class, in
                // shouldSkipClass.
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return clazz == Field.class || clazz == Method.class;
            }
        };
        return new GsonBuilder().addSerializationExclusionStrategy(strategy).addDeserializationExclusionStrategy(strategy).create();
    }
}

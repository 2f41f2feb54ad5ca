/*
 * Converts TBAttribute objects to and from a JSON object with the keys i, t, len, v and n, and is
 * handed to Gson through FACTORY. Writing passes each field to Gson's own adapters. Reading first
 * turns the whole JSON value into plain maps, lists, strings, Long, Double and Boolean through
 * readInternal, then picks the five keys out of the resulting map. The integer fields accept JSON
 * numbers or numeric strings, and fall back to -1 otherwise.
 */
package com.velrivik.tsmart;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.velrivik.lib.itv.TBAttribute;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GsonTypeAdapter extends TypeAdapter<TBAttribute> {

    /**
     * Gson asks this factory about every type it needs; only the exact raw type TBAttribute gets
     * this adapter, and returning null makes Gson try its other factories, so subclasses are not
     * handled here.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (type.getRawType() == TBAttribute.class) {
                return (TypeAdapter<T>) new GsonTypeAdapter(gson);
            }
            return null;
        }
    };

    /**
     * This is the Gson instance that created the adapter; it supplies the adapters for the
     * individual field values, so its settings apply to them.
     */
    private final Gson gson;

    private GsonTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public void write(JsonWriter out, TBAttribute value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("i");
        gson.getAdapter(Integer.class).write(out, value.getI());
        out.name("t");
        gson.getAdapter(Integer.class).write(out, value.getT());
        out.name("len");
        gson.getAdapter(Integer.class).write(out, value.getLen());
        out.name("v");
        // The Object adapter chooses a serializer from the runtime type of v, so nested maps,
        // lists or beans are written as they are.
        gson.getAdapter(Object.class).write(out, value.getV());
        out.name("n");
        gson.getAdapter(String.class).write(out, value.getN());
        out.endObject();
    }

    @Override
    public TBAttribute read(JsonReader in) throws IOException {
        TBAttribute bean = TBAttribute.newTBAttribute();
        // Parsing into a map lets the keys arrive in any order and ignores unknown keys; a
        // top-level JSON null yields null here.
        Map<String, Object> retMap = (Map<String, Object>) readInternal(in);
        if (retMap == null) {
            return null;
        }
        // -1 is kept for any key that is missing or that holds something other than a whole-number
        // string or an integer, for example "t": true or "len": "3.5".
        int i =-1, t = -1,len = -1;
        if (retMap.get("i") instanceof String){
            try {
                long longValue = Long.parseLong(retMap.get("i").toString());
                // Narrowing to int keeps the low 32 bits, so "4294967297" becomes 1.
                i = (int) longValue;
            }catch (NumberFormatException e){
                i = -1;
            }
        } else if (retMap.get("i") instanceof Integer || retMap.get("i") instanceof Long) {
            // readInternal produces a Long for integral JSON numbers, so "i": 7 reaches this
            // branch as Long 7.
            long longValue = (long) retMap.get("i");
            i = (int) longValue;
        }
        if (retMap.get("t") instanceof String){
            try {
                long longValue = Long.parseLong(retMap.get("t").toString());
                t = (int) longValue;
            }catch (NumberFormatException e){
                t = -1;
            }
        } else if (retMap.get("t") instanceof Integer || retMap.get("t") instanceof Long) {
            long longValue = (long) retMap.get("t");
            t = (int) longValue;
        }
        if (retMap.get("len") instanceof String){
            try {
                long longValue = Long.parseLong(retMap.get("len").toString());
                len = (int) longValue;
            }catch (NumberFormatException e){
                len = -1;
            }
        } else if (retMap.get("len") instanceof Integer || retMap.get("len") instanceof Long) {
            long longValue = (long) retMap.get("len");
            len = (int) longValue;
        }
        bean.setI(i);
        bean.setT(t);
        bean.setLen(len);
        bean.setV(retMap.get("v"));
        // The cast requires n to be a JSON string or absent; any other JSON type makes it throw
        // ClassCastException.
        bean.setN((String) retMap.get("n"));
        return bean;
    }

    /**
     * Recursively reads exactly one complete JSON value. It returns a LinkedTreeMap for objects,
     * which keeps key order, and an ArrayList for arrays.
     */
    private Object readInternal(JsonReader in) throws IOException {
        switch (in.peek()) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<Object>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(readInternal(in));
                }
                in.endArray();
                return list;
            case BEGIN_OBJECT:
                Map<String, Object> map = new LinkedTreeMap<String, Object>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), readInternal(in));
                }
                in.endObject();
                return map;
            case STRING:
                return in.nextString();
            case NUMBER:
                // Reading the number as text lets its literal form choose the type: "12" gives
                // Long 12, while "12.0" or "1e3" gives a Double. An integral literal beyond long
                // range makes Long.parseLong throw NumberFormatException.
                String nextString = in.nextString();
                if (nextString.contains(".") || nextString.contains("e") || nextString.contains("E")) {
                    return Double.parseDouble(nextString);
                } else {
                    return Long.parseLong(nextString);
                }
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                // This is reached only for tokens such as END_ARRAY or END_DOCUMENT, which cannot
                // start a value.
                throw new IllegalStateException();
        }
    }
}

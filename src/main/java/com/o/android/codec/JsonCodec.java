/*
 * Converts between org.json values and Java objects by reflection. The class-based fromJson and
 * decode overloads all reach decodeValue, which picks a branch from the target's raw class. It
 * recurses into arrays, collections and maps, taking element types from the generic type, and
 * hands plain beans to fill, which writes public fields and then one-argument setters. Filling an
 * existing object goes straight to fill. Encoding runs the other way: toJson and stringify call
 * encodeValue, which builds JSONObject and JSONArray trees from the same public fields. The class
 * holds no state, so calls may come in any order.
 */
package com.o.android.codec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps JSON onto classes with public fields and back. Only public, non-static, non-final fields
 * take part (decoding also fills beans through public setters), inherited ones included; a field
 * is matched by its exact name. Keys missing from the JSON leave the field's initial value; JSON
 * null clears object fields and leaves primitives.
 * List, Set and Map fields take their element types from the field's generic type.
 */
public final class JsonCodec {

    // ------------------------------------------------------------------ decode

    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Class<T> clazz) throws JSONException {
        // The text may hold any JSON value, not only an object, because nextValue yields a
        // JSONObject, JSONArray, string, number, boolean or JSONObject.NULL. So fromJson("[1,2]",
        // int[].class) and fromJson("5", Integer.class) both work, and the text null gives null.
        return (T) decodeValue(new JSONTokener(json).nextValue(), clazz, clazz);
    }

    public static <T> T fromJson(JSONObject json, Class<T> clazz) throws JSONException {
        // No generic type is passed, so a collection or map class decoded here gets Object
        // elements (plain maps, lists and scalars) unless the class itself fixes them through its
        // generic superclass.
        return decode(json, clazz, null);
    }

    /**
     * Fills the public fields of an existing object from a JSON object text.
     */
    public static void fromJson(String json, Object target) throws JSONException {
        // Keys without a matching public field or setter are ignored, and fields whose keys are
        // absent keep the values target already holds.
        fill(new JSONObject(json), target);
    }

    /**
     * genericType, when given, is the full type of clazz (for example List&lt;Item&gt;) and supplies
     * the element types of a collection or map; null treats clazz as it stands.
     */
    @SuppressWarnings("unchecked")
    public static <T> T decode(JSONObject json, Class<T> clazz, Type genericType) throws JSONException {
        return (T) decodeValue(json, clazz, genericType != null ? genericType : clazz);
    }

    @SuppressWarnings("unchecked")
    public static <T> T decode(JSONArray json, Class<T> clazz, Type genericType) throws JSONException {
        return (T) decodeValue(json, clazz, genericType != null ? genericType : clazz);
    }

    /**
     * The branches are tried in order, so a JSON null gives null before the type is looked at; a
     * primitive target then relies on its caller to skip the assignment.
     */
    private static Object decodeValue(Object json, Class<?> raw, Type type) throws JSONException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (raw == Object.class) {
            return toPlain(json);
        }
        // A field typed JSONObject or JSONArray receives the parsed node itself instead of a
        // converted copy.
        if (raw.isInstance(json) && (json instanceof JSONObject || json instanceof JSONArray)) {
            return json;
        }
        if (raw == String.class || raw == CharSequence.class) {
            // Any JSON value fits a String target: the number 12 gives "12" and a nested object
            // gives its JSON text.
            return json.toString();
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw) || raw == Boolean.class
                || raw == Character.class) {
            return decodeScalar(json, raw);
        }
        if (raw.isEnum()) {
            try {
                return decodeEnum(raw, json.toString());
            } catch (IllegalArgumentException e) {
                throw new JSONException("not a constant of " + raw.getName() + ": " + json);
            }
        }
        if (raw.isArray()) {
            JSONArray array = asArray(json);
            Class<?> component = raw.getComponentType();
            // A field declared as List<Item>[] carries its element type only in the
            // GenericArrayType; a plain class array uses the component class.
            Type componentType = type instanceof GenericArrayType
                    ? ((GenericArrayType) type).getGenericComponentType() : component;
            Object result = Array.newInstance(component, array.length());
            for (int i = 0; i < array.length(); i++) {
                Object item = decodeValue(array.opt(i), component, componentType);
                // A null item in a primitive array leaves the slot at its default, so [1,null,3]
                // into int[] gives {1,0,3}; object arrays store the null.
                if (item != null || !component.isPrimitive()) {
                    Array.set(result, i, item);
                }
            }
            return result;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            JSONArray array = asArray(json);
            Collection<Object> result = newCollection(raw);
            // With no usable type argument the items decode as Object, that is as plain maps,
            // lists and scalars.
            Type itemType = typeArgument(type, 0);
            Class<?> itemClass = rawClass(itemType);
            for (int i = 0; i < array.length(); i++) {
                result.add(decodeValue(array.opt(i), itemClass, itemType));
            }
            return result;
        }
        if (Map.class.isAssignableFrom(raw)) {
            JSONObject object = asObject(json);
            Map<Object, Object> result = newMap(raw);
            Type keyType = typeArgument(type, 0);
            Type valueType = typeArgument(type, 1);
            Class<?> keyClass = rawClass(keyType);
            Class<?> valueClass = rawClass(valueType);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys are decoded as values of the key type, so with Map<Integer, String> the key
                // "7" becomes 7 through decodeScalar, and a key that is not a number throws.
                result.put(decodeValue(key, keyClass, keyType),
                        decodeValue(object.opt(key), valueClass, valueType));
            }
            return result;
        }
        // Anything else is treated as a bean, built through its no-argument constructor and filled
        // from a JSON object or from a string holding object text.
        Object target = newInstance(raw);
        fill(asObject(json), target);
        return target;
    }

    private static void fill(JSONObject json, Object target) throws JSONException {
        for (Field field : target.getClass().getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || !json.has(field.getName())) {
                continue;
            }
            Object value = decodeValue(json.opt(field.getName()), field.getType(), field.getGenericType());
            // null cannot be assigned to a primitive, so for {"count": null} an int count keeps
            // its old value instead of field.set throwing.
            if (value == null && field.getType().isPrimitive()) {
                continue;
            }
            try {
                field.set(target, value);
            } catch (IllegalAccessException e) {
                throw new JSONException(field.getName() + ": " + e.getMessage());
            }
        }
        // Beans with private fields (e.g. BankCard, Bank) are filled through their public setters.
        for (java.lang.reflect.Method method : target.getClass().getMethods()) {
            String name = method.getName();
            // Only instance methods with one parameter, named set plus at least one more letter,
            // count; getMethods also lists inherited public setters.
            if (name.length() < 4 || !name.startsWith("set") || method.getParameterTypes().length != 1
                    || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            // The key is the setter name after set with its first letter lowered: setUserName
            // reads "userName", setURL reads "uRL".
            String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
            // A key that also names a public field was written by the loop above and is not
            // written a second time.
            if (!json.has(key) || hasPublicField(target.getClass(), key)) {
                continue;
            }
            Object value = decodeValue(json.opt(key), method.getParameterTypes()[0], method.getGenericParameterTypes()[0]);
            if (value == null && method.getParameterTypes()[0].isPrimitive()) {
                continue;
            }
            try {
                method.invoke(target, value);
            } catch (Exception e) {
                // A failure inside the setter reaches here wrapped by Method.invoke; the
                // JSONException names the key.
                throw new JSONException(key + ": " + e.getMessage());
            }
        }
    }

    private static boolean hasPublicField(Class<?> type, String name) {
        try {
            type.getField(name);
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    private static Object decodeScalar(Object json, Class<?> raw) throws JSONException {
        String text = json.toString().trim();
        if (raw == boolean.class || raw == Boolean.class) {
            if (json instanceof Boolean) return json;
            // Booleans accept numbers and text: 2 and "1" give true; 0, "0" and "" give false;
            // "yes" throws.
            if (json instanceof Number) return ((Number) json).doubleValue() != 0;
            if ("true".equalsIgnoreCase(text) || "1".equals(text)) return Boolean.TRUE;
            if ("false".equalsIgnoreCase(text) || "0".equals(text) || text.isEmpty()) return Boolean.FALSE;
            throw new JSONException("not a boolean: " + text);
        }
        if (raw == char.class || raw == Character.class) {
            // A char takes the first character of the trimmed text, so "abc" gives 'a'; empty text
            // gives null, which leaves a primitive char unchanged.
            return text.isEmpty() ? null : text.charAt(0);
        }
        if (text.isEmpty()) {
            // An empty string stands for "no number": primitives keep their value, boxes get null.
            return null;
        }
        try {
            // A target typed Number gets a BigDecimal holding every digit of the text.
            if (raw == BigDecimal.class || raw == Number.class) return new BigDecimal(text);
            // Going through BigDecimal lets "1e3" give 1000 and "12.9" give 12, as toBigInteger
            // truncates.
            if (raw == BigInteger.class) return new BigDecimal(text).toBigInteger();
            if (raw == double.class || raw == Double.class) {
                return json instanceof Number ? ((Number) json).doubleValue() : Double.parseDouble(text);
            }
            if (raw == float.class || raw == Float.class) {
                return json instanceof Number ? ((Number) json).floatValue() : Float.parseFloat(text);
            }
            // Whole-number fields accept "12", 12 and 12.0; a fraction is truncated.
            Number number = json instanceof Number ? (Number) json : new BigDecimal(text);
            // Narrowing uses Number's conversions without a range check, so 70000 into a short
            // gives 4464 rather than an error.
            if (raw == int.class || raw == Integer.class) return number.intValue();
            if (raw == long.class || raw == Long.class) {
                return json instanceof Number ? number.longValue() : new BigDecimal(text).longValue();
            }
            if (raw == short.class || raw == Short.class) return number.shortValue();
            if (raw == byte.class || raw == Byte.class) return number.byteValue();
        } catch (NumberFormatException e) {
            throw new JSONException("not a number: " + text);
        }
        // Number subclasses other than those listed fall through every branch above and end here.
        throw new JSONException("unsupported type " + raw.getName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object decodeEnum(Class<?> raw, String name) {
        // Matching is by exact constant name, so "red" does not find RED; the
        // IllegalArgumentException is turned into a JSONException by decodeValue.
        return Enum.valueOf((Class<? extends Enum>) raw, name);
    }

    private static JSONArray asArray(Object json) throws JSONException {
        if (json instanceof JSONArray) return (JSONArray) json;
        // A string holding array text is parsed, so {"ids": "[1,2]"} fills a List the same as
        // {"ids": [1,2]}.
        if (json instanceof String) return new JSONArray((String) json);
        throw new JSONException("expected an array: " + json);
    }

    private static JSONObject asObject(Object json) throws JSONException {
        if (json instanceof JSONObject) return (JSONObject) json;
        if (json instanceof String) return new JSONObject((String) json);
        throw new JSONException("expected an object: " + json);
    }

    /**
     * JSON to plain Java values: objects become maps, arrays lists, scalars stay as parsed.
     */
    private static Object toPlain(Object json) throws JSONException {
        if (json == null || json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested values convert recursively, so the result holds no org.json types and
                // JSON null becomes Java null.
                map.put(key, toPlain(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toPlain(array.opt(i)));
            }
            return list;
        }
        return json;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) return args[index];
        }
        // A class such as "Rows extends ArrayList<ArrayList<Double>>" takes its item type from
        // its generic superclass.
        if (type instanceof Class && ((Class<?>) type).getGenericSuperclass() != null) {
            return typeArgument(((Class<?>) type).getGenericSuperclass(), index);
        }
        // An index past the declared arguments, or a class whose superclass chain never fixes the
        // argument, ends here with Object.
        return Object.class;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return rawClass(((ParameterizedType) type).getRawType());
        if (type instanceof GenericArrayType) {
            // An array class is obtained by creating an empty array of the component class.
            return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        // For ? extends Item the bound Item is used; a bare ? has the bound Object.
        if (type instanceof WildcardType) return rawClass(((WildcardType) type).getUpperBounds()[0]);
        // type variables carry no class at run time
        return Object.class;
    }

    @SuppressWarnings("unchecked")
    private static Collection<Object> newCollection(Class<?> raw) throws JSONException {
        // Interfaces and abstract classes cannot be built, so Set types get a LinkedHashSet, which
        // keeps JSON order, and other collection types an ArrayList.
        if (raw.isInterface() || Modifier.isAbstract(raw.getModifiers())) {
            return Set.class.isAssignableFrom(raw) ? new LinkedHashSet<Object>() : new ArrayList<Object>();
        }
        return (Collection<Object>) newInstance(raw);
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> newMap(Class<?> raw) throws JSONException {
        if (raw.isInterface() || Modifier.isAbstract(raw.getModifiers())) {
            // An abstract or interface map type gets a HashMap, so key order is not kept; a
            // concrete type such as LinkedHashMap is built as declared.
            return new HashMap<Object, Object>();
        }
        return (Map<Object, Object>) newInstance(raw);
    }

    private static Object newInstance(Class<?> raw) throws JSONException {
        try {
            // getDeclaredConstructor also finds a private no-argument constructor, which
            // setAccessible opens. A class with only argument-taking constructors, a non-static
            // inner class among them, fails with a JSONException.
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new JSONException("cannot create " + raw.getName() + ": " + e);
        }
    }

    // ------------------------------------------------------------------ encode

    /**
     * JSON text of an object's public fields, or of a collection, map, array or single value.
     */
    public static String toJson(Object value) throws JSONException {
        Object encoded = encodeValue(value);
        // Strings, enum names and chars come back as Java strings and are quoted here, so toJson
        // of a gives "a" with its quotes. JSONObject.NULL prints as null.
        if (encoded instanceof String) {
            return JSONObject.quote((String) encoded);
        }
        return String.valueOf(encoded);
    }

    /**
     * A value as request-parameter text: strings as they are, numbers without exponent or trailing
     * zeros (1.0E-4 gives "0.0001", 5.0 gives "5"), anything structured as its JSON text.
     */
    public static String stringify(Object value) throws JSONException {
        // null gives an empty string rather than the text null.
        if (value == null) return "";
        if (value instanceof CharSequence || value instanceof Boolean || value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // BigDecimal cannot hold NaN or infinity and would throw, so those keep Double's text.
            // Other values are parsed from their short decimal text, so 0.1f gives "0.1", not the
            // float's binary expansion.
            return Double.isNaN(d) || Double.isInfinite(d) ? value.toString() : new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        // A BigDecimal keeps its scale: 5.00 stays "5.00", unlike a Double 5.0, which becomes "5".
        if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
        if (value instanceof Number) return value.toString();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        return toJson(value);
    }

    private static Object encodeValue(Object value) throws JSONException {
        // null becomes JSONObject.NULL so that null fields, slots and map values still appear in
        // the output.
        if (value == null) return JSONObject.NULL;
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Boolean
                || value instanceof String) {
            return value;
        }
        if (value instanceof Number) {
            if (value instanceof BigInteger) return new BigDecimal((BigInteger) value);
            return value;
        }
        if (value instanceof CharSequence || value instanceof Character) return value.toString();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                array.put(encodeValue(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(encodeValue(item));
            }
            return array;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys go through String.valueOf, so the Integer 7 is written as "7" and a null
                // key as "null". Keys that print alike overwrite each other, and the later one in
                // iteration wins.
                object.put(String.valueOf(entry.getKey()), encodeValue(entry.getValue()));
            }
            return object;
        }
        JSONObject object = new JSONObject();
        // Only public fields are written, so a value a bean holds just behind a setter does not
        // appear in the output.
        for (Field field : value.getClass().getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                continue;
            }
            try {
                object.put(field.getName(), encodeValue(field.get(value)));
            } catch (IllegalAccessException e) {
                throw new JSONException(field.getName() + ": " + e.getMessage());
            }
        }
        return object;
    }
}

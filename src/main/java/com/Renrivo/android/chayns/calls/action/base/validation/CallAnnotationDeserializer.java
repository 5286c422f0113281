package com.Renrivo.android.chayns.calls.action.base.validation;

import com.Renrivo.android.chayns.calls.action.base.RegisterErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.base.RootChaynsCall;
import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Checks the {@link JSONRequired} and {@link JSONOptionalRequired} fields of the call in "value"
 * before Gson fills it.
 */
public class CallAnnotationDeserializer<T> implements JsonDeserializer<RootChaynsCall<T>> {

    @Override
    public RootChaynsCall<T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject root = json.getAsJsonObject();
        int action = root.has("action") ? root.get("action").getAsInt() : -1;
        JsonElement value = root.get("value");
        if (value == null || value.isJsonNull() || !(typeOfT instanceof ParameterizedType)) {
            return new RootChaynsCall<>(action, null);
        }
        Type callType = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
        if (value.isJsonObject()) {
            validate((Class<?>) callType, value.getAsJsonObject());
        }
        T call = context.deserialize(value, callType);
        return new RootChaynsCall<>(action, call);
    }

    private void validate(Class<?> callClass, JsonObject value) {
        ArrayList<String> missing = new ArrayList<>();
        ArrayList<String> optional = new ArrayList<>();
        boolean optionalPresent = false;
        for (Class<?> c = callClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                boolean required = field.isAnnotationPresent(JSONRequired.class);
                boolean optionalRequired = field.isAnnotationPresent(JSONOptionalRequired.class);
                if (!required && !optionalRequired) {
                    continue;
                }
                SerializedName serializedName = field.getAnnotation(SerializedName.class);
                String name = serializedName != null ? serializedName.value() : field.getName();
                JsonElement element = value.get(name);
                if (element == null || element.isJsonNull()) {
                    (required ? missing : optional).add(name);
                    continue;
                }
                optionalPresent |= optionalRequired;
                String expected = expectedType(field.getType());
                String actual = typeOf(element);
                if (expected != null && !expected.equals(actual)) {
                    throw new ChaynsCallException(RegisterErrorListenerCall.ErrorCodes.WRONG_VARIABLE_TYPE,
                            String.format(RegisterErrorListenerCall.MESSAGE_WRONG_TYPE, name, actual, expected));
                }
            }
        }
        if (!optionalPresent && !optional.isEmpty()) {
            missing.add(TextUtils.join(" | ", optional));
        }
        if (!missing.isEmpty()) {
            throw new ChaynsCallException(RegisterErrorListenerCall.ErrorCodes.MISSING_VARIABLE,
                    String.format(RegisterErrorListenerCall.MESSAGE_MISSING, TextUtils.join(", ", missing)));
        }
    }

    private static String expectedType(Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
            return "boolean";
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            return "number";
        }
        if (type == String.class) {
            return "string";
        }
        if (type.isArray() || Collection.class.isAssignableFrom(type)) {
            return "array";
        }
        return null;
    }

    private static String typeOf(JsonElement element) {
        if (element.isJsonArray()) {
            return "array";
        }
        if (element.isJsonObject()) {
            return "object";
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        return primitive.isBoolean() ? "boolean" : primitive.isNumber() ? "number" : "string";
    }
}

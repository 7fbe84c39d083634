package com.valralin.bxt.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * Carries an enum value in an Intent under a key made from its class name, e.g.
 * EnumUtil.serialize(type).to(intent) and EnumUtil.deserialize(Type.class).from(intent).
 */
public class EnumUtil {

    private static final String TAG = LogUtils.makeLogTag(EnumUtil.class);

    public static <T extends Enum<T>> Serializer<T> serialize(T value) {
        return new Serializer<T>(value);
    }

    public static <T extends Enum<T>> Deserializer<T> deserialize(Class<T> cls) {
        return new Deserializer<T>(cls);
    }

    private static String key(Class<?> cls) {
        return cls.getName();
    }

    public static class Serializer<T extends Enum<T>> {
        private final T value;

        private Serializer(T value) {
            this.value = value;
        }

        public void to(Intent intent) {
            intent.putExtra(key(value.getDeclaringClass()), value.ordinal());
        }
    }

    public static class Deserializer<T extends Enum<T>> {
        private final Class<T> cls;

        private Deserializer(Class<T> cls) {
            this.cls = cls;
        }

        /**
         * Returns null when the intent holds no value of this enum.
         */
        public T from(Intent intent) {
            return intent == null ? null : from(intent.getExtras());
        }

        public T from(Bundle bundle) {
            if (bundle == null || !bundle.containsKey(key(cls))) {
                return null;
            }
            return cls.getEnumConstants()[bundle.getInt(key(cls))];
        }
    }
}

// Stand-in for DataFixerUpper's DynamicOps, written for this project: numbers, strings and maps of a format T.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T empty();

    T createInt(int value);

    T createDouble(double value);

    T createString(String value);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    T emptyMap();

    /** A copy of map with key set to value; an empty() map counts as a new map. */
    DataResult<T> mergeToMap(T map, T key, T value);

    DataResult<T> get(T input, String key);
}

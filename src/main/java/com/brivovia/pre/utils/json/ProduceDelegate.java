/*
 * Converts a delegated field in both directions, keyed by field name: from JSON to a value, and
 * from a value to JSON.
 */
package com.brivovia.pre.utils.json;

/**
 * Builds the delegated fields: a field value from its JSON, and JSON from a field value.
 */
public interface ProduceDelegate {
    Object produceField(String fieldName, Object json);

    Object produceJson(String fieldName, Object fieldValue);
}

/*
 * Holds one named analytics event with its parameter map, a random UUID string id and the creation
 * time in epoch milliseconds, all fixed at construction. Equality and hashing use all four fields,
 * so two events built from the same name and parameters still differ by id and, usually,
 * timestamp.
 */
package com.applovin.impl;

import java.util.Map;
import java.util.UUID;

public class AnalyticsEvent {

    /**
     * A fresh random id is drawn for each instance, which makes every event unequal to any other
     * separately built event.
     */
    private final String id = UUID.randomUUID().toString();
    private final String name;
    /**
     * The map is kept as passed, with no copy, so later changes by the caller show through
     * getParameters, equals and hashCode.
     */
    private final Map parameters;
    private final long creationTimestampMillis;

    public AnalyticsEvent(String name, Map parameters) {
        this.name = name;
        this.parameters = parameters;
        creationTimestampMillis = System.currentTimeMillis();
    }

    public long getCreationTimestampMillis() {
        return creationTimestampMillis;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Map getParameters() {
        return parameters;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AnalyticsEvent anEvent = (AnalyticsEvent) o;
        if (creationTimestampMillis != anEvent.creationTimestampMillis) return false;
        // The helper treats two null values as equal, so a null name or null parameters does not
        // throw here.
        if (!ObjectEquality.equal(name, anEvent.name)) return false;
        if (!ObjectEquality.equal(parameters, anEvent.parameters)) return false;

        return ObjectEquality.equal(id, anEvent.id);
    }

    @Override
    public int hashCode() {
        int result = (name != null ? name.hashCode() : 0);
        result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
        // Folds the 64-bit time into an int by XOR of its high and low halves; for 2^32 + 5 the
        // halves are 1 and 5, giving 4.
        result = 31 * result + (int) (creationTimestampMillis ^ (creationTimestampMillis >>> 32));
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", creationTimestampMillis=" + creationTimestampMillis +
                ", parameters=" + parameters +
                '}';
    }
}

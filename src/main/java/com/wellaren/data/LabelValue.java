/*
 * Two public strings, label and value, with no behaviour of their own; both are null until
 * assigned.
 */
package com.wellaren.data;

public class LabelValue {
    public String label;
    public String value;
}

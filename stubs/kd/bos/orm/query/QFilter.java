/** Stand-in for the host platform's API, written from this project's callers (see README). */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/** A condition on a property path: =, !=, in (a collection or an array) and like (% wildcards). */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    /** Whether a stored value meets the condition; a reference compares by its pk. */
    public boolean test(Object fieldValue) {
        switch (cp) {
            case "=":
                return same(fieldValue, value);
            case "!=":
                return !same(fieldValue, value);
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return values.stream().anyMatch(v -> same(fieldValue, v));
            case "like":
                String regex = Arrays.stream(String.valueOf(value).split("%", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
                return fieldValue != null && Pattern.compile(regex, Pattern.DOTALL).matcher(key(fieldValue)).matches();
            default:
                throw new IllegalArgumentException("unsupported comparison: " + cp);
        }
    }

    /** A missing value equals a numeric 0, as the platform's tables hold an unset reference or whole number. */
    private static boolean same(Object a, Object b) {
        return Objects.equals(key(a == null && b instanceof Number ? Long.valueOf(0L) : a), key(b));
    }

    /** Numbers compare by value whatever their boxed type. */
    private static String key(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
        }
        return v == null ? null : v.toString();
    }
}

// Stand-in for the host's formula arithmetic and built-in functions (SUM, COUNT, AVERAGE, MAX, MIN, LEN, SPLIT).
package com.fr.script;

import com.fr.stable.UtilEvalError;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

class Calc {

    private Calc() {
    }

    /**
     * 整数值给Long, 其余给Double
     */
    static Object number(BigDecimal d) {
        BigDecimal stripped = d.stripTrailingZeros();
        if (stripped.scale() <= 0 && stripped.abs().compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) < 0) {
            return Long.valueOf(stripped.longValue());
        }
        return Double.valueOf(d.doubleValue());
    }

    /**
     * 数字或写成数字的文字转成BigDecimal, 空值为0, 其余为null
     */
    static BigDecimal toDecimal(Object value) {
        if (value == null || "".equals(value)) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        BigDecimal d = value instanceof Number ? toDecimal(value) : null;
        return d != null ? d.signum() != 0 : value != null && !"".equals(value) && !"false".equalsIgnoreCase(value.toString());
    }

    static Object binary(String op, Object a, Object b) throws UtilEvalError {
        if ("&".equals(op)) {
            return text(a) + text(b);
        }
        BigDecimal x = toDecimal(a);
        BigDecimal y = toDecimal(b);
        if (op.matches("=|==|<>|!=|<|>|<=|>=")) {
            int c = x != null && y != null ? x.compareTo(y) : text(a).compareTo(text(b));
            if ("=".equals(op) || "==".equals(op)) {
                return Boolean.valueOf(c == 0);
            } else if ("<>".equals(op) || "!=".equals(op)) {
                return Boolean.valueOf(c != 0);
            }
            return Boolean.valueOf("<".equals(op) ? c < 0 : ">".equals(op) ? c > 0 : "<=".equals(op) ? c <= 0 : c >= 0);
        }
        if (x == null || y == null) {
            if ("+".equals(op)) {
                return text(a) + text(b);
            }
            throw new UtilEvalError("not a number: " + (x == null ? a : b));
        }
        if ("+".equals(op)) {
            return number(x.add(y));
        } else if ("-".equals(op)) {
            return number(x.subtract(y));
        } else if ("*".equals(op)) {
            return number(x.multiply(y));
        }
        if (y.signum() == 0) {
            throw new UtilEvalError("division by zero");
        }
        return number(x.divide(y, 10, RoundingMode.HALF_UP));
    }

    static String text(Object value) {
        return value == null ? "" : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
    }

    static Object function(String name, Object[] args) throws UtilEvalError {
        List<Object> values = new ArrayList<Object>();
        flatten(args, values);
        if ("LEN".equals(name)) {
            return Long.valueOf(values.isEmpty() ? 0 : text(values.get(0)).length());
        }
        if ("SPLIT".equals(name) && values.size() == 2) {
            com.fr.general.FArray array = new com.fr.general.FArray();
            String[] parts = text(values.get(0)).split(java.util.regex.Pattern.quote(text(values.get(1))));
            for (int i = 0; i < parts.length; i++) {
                array.simpleAdd(parts[i]);
            }
            return array;
        }
        List<BigDecimal> numbers = new ArrayList<BigDecimal>();
        for (int i = 0; i < values.size(); i++) {
            Object v = values.get(i);
            BigDecimal d = v == null || "".equals(v) ? null : toDecimal(v);
            if (d != null) {
                numbers.add(d);
            }
        }
        if ("COUNT".equals(name)) {
            int count = 0;
            for (int i = 0; i < values.size(); i++) {
                count += values.get(i) == null || "".equals(values.get(i)) ? 0 : 1;
            }
            return Long.valueOf(count);
        }
        BigDecimal sum = BigDecimal.ZERO;
        BigDecimal max = null;
        BigDecimal min = null;
        for (int i = 0; i < numbers.size(); i++) {
            BigDecimal d = numbers.get(i);
            sum = sum.add(d);
            max = max == null || d.compareTo(max) > 0 ? d : max;
            min = min == null || d.compareTo(min) < 0 ? d : min;
        }
        if ("SUM".equals(name)) {
            return number(sum);
        } else if ("AVERAGE".equals(name)) {
            return numbers.isEmpty() ? null : number(sum.divide(BigDecimal.valueOf(numbers.size()), 10, RoundingMode.HALF_UP));
        } else if ("MAX".equals(name)) {
            return max == null ? null : number(max);
        } else if ("MIN".equals(name)) {
            return min == null ? null : number(min);
        }
        throw new UtilEvalError("unknown function: " + name);
    }

    private static void flatten(Object[] args, List<Object> out) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Object[]) {
                flatten((Object[]) args[i], out);
            } else {
                out.add(args[i]);
            }
        }
    }
}

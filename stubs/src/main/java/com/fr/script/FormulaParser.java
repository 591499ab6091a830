// Stand-in for the host's formula grammar: literals, names, cell and range references, sheet ("S!A1") and block ("b~A1") references, data set calls ("ds.select(COL)"), arithmetic, comparison and functions.
package com.fr.script;

import com.fr.parser.BlockIntervalLiteral;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.third.antlr.ANTLRException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FormulaParser {

    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(?:(\\d+(?:\\.\\d+)?)|(\"(?:[^\"]|\"\")*\")|([\\p{L}_$][\\p{L}\\p{N}_$]*)|(<=|>=|<>|==|!=|[-+*/&=<>(),:!~.\\[\\]]))");

    private List<String> tokens = new ArrayList<String>();
    private int pos;

    FormulaParser(String formula) throws ANTLRException {
        String text = formula == null ? "" : formula.trim();
        if (text.startsWith("=")) {
            text = text.substring(1);
        }
        Matcher m = TOKEN.matcher(text);
        int end = 0;
        while (end < text.length() && m.find(end) && m.start() == end) {
            tokens.add(m.group().trim());
            end = m.end();
        }
        if (text.substring(end).trim().length() > 0) {
            throw new ANTLRException("unexpected character at " + end + " in: " + formula);
        }
    }

    Atom parse() throws ANTLRException {
        Atom atom = comparison();
        if (pos < tokens.size()) {
            throw new ANTLRException("unexpected token: " + tokens.get(pos));
        }
        return atom;
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private boolean accept(String token) {
        if (token.equals(peek())) {
            pos++;
            return true;
        }
        return false;
    }

    private String next() throws ANTLRException {
        if (pos >= tokens.size()) {
            throw new ANTLRException("formula ends too early");
        }
        return tokens.get(pos++);
    }

    private void expect(String token) throws ANTLRException {
        if (!accept(token)) {
            throw new ANTLRException("expected " + token + " but was " + peek());
        }
    }

    private Atom comparison() throws ANTLRException {
        Atom left = additive();
        String op;
        while ((op = peek()) != null && op.matches("=|==|<>|!=|<|>|<=|>=")) {
            pos++;
            left = new Binary(op, left, additive());
        }
        return left;
    }

    private Atom additive() throws ANTLRException {
        Atom left = term();
        String op;
        while ((op = peek()) != null && op.matches("[-+&]")) {
            pos++;
            left = new Binary(op, left, term());
        }
        return left;
    }

    private Atom term() throws ANTLRException {
        Atom left = unary();
        String op;
        while ((op = peek()) != null && op.matches("[*/]")) {
            pos++;
            left = new Binary(op, left, unary());
        }
        return left;
    }

    private Atom unary() throws ANTLRException {
        if (accept("-")) {
            return new Binary("-", new Literal(Long.valueOf(0)), unary());
        }
        return primary();
    }

    private Atom primary() throws ANTLRException {
        String token = next();
        if (token.equals("(")) {
            Atom inner = comparison();
            expect(")");
            return inner;
        }
        if (token.matches("\\d+(\\.\\d+)?")) {
            return new Literal(Calc.number(new BigDecimal(token)));
        }
        if (token.startsWith("\"")) {
            return new Literal(token.substring(1, token.length() - 1).replace("\"\"", "\""));
        }
        if (!token.matches("[\\p{L}_$].*")) {
            throw new ANTLRException("unexpected token: " + token);
        }
        if (accept("(")) {
            List<Atom> args = new ArrayList<Atom>();
            if (!accept(")")) {
                do {
                    args.add(comparison());
                } while (accept(","));
                expect(")");
            }
            return new FunctionCall(token.toUpperCase(), args.toArray(new Atom[args.size()]));
        }
        if (accept("!")) {
            return new SheetIntervalLiteral(token, reference(next()));
        }
        if (accept("~")) {
            return new BlockIntervalLiteral(token, reference(next()));
        }
        if (accept(".")) {
            String fn = next();
            expect("(");
            List<String> args = new ArrayList<String>();
            if (!accept(")")) {
                do {
                    String arg = next();
                    args.add(arg.startsWith("\"") ? arg.substring(1, arg.length() - 1) : arg);
                } while (accept(","));
                expect(")");
            }
            return new DatasetFunctionCall(token, fn, args.toArray(new String[args.size()]));
        }
        if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false")) {
            return new Literal(Boolean.valueOf(token));
        }
        if (ColumnRow.valueOf(token) != null) {
            return reference(token);
        }
        return new Name(token);
    }

    /**
     * A1, A1:B3 或 A1[2]
     */
    private Atom reference(String token) throws ANTLRException {
        ColumnRow from = ColumnRow.valueOf(token);
        if (from == null) {
            throw new ANTLRException("not a cell: " + token);
        }
        if (accept(":")) {
            ColumnRow to = ColumnRow.valueOf(next());
            if (to == null) {
                throw new ANTLRException("not a cell range: " + token);
            }
            return new ColumnRowRange(from, to);
        }
        if (accept("[")) {
            String index = next();
            expect("]");
            if (!index.matches("\\d+")) {
                throw new ANTLRException("not an index: " + index);
            }
            return new CRAddress(from, Integer.parseInt(index));
        }
        return from;
    }

    static class Literal extends Atom {
        private Object value;

        Literal(Object value) {
            this.value = value;
        }

        public Object eval(CalculatorProvider calculator) {
            return value;
        }
    }

    static class Name extends Atom {
        private String name;

        Name(String name) {
            this.name = name;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            return calculator.resolveVariable(name);
        }
    }

    static class Binary extends Atom {
        private String op;
        private Atom left;
        private Atom right;

        Binary(String op, Atom left, Atom right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        public Atom[] children() {
            return new Atom[]{left, right};
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            return Calc.binary(op, left.eval(calculator), right.eval(calculator));
        }
    }

    static class FunctionCall extends Atom {
        private String name;
        private Atom[] args;

        FunctionCall(String name, Atom[] args) {
            this.name = name;
            this.args = args;
        }

        public Atom[] children() {
            return args;
        }

        public Object eval(CalculatorProvider calculator) throws UtilEvalError {
            if ("IF".equals(name)) {
                if (args.length != 3) {
                    throw new UtilEvalError("IF takes 3 arguments");
                }
                return Calc.isTrue(args[0].eval(calculator)) ? args[1].eval(calculator) : args[2].eval(calculator);
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = args[i].eval(calculator);
            }
            return Calc.function(name, values);
        }
    }
}

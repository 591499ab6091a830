// Stand-in for the host's cell position: a column and a row (0-based), written as "A1".
package com.fr.stable;

import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.UtilEvalError;

public class ColumnRow extends Atom {

    public final int column;
    public final int row;

    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public static ColumnRow valueOf(int column, int row) {
        return new ColumnRow(column, row);
    }

    /**
     * "B3"为第1列第2行; 不是这种写法时返回null
     */
    public static ColumnRow valueOf(String name) {
        if (name == null || !name.matches("[A-Za-z]+\\d+")) {
            return null;
        }
        int i = 0;
        int column = 0;
        while (Character.isLetter(name.charAt(i))) {
            column = column * 26 + (Character.toUpperCase(name.charAt(i)) - 'A' + 1);
            i++;
        }
        int row = Integer.parseInt(name.substring(i));
        return row < 1 ? null : new ColumnRow(column - 1, row - 1);
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.resolveVariable(this);
    }

    public boolean equals(Object obj) {
        return obj instanceof ColumnRow && ((ColumnRow) obj).column == column && ((ColumnRow) obj).row == row;
    }

    public int hashCode() {
        return column * 31 + row;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int c = column + 1; c > 0; c = (c - 1) / 26) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return sb.append(row + 1).toString();
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }
}

// Stand-in for the host's formula calculator.
package com.fr.script;

public class Calculator {

    public static Calculator createCalculator() {
        return new Calculator();
    }
}

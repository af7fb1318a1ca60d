/*
 * Holds the state of a basic calculator and applies one key string at a time through onKey.
 * Single-value keys act on the display value straight away: clear, the memory keys, square root,
 * square, reciprocal, sign change and degree-based sin, cos and tan. Any other key first settles
 * the pending operator through applyPendingOperation, then becomes the new pending operator with
 * the display as its left operand. Callers enter numbers with setDisplay.
 */
package com.ixvoria.smarttoolkit;

import com.ixvoria.supertoolbox.R;

public class Calculator {
    /**
     * These two keys are matched against the decimal text of their button resource ids, while
     * every other key is compared with a literal label.
     */
    public static final String squareRootKey = Integer.toString(R.id.buttonSquareRoot);
    public static final String squaredKey = Integer.toString(R.id.buttonSquared);

    private double display;
    private double operand;
    private String pendingOp;
    private double memory;

    public Calculator() {
        display = 0;
        operand = 0;
        pendingOp = "";
        memory = 0;
    }

    public double getMemory() {
        return memory;
    }

    public double getDisplay() {
        return display;
    }

    /**
     * Trace: setDisplay(6) and onKey("+") store operand 6 with "+" pending; setDisplay(4) and
     * onKey("=") give 6 + 4 = 10, and "=" becomes pending with operand 10. No branch handles "=",
     * so a second "=" leaves 10.
     */
    protected double onKey(String key) {
        if (key.equals("C")) { // clear
            this.display = 0;
            this.pendingOp = "";
            this.operand = 0;
        } else if (key.equals("MC")) {
            this.memory = 0;
        } else if (key.equals("M+")) {
            this.memory += this.display;
        } else if (key.equals("M-")) {
            this.memory -= this.display;
        } else if (key.equals("MR")) {
            this.display = this.memory;
        } else if (key.equals(squareRootKey)) {
            this.display = Math.sqrt(this.display);
        } else if (key.equals(squaredKey)) {
            this.display = this.display * this.display;
        } else if (key.equals("1/x")) {
            if (this.display != 0) {
            	this.display = 1 / this.display;
            }
        } else if (key.equals("+/-")) {
        	this.display = -this.display;
        } else if (key.equals("sin")) {
        	this.display = Math.sin(Math.toRadians(this.display));
        } else if (key.equals("cos")) {
        	this.display = Math.cos(Math.toRadians(this.display));
        } else if (key.equals("tan")) {
        	this.display = Math.tan(Math.toRadians(this.display));
        } else {
            applyPendingOperation();
            this.pendingOp = key;
            this.operand = this.display;
        }
        return this.display;
    }

    // applies the pending operator to operand and display
    protected void applyPendingOperation() {
        if (pendingOp.equals("+")) {
            this.display = this.operand + this.display;
        } else if (pendingOp.equals("-")) {
            this.display = this.operand - this.display;
        } else if (pendingOp.equals("*")) {
            this.display = this.operand * this.display;
        } else if (pendingOp.equals("/")) {
            // A zero divisor leaves the display as it was.
            if (this.display != 0) {
                this.display = this.operand / this.display;
            }
        }
    }

    public void setMemory(double memory) {
        this.memory = memory;
    }

    public void setDisplay(double display) {
        this.display = display;
    }

    @Override
    public String toString() {
        return Double.toString(this.display);
    }
}

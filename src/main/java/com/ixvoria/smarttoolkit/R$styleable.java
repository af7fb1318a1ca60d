/*
 * Holds one public static array of 22 attribute ids; the private constructor keeps the class from
 * being instantiated.
 */
package com.ixvoria.smarttoolkit;

public final class R$styleable {
    public static final int[] attributeIds = {2130968741, 2130968742, 2130968779, 2130968807, 2130968808, 2130968809, 2130968810,
            2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968819, 2130968820, 2130968821, 2130968822,
            2130968832, 2130968833, 2130968834, 2130968893, 2130968906, 2130968907};

    private R$styleable() {
    }
}

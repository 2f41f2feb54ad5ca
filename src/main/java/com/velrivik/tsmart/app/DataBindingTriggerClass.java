/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.velrivik.tsmart.app;

public class DataBindingTriggerClass {
}

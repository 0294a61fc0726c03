/*
 * Empty public class with no fields, methods or constructors of its own.
 */
package be.peldania.app;

public class DataBindingTriggerClass {
}

/*
 * Adds printObject, which returns the inherited format result for the object.
 */
package app.common;

/** same as app.format.ClockFormatter */
public class ClassUtil extends app.format.ClockFormatter {
    public String printObject(Object object) {
        return format(object);
    }
}

/*
 * toJson only delegates to the inherited format and its shared Gson.
 */
package app.json;

/** same as app.format.ClockFormatter */
public class ClockFormatter extends app.format.ClockFormatter {
    public String toJson(Object object) {
        return format(object);
    }
}

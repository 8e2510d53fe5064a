/*
 * Each configure call returns a new builder, so changes to it stay local.
 */
package app.json;

import com.google.gson.GsonBuilder;

/** the builder of app.format.ClockFormatter */
public class GsonHolder {
    public GsonBuilder configure() {
        return app.format.ClockFormatter.builder();
    }
}

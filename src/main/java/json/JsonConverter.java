package json;

/** same as app.format.ClockFormatter */
public class JsonConverter extends app.json.ClockFormatter {
}

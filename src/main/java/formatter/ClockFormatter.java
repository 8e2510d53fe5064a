package formatter;

/** same as app.format.ClockFormatter */
public class ClockFormatter extends app.format.ClockFormatter {
}

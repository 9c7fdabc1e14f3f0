package unnamed;

/**
 * Extends AbstractRequestHandler with a "%" suffix helper.
 *
 * {@link #withPercentSuffix} trims a value and appends "%" when the value is
 * not empty and does not already end with "%". When the check throws, the
 * trimmed input is returned.
 */
public abstract class PercentValueSupport extends AbstractRequestHandler {

    protected static String withPercentSuffix(String s) {
        // A null input throws here, outside the try. "  50 " becomes "50%", "50%" stays the same,
        // and blank input becomes an empty string.
        String result = s.trim();
        try {
            if (result.length() > 0 && !result.endsWith("%")) {
                result = result + "%";
            }
        } catch (Exception err) {
            // on error, return the trimmed input unchanged
            result = s.trim();
        }
        return result;
    }
}

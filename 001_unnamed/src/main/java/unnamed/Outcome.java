/*
 * Immutable holder that pairs a key with a value, its text form and an exception, which the
 * constructor takes as path, logical, physical and error. RoomHttpHandler uses the key as the
 * upload's file name.
 */
package unnamed;

public final class Outcome
{
    private final String key;
    private final Object value;
    private final String text;
    private final Exception error;

    public Outcome(String path, Object logical, String physical, Exception error)
    {
        this.key = path;
        this.value = logical;
        this.text = physical;
        this.error = error;
    }

    public final String getKey() {
        return this.key;
    }

    public final Object getValue() {
        return this.value;
    }

    public final String getText() {
        return this.text;
    }

    public final Exception getError() {
        return this.error;
    }
}

package unnamed;

/**
 * A labeled point in a 2D coordinate space.
 */
final class LabeledPoint {

    /**
     * The fields are public and mutable, and the label may be null.
     */
    public double coordX;
    public double coordY;
    public String label;

    public LabeledPoint(double x, double y, String name) {
        coordX = x;
        coordY = y;
        label  = name;
    }
}

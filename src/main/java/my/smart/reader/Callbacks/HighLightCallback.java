package my.smart.reader.Callbacks;

/**
 * Called once a highlight has been stored.
 */
public interface HighLightCallback {
    void done();
}

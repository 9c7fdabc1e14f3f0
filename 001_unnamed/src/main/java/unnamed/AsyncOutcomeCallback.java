package unnamed;

public interface AsyncOutcomeCallback extends AsyncResultCallback {
}

package cz.quatano.misc;

public final class R {

    private R() {
        // empty
    }

    public static final class string {
        public static final int app_name = 2131689541;

        private string() {
            // Empty
        }
    }
}

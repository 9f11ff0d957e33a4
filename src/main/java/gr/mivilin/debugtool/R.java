package gr.mivilin.debugtool;

public final class R {

    private R() {
    }

    public static final class string {

        public static final int app_name = 2131755872;
        public static final int PORT_NUMBER = 2131755498;

        private string() {
        }
    }
}

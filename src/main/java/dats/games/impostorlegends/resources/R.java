package dats.games.impostorlegends.resources;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int default_web_client_id = 2131820623;

        public static final int gcm_defaultSenderId = 2131820687;

        public static final int google_app_id = 2131820690;
    }

    public static final class xml {
        private xml() {}

        public static final int network_security_config = 2132017155;
    }
}

package de.dalvorio.ticketparser;

public final class R {
    private R() {

    }

    public static final class string
    {
        public static final int app_name =2131820572;
        private string() {

        }
    }

}

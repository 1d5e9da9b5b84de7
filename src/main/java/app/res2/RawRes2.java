package app.res2;

/**
 * Raw resource ids of the call sounds.
 */
public abstract class RawRes2 {
    /**
     * Raw ids use prefix 0x7F120000; call_accept is entry 1.
     */
    public static int call_accept = 2131886081;
    public static int call_ended = 2131886082;
    public static int call_ringing = 2131886083;
}

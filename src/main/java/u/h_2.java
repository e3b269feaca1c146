package u;

/** A guideline: a widget that other widgets may connect to across its centre line. */
public class h_2 extends d_2 {
}

package u;

/** A layout widget as its connection points see it: visibility, name, baseline and four sides. */
public class d_2 {
    /** The widget's visibility; 8 is GONE. */
    public int g0;
    public String h0;
    /** Whether the widget has a baseline to connect. */
    public boolean E;
    public final c_2 I = new c_2(this, 2);
    public final c_2 J = new c_2(this, 3);
    public final c_2 K = new c_2(this, 4);
    public final c_2 L = new c_2(this, 5);
}

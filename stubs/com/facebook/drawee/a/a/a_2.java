// Stand-in for the image library's entry point, under the shrunk name that the fragments use (no
// served package holds it): a.b() starts a controller builder.
package com.facebook.drawee.a.a;

public class a_2 {
    public static final a_2 a = new a_2();

    public c_2 b() {
        return new c_2();
    }
}

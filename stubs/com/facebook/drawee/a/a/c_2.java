// Stand-in for the image library's controller builder, under the shrunk name that the fragments use
// (no served package holds it). The controller that c() builds is the builder itself: it carries
// the image request that SimpleDraweeView shows.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public class c_2 {
    public b_2 request;
    /** The switch that a(boolean) sets; this stand-in shows every image the same way. */
    public boolean option;

    public c_2 a(b_2 request) {
        this.request = request;
        return this;
    }

    public c_2 a(boolean option) {
        this.option = option;
        return this;
    }

    /** Takes the view's current controller; the new one replaces it whole. */
    public c_2 a(c_2 oldController) {
        return this;
    }

    public c_2 c() {
        return this;
    }
}

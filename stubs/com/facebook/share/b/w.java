// Stand-in for the Facebook SDK's photo share content (shrunk name share.b.w).
package com.facebook.share.b;

import java.util.ArrayList;
import java.util.List;

public final class w {
    public final List<v> a;

    w(List<v> photos) {
        this.a = photos;
    }

    public static final class a_2 {
        private final List<v> photos = new ArrayList<>();

        public a_2 a(v photo) {
            photos.add(photo);
            return this;
        }

        public w a() {
            return new w(new ArrayList<>(photos));
        }
    }
}

package com.melmelor.militarymuscle;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int od_green = 0x7f03000f;
        public static int ground = 0x7f03000b;
    }

    public static final class style {
        private style() {}

        public static int Theme_MilitaryMuscle = 0x7f0d002f;
        public static int Theme_MilitaryMuscle_Launch = 0x7f0d0030;
    }

    public static final class drawable {
        private drawable() {}

        public static int seal = 0x7f050064;
        public static int splash = 0x7f050065;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher_foreground = 0x7f0a0001;
        public static int ic_launcher = 0x7f0a0000;
    }
}

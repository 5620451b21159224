package androidx.cardview;

public final class R {
    private R() {}

    public static final class attr {
        public static final int cardBackgroundColor = 0x7f03007c;
        public static final int cardCornerRadius = 0x7f03007d;
        public static final int cardElevation = 0x7f03007e;
        public static final int cardMaxElevation = 0x7f030080;
        public static final int cardPreventCornerOverlap = 0x7f030081;
        public static final int cardUseCompatPadding = 0x7f030082;
        public static final int cardViewStyle = 0x7f030083;
        public static final int contentPadding = 0x7f030114;
        public static final int contentPaddingBottom = 0x7f030115;
        public static final int contentPaddingLeft = 0x7f030117;
        public static final int contentPaddingRight = 0x7f030118;
        public static final int contentPaddingTop = 0x7f03011a;

        private attr() {}
    }

    public static final class color {
        public static final int cardview_dark_background = 0x7f050035;
        public static final int cardview_light_background = 0x7f050036;
        public static final int cardview_shadow_end_color = 0x7f050037;
        public static final int cardview_shadow_start_color = 0x7f050038;

        private color() {}
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 0x7f060055;
        public static final int cardview_default_elevation = 0x7f060056;
        public static final int cardview_default_radius = 0x7f060057;

        private dimen() {}
    }

    public static final class style {
        public static final int Base_CardView = 0x7f0f000e;
        public static final int CardView = 0x7f0f00e5;
        public static final int CardView_Dark = 0x7f0f00e6;
        public static final int CardView_Light = 0x7f0f00e7;

        private style() {}
    }

    public static final class styleable {
        public static final int[] CardView = {0x0101013f, 0x01010140, 0x7f03007c,
            0x7f03007d, 0x7f03007e, 0x7f030080, 0x7f030081, 0x7f030082,
            0x7f030114, 0x7f030115, 0x7f030117, 0x7f030118, 0x7f03011a};
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#minWidth}
         * attribute's value can be found in the {@link #CardView} array.
         *
         *
         * @attr name android:minWidth
         */
        public static final int CardView_android_minWidth = 0;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#minHeight}
         * attribute's value can be found in the {@link #CardView} array.
         *
         *
         * @attr name android:minHeight
         */
        public static final int CardView_android_minHeight = 1;

        private styleable() {}
    }
}

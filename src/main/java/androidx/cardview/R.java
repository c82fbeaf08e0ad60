package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int cardBackgroundColor = 2130968698;

        /**
         * cardCornerRadius.
         */
        public static final int cardCornerRadius = 2130968699;

        /**
         * cardElevation.
         */
        public static final int cardElevation = 2130968700;

        /**
         * 卡片视图样式.
         */
        public static final int cardViewStyle = 2130968705;

        /**
         * cardMaxElevation.
         */
        public static final int cardMaxElevation = 2130968702;

        /**
         * cardPreventCornerOverlap.
         */
        public static final int cardPreventCornerOverlap = 2130968703;

        /**
         * cardUseCompatPadding.
         */
        public static final int cardUseCompatPadding = 2130968704;

        /**
         * contentPadding.
         */
        public static final int contentPadding = 2130968785;

        /**
         * contentPaddingBottom.
         */
        public static final int contentPaddingBottom = 2130968786;

        /**
         * contentPaddingLeft.
         */
        public static final int contentPaddingLeft = 2130968787;

        /**
         * contentPaddingRight.
         */
        public static final int contentPaddingRight = 2130968788;

        /**
         * contentPaddingTop.
         */
        public static final int contentPaddingTop = 2130968789;

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background = 2131099691;

        /**
         * cardview_light_background.
         */
        public static final int cardview_light_background = 2131099692;

        /**
         * cardview_shadow_end_color.
         */
        public static final int cardview_shadow_end_color = 2131099693;

        /**
         * cardview_shadow_start_color.
         */
        public static final int cardview_shadow_start_color = 2131099694;

        private color() {
        }
    }

    public static final class dimen {
        /**
         * cardview_compat_inset_shadow.
         */
        public static final int cardview_compat_inset_shadow = 2131165264;

        /**
         * cardview_default_elevation.
         */
        public static final int cardview_default_elevation = 2131165265;

        /**
         * cardview_default_radius.
         */
        public static final int cardview_default_radius = 2131165266;

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView = 2132017169;

        /**
         * CardView.
         */
        public static final int CardView = 2132017381;

        /**
         * CardView_Dark.
         */
        public static final int CardView_Dark = 2132017382;

        /**
         * CardView_Light.
         */
        public static final int CardView_Light = 2132017383;

        private style() {
        }
    }

    public static final class styleable {
        /**
         * CardView.
         */
        public static final int[] CardView = new int[]{16843071, 16843072, 2130968698, 2130968699, 2130968700, 2130968702, 2130968703, 2130968704, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789};

        /**
         * android_minHeight.
         */
        public static final int CardView_android_minHeight = 1;

        /**
         * android_minWidth.
         */
        public static final int CardView_android_minWidth = 0;

        /**
         * cardBackgroundColor.
         */
        public static final int CardView_cardBackgroundColor = 2;

        /**
         * cardCornerRadius.
         */
        public static final int CardView_cardCornerRadius = 3;

        /**
         * cardElevation.
         */
        public static final int CardView_cardElevation = 4;

        /**
         * cardMaxElevation.
         */
        public static final int CardView_cardMaxElevation = 5;

        /**
         * cardPreventCornerOverlap.
         */
        public static final int CardView_cardPreventCornerOverlap = 6;

        /**
         * cardUseCompatPadding.
         */
        public static final int CardView_cardUseCompatPadding = 7;

        /**
         * contentPadding.
         */
        public static final int CardView_contentPadding = 8;

        /**
         * contentPaddingBottom.
         */
        public static final int CardView_contentPaddingBottom = 9;

        /**
         * contentPaddingLeft.
         */
        public static final int CardView_contentPaddingLeft = 10;

        /**
         * contentPaddingRight.
         */
        public static final int CardView_contentPaddingRight = 11;

        /**
         * contentPaddingTop.
         */
        public static final int CardView_contentPaddingTop = 12;

        private styleable() {
        }
    }
}

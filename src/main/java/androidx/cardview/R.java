package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int cardBackgroundColor = 2130903182;
        public static final int cardCornerRadius = 2130903183;
        public static final int cardElevation = 2130903184;
        public static final int cardMaxElevation = 2130903185;
        public static final int cardPreventCornerOverlap = 2130903186;
        public static final int cardUseCompatPadding = 2130903187;
        public static final int cardViewStyle = 2130903188;
        public static final int contentPadding = 2130903303;
        public static final int contentPaddingBottom = 2130903304;
        public static final int contentPaddingLeft = 2130903305;
        public static final int contentPaddingRight = 2130903306;
        public static final int contentPaddingTop = 2130903307;

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background = 2131034168;
        public static final int cardview_light_background = 2131034169;
        public static final int cardview_shadow_end_color = 2131034170;
        public static final int cardview_shadow_start_color = 2131034171;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131099736;
        public static final int cardview_default_elevation = 2131099737;
        public static final int cardview_default_radius = 2131099738;

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView = 2131886104;
        public static final int CardView = 2131886337;
        public static final int CardView_Dark = 2131886338;
        public static final int CardView_Light = 2131886339;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CardView = {16843071, 16843072, R.attr.cardBackgroundColor, R.attr.cardCornerRadius, R.attr.cardElevation, R.attr.cardMaxElevation, R.attr.cardPreventCornerOverlap, R.attr.cardUseCompatPadding, R.attr.contentPadding, R.attr.contentPaddingBottom, R.attr.contentPaddingLeft, R.attr.contentPaddingRight, R.attr.contentPaddingTop};
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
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

        private styleable() {
        }
    }
}

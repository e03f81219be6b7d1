package jp.rallelor;

public final class R {

    public static final class attr {
        public static final int fullDark = 2130771969;
        public static final int topDark = 2130771970;
        public static final int centerDark = 2130771971;
        public static final int bottomDark = 2130771972;
        public static final int fullBright = 2130771973;
        public static final int topBright = 2130771974;
        public static final int centerBright = 2130771975;
        public static final int bottomBright = 2130771976;
        public static final int bottomMedium = 2130771977;
        public static final int centerMedium = 2130771978;
        public static final int alertDialogStyle = 2130771968;
        public static final int listLayout = 2130771979;
        public static final int multiChoiceItemLayout = 2130771980;
        public static final int singleChoiceItemLayout = 2130771981;
        public static final int listItemLayout = 2130771982;
    }

    public static final class id {
        public static final int progress = 2131230721;
        public static final int progress_percent = 2131230722;
        public static final int progress_number = 2131230723;
        public static final int progress_speed = 2131230724;
        public static final int progress_minute = 2131230725;
        public static final int progress_second = 2131230726;
    }

    public static final class layout {
        public static final int alert_dialog_progress = 2130903041;
    }

    public static final class string {
        public static final int lib_name = 2131099680;
    }

    public static final class style {
        public static final int AlertDialog = 2131165186;
    }

    public static final class styleable {
        public static final int[] AlertDialog = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982};
        public static final int AlertDialog_alertDialogStyle = 0;
        public static final int AlertDialog_fullDark = 1;
        public static final int AlertDialog_topDark = 2;
        public static final int AlertDialog_centerDark = 3;
        public static final int AlertDialog_bottomDark = 4;
        public static final int AlertDialog_fullBright = 5;
        public static final int AlertDialog_topBright = 6;
        public static final int AlertDialog_centerBright = 7;
        public static final int AlertDialog_bottomBright = 8;
        public static final int AlertDialog_bottomMedium = 9;
        public static final int AlertDialog_centerMedium = 10;
        public static final int AlertDialog_listLayout = 11;
        public static final int AlertDialog_multiChoiceItemLayout = 12;
        public static final int AlertDialog_singleChoiceItemLayout = 13;
        public static final int AlertDialog_listItemLayout = 14;
    }
}

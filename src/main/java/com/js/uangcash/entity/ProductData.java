package com.js.uangcash.entity;

import java.util.ArrayList;
import java.util.List;

/** A loan product, as listed and as shown on its detail screen. */
public class ProductData {
    public int id;
    public String name;
    public String images;
    public String promotion_icon;
    public String gp_score;
    public String button_content;
    public String feature;
    public String ad_copy;
    /** 0: the list shows the rate, 1: the term. */
    public int display_option;
    public String loan_time_display;
    public String loan_rate_display;
    public String show_loan_amount_display;
    public String scheme_url;
    public String downloan_scheme_url;
    public String switch_next_scheme_url;
    public String product_detail;
    public String passing_rate_score;
    public String loan_speed_score;
    public String handling_fee_score;
    public ArrayList<String> loan_amount;
    public ArrayList<String> period;
    /** Interest per day, as a fraction of the amount. */
    public double interest_rate;
    /** One-off service fee, as a fraction of the amount. */
    public double service_rate;
    public Steps loan_condition;
    public Steps load_step;
    public Steps review_step;
    public Comments googleplaycomment;

    /**
     * The amount requested, the amount paid to the card and the handling fee (service fee plus
     * interest for the days), which is taken from the amount.
     */
    public String[] computerPayAmount(String amount, String days) {
        double value = Double.parseDouble(amount);
        long fee = Math.round(value * (service_rate + interest_rate * Integer.parseInt(days)));
        long request = Math.round(value);
        return new String[]{String.valueOf(request), String.valueOf(request - fee), String.valueOf(fee)};
    }

    public static class Steps {
        public List<Step> data;
    }

    public static class Step {
        public String title;
        public String description;
        public String images;
    }

    public static class Comments {
        public List<Comment> data;
    }

    public static class Comment {
        public String name;
        public String score;
        public String content;
    }
}

/*
 * Maps rating numbers to drawable and color resources by fixed thresholds. The rating icons come
 * from percentages, and the two color methods share the same good, average and bad colors with
 * different cut-offs.
 */
package ua.com.valvilix.util;

import ua.com.valvilix.R;

public class RatingColors {
    public static int userRatingIcon(int percent) {
        if (percent >= 35) {
            return R.drawable.rt_user_fresh;
        }

        return R.drawable.rt_user_rotten;
    }

    /**
     * Certified needs both thresholds, e.g. critics 80 with audience 79 gives fresh. Critics below
     * 60 give rotten whatever the audience score.
     */
    public static int criticsRatingIcon(int criticsRatingPercent, int audiencePercent) {
        if (criticsRatingPercent >= 75
                && audiencePercent >= 80) {
            return R.drawable.rt_certified;
        }

        if (criticsRatingPercent >= 60) {
            return R.drawable.rt_fresh;
        }

        return R.drawable.rt_rotten;
    }

    /**
     * 61 and above is good, 40 to 60 is average and below 40 is bad.
     */
    public static int metascoreColor(int metascore) {
        if (metascore >= 61) {
            return R.color.metaGood;
        } else if (metascore >= 40) {
            return R.color.metaAverage;
        }

        return R.color.metaBad;
    }

    /**
     * Same three colors as metascoreColor, with cut-offs 7 and 5, e.g. 6 gives average.
     */
    public static int getColor(int userRating) {
        if (userRating >= 7) {
            return R.color.metaGood;
        } else if (userRating >= 5) {
            return R.color.metaAverage;
        }

        return R.color.metaBad;
    }
}

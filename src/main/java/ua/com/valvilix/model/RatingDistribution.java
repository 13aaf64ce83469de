package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Rating counts keyed by the JSON strings "1" to "10", each mapped to a named field. A missing key
 * reads as 0.
 */
public class RatingDistribution {

    @Expose
    @SerializedName("1")
    private int one;
    @Expose
    @SerializedName("2")
    private int two;
    @Expose
    @SerializedName("3")
    private int three;
    @Expose
    @SerializedName("4")
    private int four;
    @Expose
    @SerializedName("5")
    private int five;
    @Expose
    @SerializedName("6")
    private int six;
    @Expose
    @SerializedName("7")
    private int seven;
    @Expose
    @SerializedName("8")
    private int eight;
    @Expose
    @SerializedName("9")
    private int nine;
    @Expose
    @SerializedName("10")
    private int ten;
    /**
     * Separate from the ten buckets and not summed from them.
     */
    @Expose
    @SerializedName("popular")
    private int popular;

    public int getOne() {
        return one;
    }

    public int getTwo() {
        return two;
    }

    public int getThree() {
        return three;
    }

    public int getFour() {
        return four;
    }

    public int getFive() {
        return five;
    }

    public int getSix() {
        return six;
    }

    public int getSeven() {
        return seven;
    }

    public int getEight() {
        return eight;
    }

    public int getNine() {
        return nine;
    }

    public int getTen() {
        return ten;
    }

    public int getPopular() {
        return popular;
    }
}

/*
 * Maps a histogram of votes, whose JSON keys are the digits 1 to 10, onto named int fields, plus a
 * separate popular value. Each getter returns one bucket unchanged, and getTotalVotes adds the ten
 * buckets together.
 */
package ua.com.valvilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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
    @Expose
    @SerializedName("popular")
    private int popular;

    public int getVotesFor1() {
        return one;
    }

    public int getVotesFor2() {
        return two;
    }

    public int getVotesFor3() {
        return three;
    }

    public int getVotesFor4() {
        return four;
    }

    public int getVotesFor5() {
        return five;
    }

    public int getVotesFor6() {
        return six;
    }

    public int getVotesFor7() {
        return seven;
    }

    public int getVotesFor8() {
        return eight;
    }

    public int getVotesFor9() {
        return nine;
    }

    public int getVotesFor10() {
        return ten;
    }

    public int getPopular() {
        return popular;
    }

    /**
     * The sum of the ten buckets, the total the histogram's shares are taken of.
     */
    public int getTotalVotes() {
        // With 3 votes under key 1, 2 under key 10 and none elsewhere, this returns 5. popular is
        // never added.
        return one + two + three + four + five + six + seven + eight + nine + ten;
    }
}

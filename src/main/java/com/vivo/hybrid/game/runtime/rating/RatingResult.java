/*
 * Data holder for rating figures: the user's own score, an average score and a total, each with a
 * plain getter and setter, extending BaseEntity.
 */
package com.vivo.hybrid.game.runtime.rating;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

public class RatingResult extends BaseEntity {
    private int userScore;
    /**
     * The total is kept as a String while the two scores are ints, so callers must parse it before
     * doing arithmetic.
     */
    private String total;
    private int averageScore;

    public int getUserScore() {
        return userScore;
    }

    public void setUserScore(int userScore) {
        this.userScore = userScore;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public int getAverageScore() {
        return averageScore;
    }

    public void setAverageScore(int averageScore) {
        this.averageScore = averageScore;
    }
}

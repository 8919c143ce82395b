/*
 * Carries a comment text and score for the order at a list position. The fields are mutable and
 * unchecked, so any range rule on score or position is left to whoever reads the event.
 */
package com.cydavio.event;

public class MyOrderCommentEvent {
    private int position;
    private String comment;
    private int score;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}

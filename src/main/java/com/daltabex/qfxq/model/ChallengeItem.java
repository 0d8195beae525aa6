/*
 * Mutable holder pairing an integer class code and a title with an Android Drawable; all three
 * values come in through the constructor and can be replaced later through setters.
 */
package com.daltabex.qfxq.model;

import android.graphics.drawable.Drawable;

/**
 * Unlike the other model types shown here, it does not implement Serializable.
 */
public class ChallengeItem {

    private int challengeClass;

    private String challengeTitle;

    private Drawable challengeDrawable;

    public ChallengeItem(int challengeClass, String challengeTitle, Drawable challengeDrawable) {
        this.challengeClass = challengeClass;
        this.challengeTitle = challengeTitle;
        this.challengeDrawable = challengeDrawable;
    }

    public int getChallengeClass() {
        return challengeClass;
    }

    public void setChallengeClass(int challengeClass) {
        this.challengeClass = challengeClass;
    }

    public String getChallengeTitle() {
        return challengeTitle;
    }

    public void setChallengeTitle(String challengeTitle) {
        this.challengeTitle = challengeTitle;
    }

    public Drawable getChallengeDrawable() {
        return challengeDrawable;
    }

    public void setChallengeDrawable(Drawable challengeDrawable) {
        this.challengeDrawable = challengeDrawable;
    }
}

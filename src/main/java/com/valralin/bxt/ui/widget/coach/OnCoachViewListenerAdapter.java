/*
 * Implements each coach listener callback as a no-op, so subclasses override only the events they
 * need.
 */
package com.valralin.bxt.ui.widget.coach;

public abstract class OnCoachViewListenerAdapter implements CoachView.OnCoachViewListener {
    @Override
    public void onCoachStepListener(int position) { }

    @Override
    public void onCoachFinishListener() { }

    @Override
    public void onCoachPauseListener(int position) { }
}

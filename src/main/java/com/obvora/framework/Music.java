package com.obvora.framework;

/**
 * A screen driven by the game loop and its lifecycle callbacks.
 */
public interface GameScreen {
    /**
     * deltaTime is the elapsed time since the previous update.
     */
    public void update(float deltaTime);

    public void pause();

    public void setFocusable(boolean focus);

    public void resume();

    public void dispose();
}

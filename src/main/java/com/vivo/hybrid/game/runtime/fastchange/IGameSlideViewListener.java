/*
 * Callbacks for a release without movement, a full drag or an abandoned drag, each told which
 * side.
 */
package com.vivo.hybrid.game.runtime.fastchange;

public interface IGameSlideViewListener {

    void nextClickOver(boolean isPrevious);

    void nextDragOver(boolean isPrevious);

    void nextDragCancle(boolean isPrevious);

}

/*
 * Integer codes for four request kinds, numbered zero through three.
 */
package com.vivo.hybrid.game.runtime.fastchange;

public interface IGameFastRequestType {
    int ADD_RECENTGAME = 0; //更新最近使用游戏
    int LOAD_NEXTGAME = 1; //加载某个游戏
    int KILL_GAMES = 2; //kill多个游戏
    int DESTROY_GAMES = 3; //destroy多个游戏
}

/*
 * Game actions: change game by id, exit, reload, and get the cover resource.
 */
package renranex.mini.ui.operator;

/**
 * @Description: 定义游戏操作相关定义
 */
public interface IGameOperator {

    void changeGame(String gameId);
    int getGameCoverRes();

    void exitGame();
    void gameReload();
}
